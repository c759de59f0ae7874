package com.ixvirex.sdk.core.priv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * The device id kept in a file of the app's files folder, as "high,low".
 */
public class UidStorage {
    private static final String FILE_NAME = "droi_uid";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static File file() {
        Context context = CorePriv.getContext();
        return new File(context.getFilesDir(), FILE_NAME);
    }

    /**
     * @return {high, low}, or null when no id is stored
     */
    public static long[] readUid() {
        File file = file();
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                // One read is expected to fill the buffer. An empty file reads -1, which Math.max
                // turns into an empty string.
                byte[] bytes = new byte[(int) file.length()];
                int read = in.read(bytes);
                String[] parts = new String(bytes, 0, Math.max(read, 0), UTF8).trim().split(",");
                // A missing comma or a non-numeric part throws a RuntimeException, which is caught
                // below. For example, "12,34\n" gives {12, 34} after trim.
                return new long[]{Long.parseLong(parts[0]), Long.parseLong(parts[1])};
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static boolean writeUid(long high, long low) {
        try {
            // Opening the stream truncates the file, so only the latest pair is kept.
            FileOutputStream out = new FileOutputStream(file());
            try {
                // Negative values keep their minus sign, for example "-5,7", and parse back
                // unchanged.
                out.write((high + "," + low).getBytes(UTF8));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
