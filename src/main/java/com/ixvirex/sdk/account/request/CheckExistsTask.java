package com.ixvirex.sdk.account.request;

import com.ixvirex.sdk.account.ActionCallback;

/** Asks whether an account exists: {result, exists}. */
public class CheckExistsTask extends AccountTask {
    public CheckExistsTask(String account, String appId, String packageName, ActionCallback callback) {
        super("/account/exists", callback);
        // The account name goes out as username, whatever kind of name it is.
        put("username", account);
        put("appid", appId);
        put("package", packageName);
    }
}
