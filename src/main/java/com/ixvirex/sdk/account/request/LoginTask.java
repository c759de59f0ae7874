package com.ixvirex.sdk.account.request;

import com.ixvirex.sdk.account.ActionCallback;

/** Logs in with a username and password; the reply carries openid, token and userinfo. */
public class LoginTask extends AccountTask {
    public LoginTask(String username, String password, String appId, String packageName, ActionCallback callback) {
        super("/account/login", callback);
        // username and passwd are the server's field names, shared with the bind request.
        put("username", username);
        put("passwd", password);
        put("appid", appId);
        put("package", packageName);
    }
}
