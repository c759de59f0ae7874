package com.ixvirex.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixvirex.sdk.core.priv.CorePriv;
import com.ixvirex.sdk.core.priv.VersionUtils;
import com.ixvirex.sdk.internal.DroiLog;
import com.teltaria.aidlservice.internal.ServerClock;

import java.util.Date;

/**
 * The SDK's start: {@link #initialize(Context)} keeps the application context, reads the app's
 * credentials from the manifest's meta-data, starts the task dispatchers and CoreService.
 */
public class Core {
    private static final String TAG = "Core";
    public static final String META_APP_ID = "com.ixvirex.sdk.AppId";
    public static final String META_PLATFORM_KEY = "com.ixvirex.sdk.PlatformKey";

    static final ServerClock serverClock = new ServerClock();

    public static void initialize(Context context) {
        // The application context is preferred so no Activity is held. The passed context is used
        // only when there is none.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        CorePriv.setContext(appContext);
        try {
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(
                    appContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // Without meta-data, appId and platformKey are left unchanged.
            if (meta != null) {
                CorePriv.appId = meta.getString(META_APP_ID);
                CorePriv.platformKey = meta.getString(META_PLATFORM_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged, and startup goes on without credentials.
            DroiLog.w(TAG, e);
        }
        TaskDispatcher.initialize();
        // This comes last so the service finds the context and credentials already in CorePriv.
        appContext.startService(new Intent(appContext, CoreService.class));
    }

    public static String getDroiAppId() {
        return CorePriv.appId;
    }

    /**
     * The device id; one is made and stored the first time it is asked for.
     */
    public static String getDroiDeviceId() {
        String deviceId = CorePriv.getDeviceId();
        if (deviceId == null) {
            // A null client makes fetchDeviceID build its own. The work runs on the calling thread
            // and may write to storage.
            CoreService.fetchDeviceID(null);
            deviceId = CorePriv.getDeviceId();
        }
        return deviceId;
    }

    public static String getCoreServiceVersion() {
        return VersionUtils.sdkVersion;
    }

    /**
     * The server's time, as calibrated by the last cloud answer.
     */
    public static Date getTimestamp() {
        return new Date(serverClock.currentServerTime());
    }
}
