/*
 * Updates SendVeriCodeFragment's sendCodeView during a countdown. Every tick disables the view and
 * shows whole seconds left, computed as millisUntilFinished / 1000, so 4999 ms shows 4. onFinish
 * restores the send text and enables the view again.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.os.CountDownTimer;

import com.ixvirex.sdk.account.util.ResourceUtil;

class SendVeriCodeCountDownTimer extends CountDownTimer {
    final SendVeriCodeFragment fragment;

    public SendVeriCodeCountDownTimer(SendVeriCodeFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment; 
    }
    @Override
    public void onFinish() {
        fragment.sendCodeView.setText(fragment.getString(ResourceUtil.getStringId(fragment.context, "droi_account_sdk_register_send_vericode_text")));
        fragment.sendCodeView.setEnabled(true);

    }
    @Override
    public void onTick(long millisUntilFinished) {
        fragment.sendCodeView.setEnabled(false);
        fragment.sendCodeView.setText(fragment.getString(ResourceUtil.getStringId(fragment.context, "droi_account_sdk_register_vericode_countdown_text"), millisUntilFinished / 1000)); 
    }
}
