/*
 * Logs an analytics event each time the username field on the forgot-password screen gains focus.
 * Losing focus records nothing, so each focus gain produces exactly one event.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.view.View;

import com.ixvirex.sdk.account.AccountAnalytics;

class ForgetPasswordUsernameFocusListener implements View.OnFocusChangeListener {
    final ForgetPasswordFragment fragment;

    ForgetPasswordUsernameFocusListener(ForgetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) 
    {
        if (hasFocus) {
            // Statistical event: username input focus
            AccountAnalytics.getInstance().onEvent(fragment.getActivity(), "droi_account_sdk_forget_passwd", "username input focus");
        }
    }
}
