/*
 * Records an analytics event whenever the verification-code field gains focus. The fragment
 * attaches it in createView, and losing focus is ignored.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.view.View;

import com.ixvirex.sdk.account.AccountAnalytics;

class ForgetPasswordVeriCodeFocusListener implements View.OnFocusChangeListener {
    final ForgetPasswordVeriCodeFragment fragment;

    ForgetPasswordVeriCodeFocusListener(ForgetPasswordVeriCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) 
    {
        if (hasFocus) {
            AccountAnalytics.getInstance().onEvent(fragment.getActivity(), "droi_account_sdk_forget_passwd_vericode", "vericode input focus");
        }
    }
}
