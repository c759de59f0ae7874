/*
 * Toggles password visibility on the verification-code page: checked shows the text as typed, and
 * unchecked masks it again.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

class SendVeriCodePasswordVisibleListener implements CompoundButton.OnCheckedChangeListener{
    final  SendVeriCodeFragment owner;

    SendVeriCodePasswordVisibleListener(SendVeriCodeFragment owner){
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips the switch while passwordInput is still unassigned.
        if(this.owner.passwordInput != null){
            if(isChecked){
                this.owner.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }else{
                this.owner.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Puts the cursor back at the end after the swap; for example, it lands at 8 for an
            // 8-character password.
            this.owner.passwordInput.setSelection(owner.passwordInput.length());
        }
    }
}
