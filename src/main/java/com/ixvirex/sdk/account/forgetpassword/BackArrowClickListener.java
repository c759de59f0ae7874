/*
 * Handles a click on the back arrow of ForgetPasswordInputFragment: records a click event for
 * analytics, then hands control to the host activity's onBackPressed so the usual back navigation
 * runs.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.view.View;

import com.ixvirex.sdk.account.AccountAnalytics;

/**
 * 返回按钮监听
 */
class BackArrowClickListener implements View.OnClickListener {
    final ForgetPasswordInputFragment fragment;

    BackArrowClickListener(ForgetPasswordInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AccountAnalytics.getInstance().onEvent(fragment.getActivity(), "droi_account_sdk_forget_passwd", "click back btn");
        fragment.getActivity().onBackPressed();
    }
}
