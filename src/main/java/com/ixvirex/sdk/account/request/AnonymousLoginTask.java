package com.ixvirex.sdk.account.request;

import com.ixvirex.sdk.account.ActionCallback;

/** Creates an anonymous account: {result, anonym, passwd}. */
public class AnonymousLoginTask extends AccountTask {
    public AnonymousLoginTask(String appId, String packageName, ActionCallback callback) {
        // Only the app id and package name are sent; no user name or password.
        super("/account/anonymous", callback);
        put("appid", appId);
        put("package", packageName);
    }
}
