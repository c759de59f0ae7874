/*
 * Records an analytics event each time the account field of ForgetPasswordInputFragment gains
 * focus, and ignores loss of focus. It changes no state and only feeds usage statistics.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.view.View;

import com.ixvirex.sdk.account.AccountAnalytics;

/**
 * 用户名输入框获得焦点监控
 */
class ForgetPasswordInputUsernameFocusListener implements View.OnFocusChangeListener {
    final ForgetPasswordInputFragment fragment;

    ForgetPasswordInputUsernameFocusListener(ForgetPasswordInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            AccountAnalytics.getInstance().onEvent(fragment.getActivity(), "droi_account_sdk_forget_passwd", "username input focus");
        }
    }
}
