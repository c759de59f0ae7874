/*
 * Handles the reply to a bind-phone verification code request. On success it stores the returned
 * token in randCodeToken and shows the countdown text for 60 seconds. Any failure stops the
 * countdown, re-enables resend, records an analytics event and shows a toast. Only onResult and
 * onCancel act, and both clear the activity's sendCodeTask.
 */
package com.ixvirex.sdk.account;

import android.text.TextUtils;

import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.account.util.SingleToast;

import org.json.JSONException;
import org.json.JSONObject;

class BindPhoneVeriCodeResendCallback implements ActionCallback {

    final BindPhoneVeriCodeActivity activity;

    BindPhoneVeriCodeResendCallback(BindPhoneVeriCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onResult(String result) {
        this.activity.sendCodeTask = null;
        // 480000 marks a reply that was empty, unparsable or had no "result" key, and it is logged
        // as an unknown error.
        int resultCode = 480000;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonResult = new JSONObject(result);
                resultCode = jsonResult.getInt("result");
                if (resultCode == 0) {
                    AccountAnalytics.getInstance().onEvent(this.activity.getApplicationContext(),"droi_account_sdk_bind_phone_vericode", "sms verify result 0");
                    this.activity.resendView.setText(this.activity.getString(ResourceUtil.getStringId(this.activity.getApplicationContext(),"droi_account_sdk_register_vericode_countdown_text"), new Object[]{60}));
                    // The token is read after resultCode is set, so a reply of result 0 with no
                    // token throws here, takes the failure path and is logged as "sms verify
                    // result 0".
                    this.activity.randCodeToken = jsonResult.getString("token");
                    return;
                }
            } catch (JSONException e) {
                // treated as an error below
            }
        }

        // cancel does not call onFinish, so it is called directly to restore the send label and
        // enable resend at once.
        if (this.activity.codeTimer != null) {
            this.activity.codeTimer.cancel();
            this.activity.codeTimer.onFinish();
        }

        // -10011 shows the user-exists text; every other code shares the get-code-failed toast and
        // a warning log.
        if (resultCode == -10011) {
            SingleToast.show(this.activity.getApplicationContext(), ResourceUtil.getStringId(this.activity.getApplicationContext(), "droi_account_sdk_register_user_exist_error"));
            AccountAnalytics.getInstance().onEvent(this.activity.getApplicationContext(),"droi_account_sdk_bind_phone_vericode", "sms verify result account exist");
        }else {
            if(resultCode!=480000) {
                AccountAnalytics.getInstance().onEvent(this.activity.getApplicationContext(),"droi_account_sdk_bind_phone_vericode", "sms verify result " + resultCode);
            }else {
                AccountAnalytics.getInstance().onEvent(this.activity.getApplicationContext(),"droi_account_sdk_bind_phone_vericode", "sms verify result unknown error");
            }
            AccountLog.logWarning("requireVeriCode Error: " + result);
            SingleToast.show(this.activity.getApplicationContext(), ResourceUtil.getStringId(this.activity.getApplicationContext(), "droi_account_sdk_register_get_code_failed"));
        }
    }

    @Override
    public void onCancel() {
        this.activity.sendCodeTask = null;
    }
}
