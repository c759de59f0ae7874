package com.ixvirex.sdk.account;

import android.view.View;
import android.view.View.OnClickListener;

/** On the resend view: asks for a new code. */
class RegisterVeriCodeResendClickListener implements OnClickListener {
    final RegisterVeriCodeActivity activity;

    RegisterVeriCodeResendClickListener(RegisterVeriCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // No check is made here; each click asks the activity for a new code.
        activity.resendVeriCode();
    }
}
