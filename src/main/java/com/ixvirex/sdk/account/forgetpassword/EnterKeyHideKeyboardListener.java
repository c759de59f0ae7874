package com.ixvirex.sdk.account.forgetpassword;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 回车键监听并隐藏键盘
 */
class EnterKeyHideKeyboardListener implements View.OnKeyListener {
    final ForgetPasswordInputFragment fragment;

    EnterKeyHideKeyboardListener(ForgetPasswordInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Enter hides the soft keyboard, then on key up acts as a click on the next button; the key is
            // always consumed.
            InputMethodManager imm = (InputMethodManager) fragment.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // This runs for both key down and key up, so hiding may be requested twice per press.
            // isActive skips it when no view is active for input.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            if (event.getAction() == KeyEvent.ACTION_UP && fragment.nextButton != null) {
                fragment.nextButton.performClick();
            }
            return true;
        }
        return false;
    }
}
