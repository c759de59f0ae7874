/*
 * Handles the reply to the reset-code request started by
 * ForgetPasswordInputFragment.sendVerificationSms. It first clears the fragment's sendSmsTask,
 * then on a JSON result of 0 reads the token and routes by account type. Every other outcome logs
 * a warning and shows a toast: the user-not-exist message for -10010, and the get-code-failed
 * message otherwise.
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
 * Handles the code request reply; account type 2 goes to findPassword, 1 to the code entry page.
 */
class SmsSendResponseHandler implements ActionCallback {
    final ForgetPasswordInputFragment fragment;
    final int accountType;
    final String username;
    SmsSendResponseHandler(ForgetPasswordInputFragment fragment, int accountType, String username) {
        this.fragment = fragment;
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
        // Cleared first, so the fragment no longer holds a task to cancel, whether or not the
        // reply succeeds.
        fragment.sendSmsTask = null;

        // Kept when no result is read: an empty reply, or JSON that fails before getInt, leaves
        // this value, and the analytics below then record "unknown error".
        int result = 480000;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                result = json.getInt("result");
                if (result == 0) {//0表示获取验证码成功
                    AccountAnalytics.getInstance().onEvent(fragment.getActivity(), "droi_account_sdk_forget_passwd", "sms verify result 0");
                    // getString throws when token is missing; result is already 0 then, so the
                    // failure path records "sms verify result0".
                    String token = json.getString("token");
                    if (accountType == 2) {
                        fragment.findPassword(username);
                    } else if (accountType == 1) {
                        fragment.openSmsVerify(username,token);
                    }
                    // An account type other than 1 or 2 ends here with no navigation.
                    return;
                }
            } catch (JSONException e) {
                // handled as a failure below
            }
        }

        AccountLog.logWarning("requireVeriCode Error: " + response);
        if (result == -10010) {
            SingleToast.show(fragment.appContext, ResourceUtil.getStringId(fragment.appContext, "droi_account_sdk_user_not_exist_error"));
            AccountAnalytics.getInstance().onEvent(fragment.getActivity(), "droi_account_sdk_forget_passwd", "sms verify result account not exist");
        } else {
            if(result != 480000){
                AccountAnalytics.getInstance().onEvent(fragment.getActivity(), "droi_account_sdk_forget_passwd", "sms verify result" + result);
            }else{
                AccountAnalytics.getInstance().onEvent(fragment.getActivity(), "droi_account_sdk_forget_passwd", "sms verify result unknown error");
            }
            SingleToast.show(fragment.appContext, ResourceUtil.getStringId(fragment.appContext, "droi_account_sdk_register_get_code_failed"));
        }
    }

    @Override
    public void onCancel() {
        // A cancelled request also releases the task field.
        fragment.sendSmsTask = null;

    }
}
