/*
 * Receives the server reply to the account-existence check started by NextClickListener and
 * decides whether the forgot-password flow continues. It hides the progress dialog first, then
 * parses the JSON reply. A result of 0 with exists true sends a verification code for the stored
 * type and username. Exists false puts an error on the account field, and any other result code
 * shows a toast. Empty or unparsable replies fall through to a shared failure path.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.text.TextUtils;

import com.ixvirex.sdk.account.AccountAnalytics;
import com.ixvirex.sdk.account.ActionCallback;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.account.util.SingleToast;

import org.json.JSONException;
import org.json.JSONObject;

class CheckAccountCallback implements ActionCallback {

    /**
     * Gives access to the owning fragment, whose progress dialog, account field and context every
     * branch uses.
     */
    final NextClickListener listener;

    /**
     * Value from AccountUtils.getAccountType, which NextClickListener only lets through when it is
     * 1 or 2; it is passed unchanged to sendVeriCode.
     */
    final int accountType;

    final String username;

    CheckAccountCallback(NextClickListener listener, int accountType, String username) {
        this.listener = listener;
        this.accountType = accountType;
        this.username = username;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onResult(String result) {
        // Runs before any parsing, so the dialog closes on every outcome, failures included.
        listener.fragment.hideProgress();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resultJson = new JSONObject(result);
                int code = resultJson.getInt("result");
                if (code == 0) {
                    boolean exists = resultJson.getBoolean("exists");
                    if (!exists) {
                        AccountAnalytics.getInstance().onEvent(listener.fragment.getActivity(), "droi_account_sdk_forget_passwd", "check account result account not exist");
                        listener.fragment.accountInput.requestFocus();
                        listener.fragment.accountInput.setError(listener.fragment.getString(ResourceUtil.getStringId(listener.fragment.context, "droi_account_sdk_account_not_exist")));
                        return;
                    } else {
                        AccountAnalytics.getInstance().onEvent(listener.fragment.getActivity(), "droi_account_sdk_forget_passwd", "check account result 0");
                        listener.fragment.sendVeriCode(accountType, username);
                        return;
                    }
                } else {
                    AccountAnalytics.getInstance().onEvent(listener.fragment.getActivity(), "droi_account_sdk_forget_passwd", "check account result " + code);
                    AccountLog.logWarning("check account failed: " + result);
                    SingleToast.show(listener.fragment.context, ResourceUtil.getStringId(listener.fragment.context, "droi_account_sdk_check_account_response_error"));
                    return;
                }
            } catch (JSONException e) {
            }
        }
        // Reached only on an empty reply or a JSON error, such as a missing result or exists key,
        // because every parsed branch returns earlier.
        AccountLog.logWarning("check account failed: " + result);
        SingleToast.show(listener.fragment.context, ResourceUtil.getStringId(listener.fragment.context, "droi_account_sdk_check_account_response_error"));
        AccountAnalytics.getInstance().onEvent(listener.fragment.getActivity(), "droi_account_sdk_forget_passwd", "check account result unknown error");
    }

    @Override
    public void onCancel() {
    }
}
