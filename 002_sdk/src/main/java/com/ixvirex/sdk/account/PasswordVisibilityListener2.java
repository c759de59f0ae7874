package com.ixvirex.sdk.account;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

class PasswordVisibilityListener2 implements OnCheckedChangeListener {
    final RegisterVeriCodeActivity activity;

    PasswordVisibilityListener2(RegisterVeriCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        activity.passwordEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        activity.passwordEdit.setSelection(activity.passwordEdit.length());
    }
}
