package com.ixvirex.sdk.account.request;

import com.ixvirex.sdk.account.ActionCallback;

/** Sets a new password with the SMS code: {result}. */
public class ResetPasswordTask extends AccountTask {
    public ResetPasswordTask(String randToken, String password, String randCode, String appId, String packageName, ActionCallback callback) {
        super("/account/resetpasswd", callback);
        // No username is sent; the request reaches the account only through randtoken and
        // randcode.
        put("randtoken", randToken);
        put("passwd", password);
        put("randcode", randCode);
        put("appid", appId);
        put("package", packageName);
    }
}
