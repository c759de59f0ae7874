package com.ixvirex.sdk.account.forgetpassword;

import android.view.KeyEvent;
import android.view.View;

/**
 * 回车键监听
 */
class EnterKeyClickListener implements View.OnKeyListener {
    final ForgetPasswordFragment fragment;

    EnterKeyClickListener(ForgetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter acts, on key up, as a click on the OK button and is consumed even when that button is null.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP && fragment.okButton != null) {
                fragment.okButton.performClick();
            }
            // Enter is consumed on both down and up, so the field's own Enter handling never runs.
            // Other keys pass through.
            return true;
        }
        return false;
    }
}
