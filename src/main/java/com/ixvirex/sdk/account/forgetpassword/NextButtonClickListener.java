/*
 * Handles the next button on the account input page and stops at the first failed check. No
 * network shows a toast, and an empty trimmed name or an unsupported account type puts an error on
 * the field. Otherwise it cancels any earlier exists check, shows the progress dialog and starts a
 * CheckExistsTask whose reply goes to CheckAccountResponseHandler.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.text.TextUtils;
import android.view.View;

import com.ixvirex.sdk.account.AccountAnalytics;
import com.ixvirex.sdk.account.request.CheckExistsTask;
import com.ixvirex.sdk.account.util.AccountUtils;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.account.util.SingleToast;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

/**
 * 下一步按钮监听
 */
class NextButtonClickListener implements View.OnClickListener {
    final ForgetPasswordInputFragment fragment;

    NextButtonClickListener(ForgetPasswordInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        // Checked before the analytics event, so clicks made while offline are not logged as next
        // clicks.
        if (!AccountUtils.isNetworkAvailable(fragment.appContext)) {
            SingleToast.show(fragment.appContext,
                    ResourceUtil.getStringId(fragment.appContext, "droi_account_sdk_network_error"));
            return;
        }

        AccountAnalytics.getInstance().onEvent(fragment.getActivity(), "droi_account_sdk_forget_passwd", "click next btn");
        String appKey = DroiAccountSDKCoreHelper.getAppId();
        String packageName = fragment.getActivity().getPackageName();

        String acc = fragment.accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(acc)) {
            fragment.accountInput.requestFocus();
            fragment.accountInput.setError(fragment.getString(ResourceUtil.getStringId(fragment.appContext, "droi_account_sdk_username_none")));
            return;
        }

        // only email (2) and mobile (1) accounts are accepted
        int type = AccountUtils.getAccountType(acc);
        if (type != 2 && type != 1) {
            fragment.accountInput.requestFocus();
            fragment.accountInput.setError(fragment.getString(ResourceUtil.getStringId(fragment.appContext, "droi_account_sdk_register_username_error")));
            AccountAnalytics.getInstance().onEvent(fragment.getActivity(), "droi_account_sdk_forget_passwd", "check account result username format error");
            return;
        }

        // The old task is cancelled before its field is overwritten by the new one.
        if (fragment.checkAccountTask != null) {
            fragment.checkAccountTask.cancel(true);
        }
        // Shown before the request starts; CheckAccountResponseHandler hides it when the reply
        // arrives.
        fragment.showProgress();
        fragment.checkAccountTask = new CheckExistsTask(acc, appKey, packageName, new CheckAccountResponseHandler(this, type, acc)).execute();
    }
}
