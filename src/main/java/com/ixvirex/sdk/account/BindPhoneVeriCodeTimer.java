/*
 * Drives the resend countdown on the bind-phone code screen. Each tick disables the resend view
 * and shows the whole seconds left, and finishing restores the send label and enables the view
 * again.
 */
package com.ixvirex.sdk.account;

import android.os.CountDownTimer;

import com.ixvirex.sdk.account.util.ResourceUtil;

class BindPhoneVeriCodeTimer extends CountDownTimer {

    final BindPhoneVeriCodeActivity activity;
    public BindPhoneVeriCodeTimer(BindPhoneVeriCodeActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    /**
     * This restores the resend label and enables the button. BindPhoneVeriCodeResendCallback also calls it
     * directly after a failed request.
     */
    public void onFinish() {
        this.activity.resendView.setText(this.activity.getString(ResourceUtil.getStringId(this.activity.getApplicationContext(),"droi_account_sdk_register_send_vericode_text")));
        this.activity.resendView.setEnabled(true);
    }

    public void onTick(long millisUntilFinished) {
        this.activity.resendView.setEnabled(false);
        // Integer division drops the fraction, so 59,400 ms left shows 59.
        this.activity.resendView.setText(this.activity.getString(ResourceUtil.getStringId(this.activity.getApplicationContext(),"droi_account_sdk_register_vericode_countdown_text"), new Object[]{Long.valueOf(millisUntilFinished / 1000)}));
    }
}
