package com.ixvirex.sdk.core.priv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvirex.sdk.internal.DroiLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Images fetched over HTTP, kept by url and handed back scaled to the size a client prefers.
 */
public class BitmapCache {
    private static final String TAG = "BitmapCache";
    private static final int TIMEOUT_MS = 15000;
    /**
     * Holds the downloaded bytes, not the scaled PNGs, so one download serves every size asked
     * for. Entries stay until release().
     */
    private final ConcurrentHashMap<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

    /**
     * @return the image at the url as PNG bytes of the given size (a size of 0 keeps the image's own),
     * or null when it cannot be fetched or decoded
     */
    public byte[] getBytes(String url, int width, int height) {
        byte[] data = fetch(url);
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        // A width or height of 0 or less keeps that side from the source; 0 x 200 on a 640 x 480
        // image gives 640 x 200, so the aspect ratio is not kept.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width > 0 ? width : bitmap.getWidth(),
                height > 0 ? height : bitmap.getHeight(), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Fetches the image into the cache. @return whether it is there now
     */
    public boolean prefetch(String url) {
        return fetch(url) != null;
    }

    public void release() {
        images.clear();
    }

    private byte[] fetch(String url) {
        if (url == null) {
            return null;
        }
        // Two calls that miss at the same time both download; the later put replaces the first.
        byte[] data = images.get(url);
        if (data != null) {
            return data;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 counts as a failure and caches nothing, so a later call
            // tries again.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                DroiLog.w(TAG, "Cannot fetch " + url + ", status " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream; the loop also stops on 0.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            data = out.toByteArray();
            images.put(url, data);
            return data;
        } catch (Exception e) {
            DroiLog.w(TAG, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
