package com.ixvirex.sdk.account;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

class PasswordVisibilityListener implements OnCheckedChangeListener {

    final BindPhoneVeriCodeActivity activity;
    PasswordVisibilityListener(BindPhoneVeriCodeActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (this.activity.passwordEdit != null) {
            // Checked shows the password as plain text; unchecked masks it again.
            if (isChecked) {
                this.activity.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                this.activity.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // After the transformation changes, the cursor is put back at the end of the text so
            // typing continues from there.
            this.activity.passwordEdit.setSelection(this.activity.passwordEdit.length());
        }
    }
}
