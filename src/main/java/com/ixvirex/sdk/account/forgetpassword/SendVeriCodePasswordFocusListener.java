/*
 * Logs an analytics event when the new-password field on the verification-code page gains focus.
 * Losing focus logs nothing, and the listener only reports; it never changes the field.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.view.View;

import com.ixvirex.sdk.account.AccountAnalytics;

class SendVeriCodePasswordFocusListener implements View.OnFocusChangeListener {
    final SendVeriCodeFragment owner;
    SendVeriCodePasswordFocusListener(SendVeriCodeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus){
            AccountAnalytics.getInstance().onEvent(
                    this.owner.getActivity(),
                    "droi_account_sdk_forget_passwd_vericode",
                    "password input focus");
        }
    }
}
