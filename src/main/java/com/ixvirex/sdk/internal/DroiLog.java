package com.ixvirex.sdk.internal;

import android.util.Log;

/**
 * The SDK's log, written through android.util.Log.
 */
public class DroiLog {
    public static void v(String tag, String msg) {
        // String.valueOf makes a null msg log as "null" rather than reaching Log as null.
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, Throwable t) {
        Log.w(tag, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable t) {
        // The throwable's toString becomes the message, and Log appends the stack trace.
        Log.e(tag, String.valueOf(t), t);
    }
}
