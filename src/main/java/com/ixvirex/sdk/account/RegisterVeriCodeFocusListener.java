package com.ixvirex.sdk.account;

import android.view.View;
import android.view.View.OnFocusChangeListener;

class RegisterVeriCodeFocusListener implements OnFocusChangeListener {
    final RegisterVeriCodeActivity activity;

    RegisterVeriCodeFocusListener(RegisterVeriCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only gaining focus is logged; losing focus sends no event.
        if (hasFocus) {
            AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_register_vericode", "vericode input focus");
        }
    }
}
