/*
 * Makes Enter in the new-password field click the reset button when the key is released, so it
 * runs the same path as a tap. Both Enter events are consumed, and other keys pass through.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.view.KeyEvent;
import android.view.View;

class ResetEnterKeyListener implements View.OnKeyListener {
    final ForgetPasswordVeriCodeFragment fragment;

    ResetEnterKeyListener(ForgetPasswordVeriCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_ENTER){
            if (event.getAction() == KeyEvent.ACTION_UP && fragment.resetButton != null) {
                fragment.resetButton.performClick();
            }
            return true;
        }
        return false;
    }
}
