package com.ixvirex.sdk.oauth.ui;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixvirex.sdk.oauth.utils.OauthLog;

class LoginResultTask implements Runnable {
    final String result;
    final AuthActivity$AccountInterface accountInterface;

    LoginResultTask(AuthActivity$AccountInterface accountInterface, String result) {
        this.accountInterface = accountInterface;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("result");
            if (code < 0) {
                accountInterface.activity.authorizeResponse.onResult(false, result);
            } else {
                accountInterface.activity.authorizeResponse.onResult(true, result);
                accountInterface.activity.finish();
            }
        } catch (JSONException e) {
            OauthLog.error(e);
        }
    }
}
