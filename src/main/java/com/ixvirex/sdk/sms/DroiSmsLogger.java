/*
 * Writes every message at info or error level under the single tag "DroiSms", prefixed with the
 * caller's tag; logException puts the whole stack trace into one entry.
 */
package com.ixvirex.sdk.sms;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DroiSmsLogger {

    public static void info(String tag, String message) {
        Log.i("DroiSms", tag + ":" + message);
    }

    public static void error(String tag, String message) {
        Log.e("DroiSms", tag + ":" + message);
    }

    public static void logException(String tag, Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        Log.e("DroiSms", tag + ":" + sw.toString());
    }
}
