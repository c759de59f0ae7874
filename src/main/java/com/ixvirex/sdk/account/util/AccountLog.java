/*
 * Thin wrappers that send account SDK messages and exceptions to DroiLog at verbose, debug, info,
 * warning and error levels, all under one fixed tag so the account logs can be filtered together.
 */
package com.ixvirex.sdk.account.util;

import com.ixvirex.sdk.internal.DroiLog;

public class AccountLog {
    public static void logVerbose(String msg) {
        DroiLog.v("DROI_ACCOUNT_SDK", msg);
    }

    public static void logDebug(String msg) {
        DroiLog.d("DROI_ACCOUNT_SDK", msg);
    }

    public static void logInfo(String msg) {
        DroiLog.i("DROI_ACCOUNT_SDK", msg);
    }

    public static void logWarning(String msg) {
        DroiLog.w("DROI_ACCOUNT_SDK", msg);
    }

    public static void logWarning(Exception e) {
        DroiLog.w("DROI_ACCOUNT_SDK", e);
    }
    public static void logError(String msg) {
        DroiLog.e("DROI_ACCOUNT_SDK", msg);
    }

    public static void logError(Exception e) {
        DroiLog.e("DROI_ACCOUNT_SDK", e);
    }
}
