package com.ixvirex.sdk.core.priv;

import android.content.Context;

import com.ixvirex.sdk.core.CoreService;

/**
 * The core's state inside this process: the application context and the app's credentials, which
 * Core.initialize fills in.
 */
public class CorePriv {
    public static String appId;
    public static String platformKey;
    private static Context context;

    /**
     * Held for the life of the process, so this should be the application context.
     */
    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Read from CoreService on each call, not kept here.
     */
    public static String getDeviceId() {
        return CoreService.getStoredDeviceId();
    }
}
