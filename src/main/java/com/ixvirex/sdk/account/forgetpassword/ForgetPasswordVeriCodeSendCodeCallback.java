/*
 * Handles the server reply to a verification-code request from sendVeriCode. On result 0 it
 * restarts the countdown and stores the new token that the reset request will send. On any other
 * outcome it stops the countdown and calls onFinish directly so the send label is enabled again,
 * then shows a message and logs the failure code.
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

class ForgetPasswordVeriCodeSendCodeCallback implements ActionCallback {
    final ForgetPasswordVeriCodeFragment fragment;

    ForgetPasswordVeriCodeSendCodeCallback(ForgetPasswordVeriCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onResult(String result) {
        // Cleared first, on both success and failure, so the fragment no longer holds the finished
        // request.
        fragment.sendCodeTask = null;
        // Stays at this starting value when the reply is empty, is not valid JSON, or has no
        // result key, which selects the unknown-error event below.
        int code = 480000;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resultJson = new JSONObject(result);
                code = resultJson.getInt("result");
                if (code == 0) {
                    fragment.vericodeTimer.start();
                    fragment.token = resultJson.getString("token");
                    AccountAnalytics.getInstance().onEvent(fragment.getActivity(), "droi_account_sdk_forget_passwd_vericode", "sms verify result 0");
                    return;
                }
            } catch (JSONException e) {
            }
        }
        AccountLog.logWarning("requireVeriCode Error: " + result);
        if (fragment.vericodeTimer != null) {
            fragment.vericodeTimer.cancel();
            // CountDownTimer.cancel stops the ticks but does not call onFinish, so onFinish is
            // called here to restore the enabled send text.
            fragment.vericodeTimer.onFinish();
        }
        // This case returns after its own message and skips the generic failure toast below.
        if (code == -10010) {
            SingleToast.show(fragment.appContext, ResourceUtil.getStringId(fragment.appContext, "droi_account_sdk_user_not_exist_error"));
            AccountAnalytics.getInstance().onEvent(fragment.getActivity(), "droi_account_sdk_forget_passwd_vericode", "sms verify result account not exist");
            return;
        } else if (code == 480000) {
            AccountAnalytics.getInstance().onEvent(fragment.getActivity(), "droi_account_sdk_forget_passwd_vericode", "sms verify result unknown error");
        } else {
            // Statistical event: Get rand code from server failed
            AccountAnalytics.getInstance().onEvent(fragment.getActivity(), "droi_account_sdk_forget_passwd_vericode", "sms verify result " + code);
        }
        SingleToast.show(fragment.appContext, ResourceUtil.getStringId(fragment.appContext, "droi_account_sdk_register_get_code_failed"));
    }

    @Override
    public void onCancel() {
        fragment.sendCodeTask = null;
    }
}
