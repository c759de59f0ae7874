package com.ixvirex.sdk.account;

import android.view.View;
import android.view.View.OnClickListener;

/** On the resend view: asks for a new code. */
class VeriCodeSubmitClickListener implements OnClickListener {
    final RegisterVeriCodeActivity activity;

    VeriCodeSubmitClickListener(RegisterVeriCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.resendVeriCode();
    }
}
