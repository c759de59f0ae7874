/*
 * Handles the server reply to the reset request started in resetPassword. It hides the progress
 * dialog, then parses the JSON result. A result of 0 shows a success toast and finishes the
 * activity with RESULT_OK, the username and the new password as extras. -10081 shows the
 * verification-code error message, and any other code shows a generic failure. Empty or unparsable
 * replies reach the same generic failure with an unknown-error event.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ixvirex.sdk.account.AccountAnalytics;
import com.ixvirex.sdk.account.ActionCallback;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.account.util.SingleToast;

import org.json.JSONException;
import org.json.JSONObject;

class ForgetPasswordVeriCodeResetPasswordCallback implements ActionCallback {
    final ForgetPasswordVeriCodeFragment fragment;

    /**
     * Password as it was typed when the request started; it is returned to the caller on success
     * instead of being read again from the field, which may have changed since.
     */
    final String password;

    ForgetPasswordVeriCodeResetPasswordCallback(ForgetPasswordVeriCodeFragment fragment, String password) {
        this.fragment = fragment;
        this.password = password;
    }

    public void onStart() {
    }

    public void onComplete() {
    }

    @Override
    public void onResult(String result) {
        // Runs first, so the dialog closes on every outcome.
        fragment.hideProgress();
        if (!TextUtils.isEmpty(result)) {
            try {
                int code = new JSONObject(result).getInt("result");
                if (code == 0) {
                    // Statistical event: Reset password success
                    AccountAnalytics.getInstance().onEvent(fragment.getActivity(), "droi_account_sdk_forget_passwd_vericode", "update passwd result 0");
                    SingleToast.show(fragment.appContext, ResourceUtil.getStringId(fragment.appContext, "droi_account_sdk_reset_password_success"));
                    Intent intent = new Intent();
                    intent.putExtra("username", fragment.username);
                    intent.putExtra("password", password);
                    // The result is set before finish so the calling activity receives these
                    // extras.
                    fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                    fragment.getActivity().finish();
                    return;
                } else if (code == -10081) {
                    AccountLog.logWarning("ResetPassword failed: " + result);
                    SingleToast.show(fragment.appContext, ResourceUtil.getStringId(fragment.appContext, "droi_account_sdk_register_vericode_error"));
                    AccountAnalytics.getInstance().onEvent(fragment.getActivity(), "droi_account_sdk_forget_passwd_vericode", "update passwd result password randcode error");
                    return;
                } else {
                    AccountLog.logWarning("ResetPassword failed: " + result);
                    SingleToast.show(fragment.appContext, ResourceUtil.getStringId(fragment.appContext, "droi_account_sdk_reset_password_failed"));
                    AccountAnalytics.getInstance().onEvent(fragment.getActivity(), "droi_account_sdk_forget_passwd_vericode", "update passwd result " + code);
                    return;
                }
            } catch (JSONException e) {
            }
        }
        // Reached only for an empty reply or a JSON error, since every parsed branch returns.
        AccountAnalytics.getInstance().onEvent(fragment.getActivity(), "droi_account_sdk_forget_passwd_vericode", "update passwd result unknown error");
        AccountLog.logWarning("ResetPassword failed: " + result);
        SingleToast.show(fragment.appContext, ResourceUtil.getStringId(fragment.appContext, "droi_account_sdk_reset_password_failed"));
    }

    @Override
    public void onCancel() {
        // Setting the field to null means onDestroy and the next reset find no pending task;
        // onResult does not clear the field.
        fragment.resetPasswordTask = null;
    }
}
