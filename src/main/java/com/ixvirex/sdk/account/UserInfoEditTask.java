package com.ixvirex.sdk.account;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.account.data.UserInfoBean;

class UserInfoEditTask extends AccountQuery {
    UserInfoEditTask(AccountManagerImpl manager, UserInfoBean userInfo, DroiCallback<String> callback) {
        super(manager, "/account/userinfo/edit", callback);
        // Every entry of the bean's user info map becomes a form field.
        form.putAll(userInfo.getUserInfoMap());
    }
}
