/*
 * Counts down for the mail page's resend button. Each tick disables the button and shows the whole
 * seconds left, and finishing restores the send label and re-enables the button. The owner
 * supplies the button and the context used for string lookups.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.os.CountDownTimer;

import com.ixvirex.sdk.account.util.ResourceUtil;

class ResendTimer extends CountDownTimer {
    final SendMailFragment owner;
    public  ResendTimer(SendMailFragment owner, long millisInFuture, long countDownInterval){
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        this.owner.resendButton.setText(this.owner.getString(ResourceUtil.getStringId(this.owner.appContext,
                "droi_account_sdk_register_send_vericode_text")));
        this.owner.resendButton.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        this.owner.resendButton.setEnabled(false);
        // Whole seconds come from integer division; for example, 59,400 ms left shows 59.
        this.owner.resendButton.setText(this.owner.getString(ResourceUtil
                        .getStringId(this.owner.appContext,
                                "droi_account_sdk_register_vericode_countdown_text"),
                millisUntilFinished/1000));
    }

}
