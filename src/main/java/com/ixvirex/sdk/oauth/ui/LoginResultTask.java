/*
 * Parses the JSON string the page passes to onLoginResult and reports it through the activity's
 * authorization response on the UI thread.
 */
package com.ixvirex.sdk.oauth.ui;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixvirex.sdk.account.util.AccountLog;

class LoginResultTask implements Runnable {
    final String result;
    final AccountJsInterface accountInterface;

    LoginResultTask(AccountJsInterface accountInterface, String result) {
        this.accountInterface = accountInterface;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt returns 0 when "result" is missing. So {"result":-1} reports failure and
            // leaves the activity open, while {} or {"result":0} reports success and finishes it.
            int code = jsonObject.optInt("result");
            if (code < 0) {
                accountInterface.activity.authorizeResponse.notifyResult(false, result);
            } else {
                accountInterface.activity.authorizeResponse.notifyResult(true, result);
                accountInterface.activity.finish();
            }
        } catch (JSONException e) {
            // A string that is not JSON is only logged; nothing is reported.
            AccountLog.logError(e);
        }
    }
}
