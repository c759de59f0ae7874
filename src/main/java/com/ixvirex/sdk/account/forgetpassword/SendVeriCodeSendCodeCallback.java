/*
 * Handles the reply to a resend request from SendVeriCodeFragment.sendVeriCode. On result 0,
 * onResult restarts the countdown and stores the new token that submitResetPassword will use.
 * Every other outcome stops the countdown, runs its finish step at once and shows a toast: an
 * account-not-found message for -10010, otherwise a general failure. errorCode starts at 480000
 * and keeps that value when no server code was read, and analytics logs that case as unknown.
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

class SendVeriCodeSendCodeCallback implements ActionCallback {
    final SendVeriCodeFragment owner;

    SendVeriCodeSendCodeCallback(SendVeriCodeFragment owner){
        this.owner = owner;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onResult(String result) {
        int errorCode = 480000;
        // Cleared first, so a new send can be created whatever the outcome.
        this.owner.sendTask = null;

        if(!TextUtils.isEmpty(result)){
            try{
                JSONObject jsonObject = new JSONObject(result);
                int error = jsonObject.getInt("result");
                if(error == 0){
                    // The timer starts before the token is read. If "token" is missing, getString
                    // throws, the catch swallows it, and the failure path cancels the timer again
                    // with errorCode still 480000.
                    this.owner.countDownTimer.start();
                    this.owner.token = jsonObject.getString("token");
                    AccountAnalytics.getInstance().onEvent(
                            owner.getActivity(),
                            "droi_account_sdk_forget_passwd_vericode",
                            "sms verify result 0");
                    return ;
                }else{
                    errorCode = error;
                }
            }catch(JSONException ignored){}
        }
        AccountLog.logWarning("requireVeriCode Error: "+ result);
        if(owner.countDownTimer != null){
            // cancel alone does not run onFinish, so onFinish is called directly to end the
            // countdown now.
            owner.countDownTimer.cancel();
            owner.countDownTimer.onFinish();
        }

        if(errorCode == -10010){
            SingleToast.show(
                    owner.context,
                    ResourceUtil.getStringId(owner.context,"droi_account_sdk_user_not_exist_error")
            );
            AccountAnalytics.getInstance().onEvent(
                    owner.getActivity(),
                    "droi_account_sdk_forget_passwd_vericode",
                    "sms verify result account not exist");
            return ;
        }
        if(errorCode != 480000){
            AccountAnalytics.getInstance().onEvent(
                    owner.getActivity(),
                    "droi_account_sdk_forget_passwd_vericode",
                    "sms verify result " + errorCode);
        }else{
            AccountAnalytics.getInstance().onEvent(
                    owner.getActivity(),
                    "droi_account_sdk_forget_passwd_vericode",
                    "sms verify result unknown error");
        }


        SingleToast.show(
                owner.context,
                ResourceUtil.getStringId(owner.context, "droi_account_sdk_register_get_code_failed")
        );
    }

    @Override
    public void onCancel() {
        this.owner.sendTask = null;
    }
}
