/*
 * Handles the server reply to a password reset started by
 * SendVeriCodeFragment.submitResetPassword. onResult first hides the progress dialog, then reads
 * the integer "result" from the JSON body. A result of 0 saves the new password, notifies the
 * authorize response and finishes the activity. -10081 shows a verification-code error, and any
 * other code shows a general failure and records the code in analytics. Empty text, malformed JSON
 * or a missing "result" key fall through to the unknown-error path. onCancel clears the fragment's
 * resetTask.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.text.TextUtils;

import com.ixvirex.sdk.account.AccountAnalytics;
import com.ixvirex.sdk.account.ActionCallback;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.AccountUtils;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.account.util.SingleToast;

import org.json.JSONException;
import org.json.JSONObject;

class SendVeriCodeResetPasswordCallback implements ActionCallback {
    final SendVeriCodeFragment owner;
    /**
     * The password the user submitted, kept so it can be stored after a 0 result.
     */
    final String newPassword;

    SendVeriCodeResetPasswordCallback(SendVeriCodeFragment owner, String newPassword){
        this.owner = owner;
        this.newPassword = newPassword;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onResult(String result) {
        // Hidden before any branch, so every outcome removes the dialog, including unparsable
        // text.
        this.owner.hideProgress();
        if(!TextUtils.isEmpty(result)){
            try {
                JSONObject jsonObject= new JSONObject(result);
                // getInt throws JSONException when the key is missing or not a number. That lands
                // in the catch and then in the unknown-error path.
                int error = jsonObject.getInt("result");
                if(error == 0){
                    AccountAnalytics.getInstance().onEvent(
                            owner.getActivity(),
                            "droi_account_sdk_forget_passwd_vericode",
                            "update passwd result 0");

                    SingleToast.show(
                            owner.context,
                            ResourceUtil.getStringId(owner.context, "droi_account_sdk_reset_password_success")
                    );
                    AccountUtils.saveAccountPassword(this.owner.context, newPassword);
                    // Notifies only when a response object was passed in. finish then closes the
                    // whole activity, not only this page.
                    if(owner.authorizeResponse != null){
                        owner.authorizeResponse.notifyResult(true, "reset password success");
                    }
                    this.owner.getActivity().finish();
                    return ;
                }else if (error == -10081){
                    //validate code error
                    AccountLog.logWarning("ResetPassword failed: "+ result);
                    SingleToast.show(
                            owner.context,
                            ResourceUtil.getStringId(owner.context, "droi_account_sdk_register_vericode_error")
                    );
                    AccountAnalytics.getInstance().onEvent(
                            owner.getActivity(),
                            "droi_account_sdk_forget_passwd_vericode",
                            "update passwd result password randcode error");
                    return ;
                }else{
                    // For any other code, shows the general failure toast, and analytics records
                    // the code, for example "update passwd result -5".
                    AccountLog.logWarning("ResetPassword failed: "+ result);
                    SingleToast.show(
                            owner.context,
                            ResourceUtil.getStringId(owner.context, "droi_account_sdk_reset_password_failed")
                    );
                    AccountAnalytics.getInstance().onEvent(
                            owner.getActivity(),
                            "droi_account_sdk_forget_passwd_vericode",
                            "update passwd result " + error);
                    return ;
                }
            }catch (JSONException e){
                //unknow error
            }
        }
        // Reached only when the result is empty or the JSON could not be read, because every
        // parsed code returns above.
        AccountAnalytics.getInstance().onEvent(
                owner.getActivity(),
                "droi_account_sdk_forget_passwd_vericode",
                "update passwd result unknown error");
        AccountLog.logWarning("ResetPassword failed: "+ result);
        SingleToast.show(
                owner.context,
                ResourceUtil.getStringId(owner.context, "droi_account_sdk_reset_password_failed")
        );
    }

    @Override
    public void onCancel() {
        // Cleared so the next submit starts with no task held. onResult leaves this field as it
        // is.
        this.owner.resetTask = null;
    }
}
