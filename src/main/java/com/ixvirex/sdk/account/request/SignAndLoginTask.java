package com.ixvirex.sdk.account.request;

import com.ixvirex.sdk.account.ActionCallback;

/** Registers the account an SMS code was sent to and logs in: a login reply. */
public class SignAndLoginTask extends AccountTask {
    public SignAndLoginTask(String randToken, String password, String type, String appId, String packageName, String randCode, ActionCallback callback) {
        super("/account/register", callback);
        // No username is sent; the account is the one the randtoken's SMS code went to.
        put("randtoken", randToken);
        put("passwd", password);
        put("type", type);
        put("appid", appId);
        put("package", packageName);
        put("randcode", randCode);
    }
}
