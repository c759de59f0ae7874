package com.ixvirex.sdk.account;

import com.ixvirex.sdk.DroiCallback;

class UserInfoQueryTask extends AccountQuery {
    UserInfoQueryTask(AccountManagerImpl manager, String openid, String token, DroiCallback<String> callback) {
        super(manager, "/account/userinfo", callback);
        // Both values go into the form exactly as passed.
        form.put("openid", openid);
        form.put("token", token);
    }
}
