/*
 * Makes Enter in the account field press the fragment's OK button when the key is released. Both
 * Enter events are consumed so the key's default action does not run, and a null button is
 * skipped.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.view.KeyEvent;
import android.view.View;

class ForgetEnterKeyListener implements View.OnKeyListener {
    final ForgetPasswordFragment fragment;

    ForgetEnterKeyListener(ForgetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_ENTER){
            if (event.getAction() == KeyEvent.ACTION_UP && fragment.okButton != null) {
                fragment.okButton.performClick();
            }
            return true;
        }
        return false;
    }
}
