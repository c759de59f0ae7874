package com.ixvirex.sdk.account;

import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.account.util.SingleToast;

import org.json.JSONObject;

/** The reply to a resent registration code: keeps the new token, or lets the user resend. */
class RegisterVeriCodeResendCallback implements ActionCallback {
    final RegisterVeriCodeActivity activity;

    RegisterVeriCodeResendCallback(RegisterVeriCodeActivity activity) {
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
        // The task is cleared first, on every outcome, so the activity no longer holds the
        // finished task.
        activity.smsTask = null;
        // This value is what gets logged when the reply cannot be parsed.
        int code = 480000;
        try {
            JSONObject json = new JSONObject(result);
            code = json.getInt("result");
            if (code == 0) {
                activity.randCodeToken = json.getString("token");
                AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_register_vericode", "sms verify result 0");
                return;
            }
        } catch (Exception e) {
            AccountLog.logWarning("requireVeriCode Error: " + result);
        }
        // cancel does not call onFinish, so it is called by hand to restore the resend view and
        // enable it again.
        activity.resendTimer.cancel();
        activity.resendTimer.onFinish();
        AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_register_vericode", "sms verify result " + code);
        SingleToast.show(activity.getApplicationContext(), ResourceUtil.getStringId(activity.getApplicationContext(), "droi_account_sdk_register_get_code_failed"));
    }

    @Override
    public void onCancel() {
        activity.smsTask = null;
    }
}
