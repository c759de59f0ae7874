/*
 * Records an analytics event on the bind-phone code screen each time the password field gains
 * focus; losing focus records nothing.
 */
package com.ixvirex.sdk.account;

import android.view.View;
import android.view.View.OnFocusChangeListener;

class BindPhoneVeriCodePasswordFocusListener implements OnFocusChangeListener {

    final BindPhoneVeriCodeActivity activity;
    BindPhoneVeriCodePasswordFocusListener(BindPhoneVeriCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            AccountAnalytics.getInstance().onEvent(this.activity.getApplicationContext(), "droi_account_sdk_bind_phone_vericode", "password input focus");
        }
    }// end onFocusChange
}
