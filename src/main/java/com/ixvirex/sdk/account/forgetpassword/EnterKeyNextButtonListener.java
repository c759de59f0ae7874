package com.ixvirex.sdk.account.forgetpassword;

import android.view.KeyEvent;
import android.view.View;

/**
 * 回车键监听
 */
class EnterKeyNextButtonListener implements View.OnKeyListener {
    final ForgetPasswordInputFragment fragment;

    EnterKeyNextButtonListener(ForgetPasswordInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter acts, on key up, as a click on the next button and is consumed even when that button is null.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP && fragment.nextButton != null) {
                fragment.nextButton.performClick();
            }
            // Consuming key down as well as key up keeps the field from acting on Enter. Only key
            // up clicks next.
            return true;
        }
        return false;
    }
}
