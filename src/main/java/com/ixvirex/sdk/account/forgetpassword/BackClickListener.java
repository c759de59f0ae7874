/*
 * Handles the back arrow on the verification-code screen. It logs an analytics event, then calls
 * the hosting activity's back press, so it behaves like the system Back key.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.view.View;

import com.ixvirex.sdk.account.AccountAnalytics;

class BackClickListener implements View.OnClickListener {
    final ForgetPasswordVeriCodeFragment fragment;

    BackClickListener(ForgetPasswordVeriCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Statistical event: click back btn
        AccountAnalytics.getInstance().onEvent(fragment.getActivity(), "droi_account_sdk_forget_passwd_vericode", "click back btn");
        fragment.getActivity().onBackPressed();
    }
}
