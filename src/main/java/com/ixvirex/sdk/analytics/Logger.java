package com.ixvirex.sdk.analytics;

import android.util.Log;

/**
 * Each method echoes to logcat only while AnalyticsConfig.debugEnabled is set, but always passes
 * the message on to LogWriter.
 */
public class Logger {

    public static void v(String tag, String msg) {
        if (AnalyticsConfig.debugEnabled) {
            Log.v(tag, msg);
        }
        // The numbers match android.util.Log priorities: 2 VERBOSE, 3 DEBUG, 4 INFO, 5 WARN, 6
        // ERROR.
        log(2, tag, msg);
    }

    public static void d(String tag, String msg) {
        if (AnalyticsConfig.debugEnabled) {
            Log.d(tag, msg);
        }
        log(3, tag, msg);
    }

    public static void i(String tag, String msg) {
        if (AnalyticsConfig.debugEnabled) {
            Log.i(tag, msg);
        }
        log(4, tag, msg);
    }

    public static void w(String tag, String msg) {
        if (AnalyticsConfig.debugEnabled) {
            Log.w(tag, msg);
        }
        log(5, tag, msg);
    }

    public static void e(String tag, String msg) {
        if (AnalyticsConfig.debugEnabled) {
            Log.e(tag, msg);
        }
        log(6, tag, msg);
    }

    public static void e(String tag, Exception e) {
        if (AnalyticsConfig.debugEnabled) {
            // Only toString() is logged, so the stack trace is not kept.
            Log.e(tag, e.toString());
        }
        log(6, tag, e.toString());
    }

    // Always forwarded to the SDK's own log writer, whether or not logcat output is enabled.
    private static void log(int priority, String tag, String msg) {
        LogWriter.write(priority, tag, msg);
    }

    /**
     * The flag changes logcat output only; LogWriter receives messages either way.
     */
    protected static void setDebugEnabled(boolean enabled) {
        AnalyticsConfig.debugEnabled = enabled;
    }
}
