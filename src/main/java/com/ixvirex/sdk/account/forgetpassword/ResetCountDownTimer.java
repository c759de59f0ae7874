/*
 * Drives the send-code label on the verification screen. Each tick disables the label and shows
 * the seconds left, and onFinish enables it again with the send text. With the fragment's 60000 ms
 * and 1000 ms interval, a tick at 59500 ms left shows 59, because the division truncates.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.os.CountDownTimer;

import com.ixvirex.sdk.account.util.ResourceUtil;

class ResetCountDownTimer extends CountDownTimer {
    final ForgetPasswordVeriCodeFragment fragment;

    public ResetCountDownTimer(ForgetPasswordVeriCodeFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment; 
    }

    @Override
    public void onFinish() {
        fragment.sendCodeText.setText(fragment.getString(ResourceUtil.getStringId(fragment.appContext, "droi_account_sdk_register_send_vericode_text")));
        fragment.sendCodeText.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        fragment.sendCodeText.setEnabled(false);
        fragment.sendCodeText.setText(fragment.getString(ResourceUtil.getStringId(fragment.appContext, "droi_account_sdk_register_vericode_countdown_text"), millisUntilFinished / 1000));
    }
}
