/*
 * Handles the reset button: hides the soft keyboard when the input method is active, clears focus
 * from both fields, then calls resetPassword, which does the validation and the request.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ForgetPasswordVeriCodeResetClickListener implements View.OnClickListener {
    final ForgetPasswordVeriCodeFragment fragment;

    ForgetPasswordVeriCodeResetClickListener(ForgetPasswordVeriCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // 取消光标
        InputMethodManager inputManager = (InputMethodManager) fragment.appContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
        fragment.passwordInput.clearFocus();
        fragment.verifyCodeInput.clearFocus();
        // Focus is cleared first, so a validation error in resetPassword can move focus onto the
        // field that failed.
        fragment.resetPassword();
    }
}
