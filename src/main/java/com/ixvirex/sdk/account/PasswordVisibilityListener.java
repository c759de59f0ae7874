/*
 * Toggles a password field between plain and masked text from a compound button: checked shows the
 * characters and unchecked masks them. A null field is ignored.
 */
package com.ixvirex.sdk.account;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.CompoundButton.OnCheckedChangeListener;

class PasswordVisibilityListener implements OnCheckedChangeListener {

    /** The code screens' password field (bind phone and register). */
    final EditText passwordEdit;
    PasswordVisibilityListener(EditText passwordEdit) {
        this.passwordEdit = passwordEdit;
    }
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (this.passwordEdit != null) {
            if (isChecked) {
                this.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Puts the cursor after the last character once the display mode changes.
            this.passwordEdit.setSelection(this.passwordEdit.length());
        }
    }
}
