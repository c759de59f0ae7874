package com.ixvirex.sdk.core;

import android.os.Build;
import android.os.Bundle;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;

import com.ixvirex.sdk.core.priv.BitmapCache;
import com.ixvirex.sdk.core.priv.TaskDispatcherPool;
import com.ixvirex.sdk.internal.DroiLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class Utility extends CoreServiceDocker {
    private volatile BitmapCache bitmapCache = null;
    private volatile boolean proxyLoaded = false;
    private static final String TAG = "CoreService";
    private TaskDispatcherPool taskPool = new TaskDispatcherPool(3, 10);
    public static final int LOAD_PROXY_CODE = CoreServiceDocker.makeHandlerCode(
            CoreServiceDocker.CATEGORY_DROI_UTILITY, 0);
    public static final int GET_BITMAP_CODE = CoreServiceDocker.makeHandlerCode(
            CoreServiceDocker.CATEGORY_DROI_UTILITY, 1);
    public static final int GET_BITMAP_FD_CODE = CoreServiceDocker.makeHandlerCode(
            CoreServiceDocker.CATEGORY_DROI_UTILITY, 2);
    public static final int PREFETCH_BITMAP_CODE = CoreServiceDocker.makeHandlerCode(
            CoreServiceDocker.CATEGORY_DROI_UTILITY, 3);

    @Override
    public void startCoreService() {
        CoreService.registerHandler(Utility.LOAD_PROXY_CODE, new CoreServiceHandler() {
            @Override
            public Bundle process(Bundle arg) {
                return loadCacheProxy(arg);
            }
        });

        CoreService.registerHandler(Utility.GET_BITMAP_CODE, new CoreServiceHandler() {
            @Override
            public Bundle process(Bundle arg) {
                return getBitmap(arg);
            }
        });

        CoreService.registerHandler(Utility.GET_BITMAP_FD_CODE, new CoreServiceHandler() {
            @Override
            public Bundle process(Bundle arg) {
                return getBitmap(arg);
            }
        });

        CoreService.registerHandler(Utility.PREFETCH_BITMAP_CODE, new CoreServiceHandler() {
            @Override
            public Bundle process(Bundle arg) {
                return prefetchBitmap(arg);
            }
        });
    }

    @Override
    public void endCoreService() {
        if (bitmapCache != null) {
            bitmapCache.release();
        }
    }

    private Bundle loadCacheProxy(Bundle inArgs) {
        Bundle result = new Bundle();
        boolean loadResult = false;

        synchronized (this) {
            if (!proxyLoaded) {
                ParcelFileDescriptor fd = inArgs.getParcelable("data");

                if (fd != null) {
                    byte[] data = readBytes(fd);

                    closeQuietly(fd);

                    try {
                        loadResult = loadLibraryFromBytes(
                                "/jniLibs/" + Build.CPU_ABI + "/libcacheproxy.so", data);
                    } catch (IOException e) {
                        DroiLog.e(TAG, "Cannot load cache proxy. Exception is " + e.toString());
                    }
                }
                proxyLoaded = loadResult;
            }

            result.putBoolean("result", proxyLoaded);
        }

        return result;
    }

    public static byte[] readBytes(final ParcelFileDescriptor args) {
        try {

            FileDescriptor fd = args.getFileDescriptor();
            FileInputStream inputStream = new FileInputStream(fd);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            try {
                copyStream(inputStream, outputStream);

                return outputStream.toByteArray();
            } finally {
                closeQuietly(inputStream);
                closeQuietly(outputStream);

                if (args != null) {
                    args.close();
                }
            }
        } catch (Exception e) {
            DroiLog.w(TAG, e);
        }

        return null;
    }

    public static long copyStream(InputStream input, OutputStream output) {
        long count = 0;
        int n = 0;
        byte[] buffer = new byte[1024 * 8];
        try {
            while ((n = input.read(buffer)) > 0) {
                output.write(buffer, 0, n);
                count += n;
            }
        } catch (IOException e) {
        }

        return count;
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ex) {
            DroiLog.w(TAG, ex);
        }
    }

    private Bundle getBitmap(Bundle bundle) {
        DroiLog.i(TAG, String.format("getBitmap(ThreadID:%X)", Thread.currentThread().getId()));
        String url = bundle.getString("url");
        int preferredWidth = bundle.getInt("preferredWidth");
        int preferredHeight = bundle.getInt("preferredHeight");
        Bundle outBundle = new Bundle();

        if (!proxyLoaded) {
            return outBundle;
        }

        if (bitmapCache == null) {
            synchronized (this) {
                if (bitmapCache == null) {
                    bitmapCache = new BitmapCache();
                }
            }
        }

        class BitmapRunnable implements Runnable {
            public byte[] result = null;
            private final String url;
            private final int width, height;

            public BitmapRunnable(String url, int width, int height) {
                this.url = url;
                this.width = width;
                this.height = height;
            }

            private final Object lock = new Object();

            @Override
            public void run() {
                result = bitmapCache.getBytes(url, width, height);

                synchronized (lock) {
                    lock.notify();
                }
            }

            public void runAndWait() {
                try {
                    synchronized (lock) {
                        if (taskPool.enqueueTask(this) == null) {
                            return;
                        }
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        BitmapRunnable runnable = new BitmapRunnable(url, preferredWidth, preferredHeight);

        runnable.runAndWait();

        byte[] bitmapData = runnable.result;
        ParcelFileDescriptor inFd = null;

        if (bitmapData != null) {
            // Copy the bitmap bytes into shared memory and hand back a descriptor to it.
            try {
                MemoryFile memoryFile = new MemoryFile(UUID.randomUUID().toString(),
                        bitmapData.length);
                memoryFile.getOutputStream().write(bitmapData, 0, bitmapData.length);

                DroiLog.i(TAG, "The memory size is " + Integer.toString(bitmapData.length));

                try {
                    inFd = ParcelFileDescriptor.dup((FileDescriptor) GET_FILE_DESCRIPTOR_METHOD
                            .invoke(memoryFile));
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }

                memoryFile.close();
            } catch (IOException ex) {
            }
        }
        if (inFd != null) {
            outBundle.putParcelable("result", inFd);
        }

        return outBundle;
    }

    private Bundle prefetchBitmap(Bundle bundle) {
        DroiLog.i(TAG, String.format("getBitmap(ThreadID:%X)", Thread.currentThread().getId()));
        String url = bundle.getString("url");
        Bundle outBundle = new Bundle();

        if (!proxyLoaded || url == null || url.isEmpty()) {
            return outBundle;
        }

        if (bitmapCache == null) {
            synchronized (this) {
                if (bitmapCache == null) {
                    bitmapCache = new BitmapCache();
                }
            }
        }

        outBundle.putBoolean("result", bitmapCache.prefetch(url));

        return outBundle;
    }

    private boolean loadLibraryFromBytes(String path, byte[] data) throws IOException {
        String[] parts = path.split("/");
        String name = parts.length > 1 ? parts[parts.length - 1] : null;
        String prefix = "";
        String suffix = null;
        if (name != null) {
            parts = name.split("\\.", 2);
            prefix = parts[0];
            suffix = parts.length > 1 ? "." + parts[parts.length - 1] : null;
        }

        if (name == null || prefix.length() < 3) {
            throw new IllegalArgumentException("The filename has to be at least 3 characters long.");
        }

        File file = File.createTempFile(prefix, suffix);

        file.deleteOnExit();

        if (!file.exists()) {
            throw new FileNotFoundException("File " + file.getAbsolutePath() + " does not exist.");
        }

        byte[] buffer = new byte[1024];
        InputStream is = new ByteArrayInputStream(data, 0, data.length);
        OutputStream os = new FileOutputStream(file);
        int readBytes;

        try {
            while ((readBytes = is.read(buffer)) != -1) {
                os.write(buffer, 0, readBytes);
            }
        } finally {
            os.close();
            is.close();
        }

        System.load(file.getAbsolutePath());

        return true;
    }

    public static final Method GET_FILE_DESCRIPTOR_METHOD = findMethod(MemoryFile.class,
            "getFileDescriptor");

    private static Method findMethod(Class clazz, String name, Class<?>... parameters) {
        try {
            return clazz.getDeclaredMethod(name, parameters);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
