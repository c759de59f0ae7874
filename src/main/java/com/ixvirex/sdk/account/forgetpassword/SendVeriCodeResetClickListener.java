/*
 * Handles the reset button: hides the soft keyboard if the input method is active, clears focus
 * from both fields, then calls submitResetPassword.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SendVeriCodeResetClickListener implements View.OnClickListener {
    final SendVeriCodeFragment owner;

    SendVeriCodeResetClickListener(SendVeriCodeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) this.owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow( v.getApplicationWindowToken(), 0 );
        }
        // With focus cleared, submitResetPassword can request focus on whichever field fails its
        // check.
        this.owner.passwordInput.clearFocus();
        this.owner.veriCodeInput.clearFocus();
        this.owner.submitResetPassword();
    }
}
