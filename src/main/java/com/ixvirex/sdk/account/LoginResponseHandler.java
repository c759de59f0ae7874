/*
 * Handles the reply to a password login on the login screen. Progress is hidden first. A "result"
 * of 0 is passed to the callback along with a new DroiError. Known error codes are shown on the
 * username or password field, or as a toast naming the bound account. Every other reply, including
 * empty or unparseable text, is logged, reported to analytics and shown as a login-failure toast.
 */
package com.ixvirex.sdk.account;

import android.text.TextUtils;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.account.AccountAnalytics;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.AccountUtils;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.account.util.SingleToast;

import org.json.JSONObject;

class LoginResponseHandler implements ActionCallback {

	final AuthActivity activity;

	/**
	 * Receives only replies with "result" 0; failures are handled here in the UI and never reach
	 * it.
	 */
	final DroiCallback callback;

	LoginResponseHandler(AuthActivity authActivity,DroiCallback loginCallback) {
		activity = authActivity;
		callback = loginCallback;
    }

	@Override
	public void onStart() {

	}

	@Override
	public void onComplete() {

	}

	@Override
	public void onResult(String result) {
		// Hidden before parsing, so the dialog closes on every outcome.
		activity.hideProgress();
		if (!TextUtils.isEmpty(result)) {
            try{
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("result");
                if(code == 0){
                    // Passed to the callback with the reply text unchanged; the analytics event is
                    // sent after the callback returns.
                    DroiError droiError = new DroiError();
                    callback.result(result,droiError);
                    AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_login", "login result 0");
                    return;
                }
                // Logged for every nonzero code, before the specific branches run.
                AccountLog.logWarning("Login Failed: " + result);
                // The user-not-exist message goes on the username field, which takes focus, and no
                // toast is shown.
                if(code == -10010){//账号不存在
                    activity.usernameEdit.requestFocus();
                    activity.usernameEdit.setError(activity.getString(ResourceUtil.getStringId(activity.getApplicationContext(), "droi_account_sdk_user_not_exist_error")));
                    AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_login", "login result error account not ewist");
                    return;
                }else if(code == -10052){
                    //密码不正确
                    activity.passwordEdit.requestFocus();
                    // The password error goes on the password field, and the method returns before
                    // the generic toast.
                    activity.passwordEdit.setError(activity.getString(ResourceUtil.getStringId(activity.getApplicationContext(), "droi_account_sdk_passwd_error")));
                    AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_login", "login result error invalid password");
                    return;
                }else if(code == 1){
                    //匿名账号已绑定手机号
                    activity.usernameEdit.requestFocus();
                    // A missing "username" becomes an empty string.
                    String username = jsonObject.has("username")?jsonObject.getString("username"):"";
                    // With an empty name this branch does not return. Control leaves the try block
                    // and reaches the generic failure below, which logs the reply a second time.
                    if(!TextUtils.isEmpty(username)){
                        AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_login", "login result anonym account already bind phone");
                        String msg = activity.getString(ResourceUtil.getStringId(activity.getApplicationContext(), "droi_account_sdk_anonym_bind_phone"));
                        // The localized message holds a format placeholder, which is filled with
                        // the name as returned by AccountUtils.formatAccountName.
                        msg = String.format(msg,AccountUtils.formatAccountName(username));
                        SingleToast.show(activity.getApplicationContext(), msg);
                        return;
                    }
                }else{
                    // Any other nonzero code, for example -3, is shown as a toast and reported as
                    // "login result -3".
                    SingleToast.show(activity.getApplicationContext(),ResourceUtil.getStringId(activity.getApplicationContext(), "droi_account_sdk_login_fail_error"));
                    AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_login", "login result " + code);
                    return;
                }
            }catch (Exception e){

            }
		}
		// Reached for an empty reply, a parse error, a missing "result" key, or code 1 without a
		// username.
		AccountLog.logWarning("Login Failed: " + result);
		SingleToast.show(activity.getApplicationContext(),ResourceUtil.getStringId(activity.getApplicationContext(), "droi_account_sdk_login_fail_error"));
		AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_login", "login result unknown error");
    }

	@Override
	public void onCancel() {
		// Cancelling only hides progress; the callback is not called.
		activity.hideProgress();
	}
}
