/*
 * Looks up resource IDs by name and type in the host app's package through one shared instance, so
 * SDK code can find resources without compiled R references. getId, getLayout, getString and
 * getArray each pass a type to getResource, which logs and returns 0 when nothing matches.
 */
package com.ixvirex.sdk.sms.util;

import android.content.Context;
import android.content.res.Resources;

import com.ixvirex.sdk.sms.DroiSmsLogger;

/**
 * ResourceUtils
 */
public class ResourceUtils {
    /**
     * Created on the first getInstance call and reused for the rest of the process.
     */
    private static ResourceUtils instance = null;

    private Resources resources;
    private String packageName;

    private ResourceUtils(Context context) {
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
    }

    public static synchronized ResourceUtils getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding a shorter-lived context;
            // arguments to later calls are ignored.
            instance = new ResourceUtils(context.getApplicationContext());
        }
        return instance;
    }

    public int getId(String name) {
        return this.getResource(name, "id");
    }

    public int getLayout(String name) {
        return this.getResource(name, "layout");
    }

    public int getString(String name) {
        return this.getResource(name, "string");
    }

    /**
     * get array of xml config
     *
     * @param name name of array in xml
     * @return id
     */
    public int getArray(String name) {
        return this.getResource(name, "array");
    }

    private int getResource(String name, String resourceGroup) {
        int resId = this.resources.getIdentifier(name, resourceGroup, this.packageName);
        if (resId == 0) {
            DroiSmsLogger.info("ResourceUtils", "getRes(" + name + "/ " + resourceGroup + ")");
            DroiSmsLogger.info("ResourceUtils", "Error getting resource. Make sure you have copied all resources (res/) from SDK to your project. ");
        }
        return resId;
    }
}
