package com.ixvirex.sdk.account;

import android.os.CountDownTimer;

import com.ixvirex.sdk.account.util.ResourceUtil;

class RegisterVeriCodeTimer extends CountDownTimer {
    final RegisterVeriCodeActivity activity;

    RegisterVeriCodeTimer(RegisterVeriCodeActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    /**
     * The resend callback also calls this directly after a failure, to restore the send label and
     * enable resend again.
     */
    public void onFinish() {
        activity.resendView.setText(activity.getString(ResourceUtil.getStringId(activity.getApplicationContext(), "droi_account_sdk_register_send_vericode_text")));
        activity.resendView.setEnabled(true);
    }

    public void onTick(long millisUntilFinished) {
        activity.resendView.setEnabled(false);
        // Whole seconds come from integer division; for example, 59999 ms left shows 59.
        activity.resendView.setText(activity.getString(ResourceUtil.getStringId(activity.getApplicationContext(), "droi_account_sdk_register_vericode_countdown_text"), millisUntilFinished / 1000));
    }
}
