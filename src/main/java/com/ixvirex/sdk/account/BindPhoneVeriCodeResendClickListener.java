/*
 * Forwards a tap on the resend view to the activity's sendVerifyCode; during the countdown the
 * timer keeps that view disabled.
 */
package com.ixvirex.sdk.account;

import android.view.View;
import android.view.View.OnClickListener;

class BindPhoneVeriCodeResendClickListener implements OnClickListener {

    final BindPhoneVeriCodeActivity activity;
    BindPhoneVeriCodeResendClickListener(BindPhoneVeriCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.sendVerifyCode();
    }// end onClick
}
