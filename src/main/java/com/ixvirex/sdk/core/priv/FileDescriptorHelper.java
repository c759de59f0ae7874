package com.ixvirex.sdk.core.priv;

import android.os.ParcelFileDescriptor;

import com.ixvirex.sdk.core.Utility;
import com.ixvirex.sdk.internal.DroiLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Moves byte arrays in and out of file descriptors, the way binder calls carry large bodies.
 */
public class FileDescriptorHelper {
    private static final String TAG = "FileDescriptorHelper";

    /**
     * Reads the descriptor to its end and closes it; null when it cannot be read.
     */
    public static byte[] toBytes(ParcelFileDescriptor pfd) {
        // Null in gives null out without reading.
        return pfd == null ? null : Utility.readBytes(pfd);
    }

    /**
     * A read-only descriptor holding the bytes; null for null bytes or when none can be made.
     */
    public static ParcelFileDescriptor fromByteArray(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        File file = null;
        try {
            file = File.createTempFile("droi", ".bin");
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            DroiLog.w(TAG, e);
            return null;
        } finally {
            if (file != null) {
                // Deleting after open only removes the name. The open descriptor still reads the
                // bytes, and no temp file is left behind on success or on failure.
                file.delete();
            }
        }
    }
}
