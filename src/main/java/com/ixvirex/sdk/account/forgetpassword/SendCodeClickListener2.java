package com.ixvirex.sdk.account.forgetpassword;

import android.view.View;

/**
 * Routes taps on the send-code label to sendVeriCode.
 */
class SendCodeClickListener2 implements View.OnClickListener {
    final ForgetPasswordVeriCodeFragment fragment;

    SendCodeClickListener2(ForgetPasswordVeriCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.sendVeriCode();
    }
}
