/*
 * Forwards a tap on the send-code label to sendVeriCode, which checks the network and cancels any
 * earlier request before sending again.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.view.View;

class ForgetPasswordVeriCodeSendCodeClickListener implements View.OnClickListener {
    final ForgetPasswordVeriCodeFragment fragment;

    ForgetPasswordVeriCodeSendCodeClickListener(ForgetPasswordVeriCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.sendVeriCode();
    }
}
