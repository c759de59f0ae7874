package com.ixvirex.sdk.account.request;

import com.ixvirex.sdk.account.ActionCallback;

/** Binds a phone number to the logged-in anonymous account; the reply is a login reply. */
public class BindMobileTask extends AccountTask {
    public BindMobileTask(String phone, String password, String randCode, String randToken, String appId, String packageName, ActionCallback callback) {
        super("/account/bindmobile", callback);
        // The phone number goes in the username field, and the SMS code with its token in randcode
        // and randtoken.
        put("username", phone);
        put("passwd", password);
        put("randcode", randCode);
        put("randtoken", randToken);
        put("appid", appId);
        put("package", packageName);
    }
}
