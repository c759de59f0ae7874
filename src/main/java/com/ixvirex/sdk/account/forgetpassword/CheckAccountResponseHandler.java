/*
 * Handles the reply to the account-exists check started by NextButtonClickListener. It always
 * hides the progress dialog first, then parses the JSON reply. A result of 0 with exists true
 * moves on to fragment.sendVerificationSms with the same account type and name, while exists false
 * puts an error on the account field. Any other result, an empty reply or unparsable JSON shows
 * the same check-failed toast and logs a warning plus an analytics event.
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

/**
 * 检测用户是否存在响应处理
 */
class CheckAccountResponseHandler implements ActionCallback {
    /**
     * Reaches the fragment through the listener; accountType is 1 for mobile or 2 for
     * email.
     */
    final NextButtonClickListener listener;
    final int accountType;
    final String username;

    /**
     * Created per click, so each reply carries the type and trimmed name that were checked, not
     * whatever the field holds by the time the reply arrives.
     */
    CheckAccountResponseHandler(NextButtonClickListener listener, int accountType, String username) {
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
    public void onResult(String response) {
        // Hidden before any branch, so every outcome, the early returns included, leaves the
        // dialog closed.
        listener.fragment.hideProgress();
        if (TextUtils.isEmpty(response)) {
            AccountLog.logWarning("check account failed: " + response);
            SingleToast.show(listener.fragment.appContext, ResourceUtil.getStringId(listener.fragment.appContext, "droi_account_sdk_check_account_response_error"));
            AccountAnalytics.getInstance().onEvent(listener.fragment.getActivity(), "droi_account_sdk_forget_passwd", "check account result unknown error");
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            int result = json.getInt("result");
            if (result == 0) {
                // getBoolean throws when exists is missing or cannot be read as a boolean, which
                // lands in the catch below like malformed JSON.
                if (!json.getBoolean("exists")) {
                    AccountAnalytics.getInstance().onEvent(listener.fragment.getActivity(), "droi_account_sdk_forget_passwd", "check account result account not exist");
                    // Focus comes first so the error popup appears on the field the user must
                    // correct.
                    listener.fragment.accountInput.requestFocus();
                    listener.fragment.accountInput.setError(listener.fragment.getString(ResourceUtil.getStringId(listener.fragment.appContext, "droi_account_sdk_account_not_exist")));
                    return;
                }
                AccountAnalytics.getInstance().onEvent(listener.fragment.getActivity(), "droi_account_sdk_forget_passwd", "check account result 0");
                listener.fragment.sendVerificationSms(accountType, username);
            } else {
                // The raw result code is appended; for example, result 3 is logged as "check
                // account result 3".
                AccountAnalytics.getInstance().onEvent(listener.fragment.getActivity(), "droi_account_sdk_forget_passwd", "check account result " + result);
                AccountLog.logWarning("check account failed: " + response);
                SingleToast.show(listener.fragment.appContext, ResourceUtil.getStringId(listener.fragment.appContext, "droi_account_sdk_check_account_response_error"));
            }
        } catch (JSONException e) {
            AccountLog.logWarning("check account failed: " + response);
            SingleToast.show(listener.fragment.appContext, ResourceUtil.getStringId(listener.fragment.appContext, "droi_account_sdk_check_account_response_error"));
            AccountAnalytics.getInstance().onEvent(listener.fragment.getActivity(), "droi_account_sdk_forget_passwd", "check account result unknown error");
        }
    }


    @Override
    public void onCancel() {
    }
}
