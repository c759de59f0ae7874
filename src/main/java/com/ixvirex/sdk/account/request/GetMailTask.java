package com.ixvirex.sdk.account.request;

import com.ixvirex.sdk.account.ActionCallback;

/** Has a mail sent to an email account (findpasswd): {result}. */
public class GetMailTask extends AccountTask {
    public GetMailTask(String email, String type, String appId, String packageName, ActionCallback callback) {
        super("/account/mail", callback);
        put("username", email);
        // type names the purpose, such as findpasswd, and is sent as given.
        put("type", type);
        put("appid", appId);
        put("package", packageName);
    }
}
