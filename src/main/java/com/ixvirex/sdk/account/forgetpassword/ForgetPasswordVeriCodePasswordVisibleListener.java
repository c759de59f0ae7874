/*
 * Switches the new-password field between plain and masked text as the checkbox toggles: checked
 * shows the characters, unchecked hides them. Afterwards the cursor is placed at the end of the
 * text so typing continues after the last character. A null field is skipped.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

class ForgetPasswordVeriCodePasswordVisibleListener implements CompoundButton.OnCheckedChangeListener {
    final ForgetPasswordVeriCodeFragment fragment;

    ForgetPasswordVeriCodePasswordVisibleListener(ForgetPasswordVeriCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
    {
        if (fragment.passwordInput != null) {
            if (isChecked) {
                fragment.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                fragment.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            fragment.passwordInput.setSelection(fragment.passwordInput.length());
        }
    }
}
