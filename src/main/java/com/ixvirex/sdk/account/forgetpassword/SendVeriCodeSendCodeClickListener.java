/*
 * Sends a tap on the send-code view to SendVeriCodeFragment.sendVeriCode, which checks the network
 * before requesting a new code.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.view.View;

class SendVeriCodeSendCodeClickListener implements View.OnClickListener {
    final SendVeriCodeFragment owner;

    SendVeriCodeSendCodeClickListener(SendVeriCodeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.sendVeriCode();
    }
}
