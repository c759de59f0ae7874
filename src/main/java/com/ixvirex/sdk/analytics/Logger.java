/*
 * Static logging front end: each call mirrors its message to Android logcat only while
 * AnalyticsConfig.debugEnabled is set, then always passes it with its priority to LogWriter. That
 * flag is global shared state, switched by setDebugEnabled.
 */
package com.ixvirex.sdk.analytics;

import android.util.Log;

public class Logger {

    public static void v(String tag, String msg) {
        if (AnalyticsConfig.debugEnabled) {
            Log.v(tag, msg);
        }
        log(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        if (AnalyticsConfig.debugEnabled) {
            Log.d(tag, msg);
        }
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        if (AnalyticsConfig.debugEnabled) {
            Log.i(tag, msg);
        }
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        if (AnalyticsConfig.debugEnabled) {
            Log.w(tag, msg);
        }
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        if (AnalyticsConfig.debugEnabled) {
            Log.e(tag, msg);
        }
        log(Log.ERROR, tag, msg);
    }

    /**
     * Only e.toString() is recorded, so no stack trace is kept; a null e throws
     * NullPointerException.
     */
    public static void e(String tag, Exception e) {
        if (AnalyticsConfig.debugEnabled) {
            Log.e(tag, e.toString());
        }
        log(Log.ERROR, tag, e.toString());
    }

    // Always forwarded to the SDK's own log writer, whether or not logcat output is enabled.
    private static void log(int priority, String tag, String msg) {
        LogWriter.write(priority, tag, msg);
    }

    /**
     * Affects logcat mirroring for every caller, not what LogWriter receives.
     */
    protected static void setDebugEnabled(boolean enabled) {
        AnalyticsConfig.debugEnabled = enabled;
    }
}
