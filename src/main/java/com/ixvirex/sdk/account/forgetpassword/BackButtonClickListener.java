/*
 * Handles a click on the back button of ForgetPasswordFragment: notifies any set authorizeResponse
 * that the flow was cancelled, records an analytics event, then runs the host activity's back
 * handling.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.view.View;

import com.ixvirex.sdk.account.AccountAnalytics;

/**
 * 返回按钮监听
 */
class BackButtonClickListener implements View.OnClickListener {
    final ForgetPasswordFragment fragment;

    BackButtonClickListener(ForgetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The cancel notice goes out only when a response object has been set on the fragment.
        if (fragment.authorizeResponse != null) {
            fragment.authorizeResponse.notifyCancel();
        }
        AccountAnalytics.getInstance().onEvent(fragment.getActivity(), "droi_account_sdk_forget_passwd", "click back btn");
        fragment.getActivity().onBackPressed();
    }
}
