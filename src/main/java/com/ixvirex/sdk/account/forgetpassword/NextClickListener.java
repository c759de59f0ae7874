/*
 * Handles the next button on the first forgot-password screen. It checks the network, reads and
 * trims the typed account, and classifies it with AccountUtils.getAccountType. Only types 1 and 2
 * go on to a CheckExistsTask, whose reply goes to CheckAccountCallback along with the type and the
 * username. Empty input or any other type puts an error on the account field instead.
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

class NextClickListener implements View.OnClickListener {
    final ForgetPasswordFragment fragment;

    NextClickListener(ForgetPasswordFragment fragment) {
        this.fragment = fragment;
    }
    // Check Account Exists.
    @Override
    public void onClick(View v) {
        if (!AccountUtils.isNetworkAvailable(fragment.context)) {
            SingleToast.show(fragment.context, ResourceUtil.getStringId(fragment.context, "droi_account_sdk_network_error"));
            return;
        }
        // Statistical event: click next btn
        AccountAnalytics.getInstance().onEvent(fragment.getActivity(), "droi_account_sdk_forget_passwd", "click next btn");

        String appId = DroiAccountSDKCoreHelper.getAppId();
        String packageName = fragment.getActivity().getPackageName();
        // Trimmed so that surrounding spaces neither pass the empty check nor reach the server.
        String username = fragment.accountInput.getText().toString().trim();
        if(TextUtils.isEmpty(username)){
            fragment.accountInput.requestFocus();
            fragment.accountInput.setError(fragment.getString(ResourceUtil.getStringId(fragment.context, "droi_account_sdk_username_none")));
            return;
        }
        int type = AccountUtils.getAccountType(username);
        if (type == 2 || type == 1) {
            // Only one existence check is kept: a second tap cancels the first before the new task
            // is stored.
            if (fragment.pendingTask != null) {
                fragment.pendingTask.cancel(true);
            }
            // The dialog is shown before the request; CheckAccountCallback hides it in onResult.
            fragment.showProgress();
            fragment.pendingTask = new CheckExistsTask(username, appId, packageName, new CheckAccountCallback(this, type, username)).execute();
        } else {
            fragment.accountInput.requestFocus();
            fragment.accountInput.setError(fragment.getString(ResourceUtil.getStringId(fragment.context, "droi_account_sdk_register_username_error")));
            // Statistical event: accoount input result: username format error
            AccountAnalytics.getInstance().onEvent(fragment.getActivity(), "droi_account_sdk_forget_passwd", "check account result username format error");
        }
    }
}
