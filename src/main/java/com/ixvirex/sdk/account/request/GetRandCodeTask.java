package com.ixvirex.sdk.account.request;

import com.ixvirex.sdk.account.ActionCallback;

/** Has an SMS code sent for an operation (userreg, bindmobile, resetpasswd): {result, token}. */
public class GetRandCodeTask extends AccountTask {
    public GetRandCodeTask(String account, String type, String appId, String packageName, String openId, String token, ActionCallback callback) {
        super("/account/randcode", callback);
        put("username", account);
        put("type", type);
        put("appid", appId);
        put("package", packageName);
        // A null openid or token is left out of the body, since put drops null values.
        put("openid", openId);
        put("token", token);
    }
}
