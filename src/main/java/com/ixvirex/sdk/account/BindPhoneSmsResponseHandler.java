/*
 * Handles the server reply to a bind-phone SMS request. A reply with "result" 0 stores its token
 * on the activity and opens BindPhoneVeriCodeActivity for a result. Code -10011 puts the
 * multi-bind error on the phone field. Every other reply is logged, reported to analytics and
 * shown as a toast. Both onResult and onCancel clear the activity's sendSmsTask.
 */
package com.ixvirex.sdk.account;

import android.content.Intent;
import android.text.TextUtils;

import com.ixvirex.sdk.account.AccountAnalytics;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.account.util.SingleToast;

import org.json.JSONException;
import org.json.JSONObject;

class BindPhoneSmsResponseHandler implements ActionCallback {

	final BindPhoneActivity activity;
	
	/**
	 * Account name passed on to the verification screen as the "account_name" extra.
	 */
	final String accountName;

	BindPhoneSmsResponseHandler(BindPhoneActivity bindActivity, String account) {
		activity = bindActivity;
		accountName = account;
    }

	@Override
	public void onStart() {

	}

	@Override
	public void onComplete() {

	}

	@Override
	public void onResult(String result) {
		// Cleared before any parsing, so the reference is dropped on every outcome.
		activity.sendSmsTask = null;
		// Kept when the reply is empty or cannot be parsed, and the last else branch reports it as
		// an unknown error. For example, an empty reply leaves 480000 and sends "sms verify result
		// unknown error".
		int code = 480000;
		if (!TextUtils.isEmpty(result)) {
            try{
                JSONObject object = new JSONObject(result);
                code = object.getInt("result");
                if (code == 0) {
                    AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_bind_phone", "sms verify result 0");
                    // getString throws when "token" is missing. The catch then leaves code at 0,
                    // which goes to the server-error branch and is reported as "sms verify
                    // result0".
                    activity.randCodeToken = object.getString("token");
                    Intent intent = new Intent(activity, BindPhoneVeriCodeActivity.class);
                    intent.putExtra("account_name", accountName);
                    intent.putExtra("verify_code", activity.randCodeToken);
                    // If BindPhoneVeriCodeActivity is already in the task, the activities above it
                    // are cleared instead of a second copy being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivityForResult(intent, 10003);
                    return;
                }
            }catch (JSONException ex){

            }
		}
		// Only this code returns without the toast. The error is shown on the phone field, which
		// takes focus.
		if(code == -10011){
			//电话号码已经邦定其它账号
			activity.phoneEdit.requestFocus();
			activity.phoneEdit.setError(activity.getString(ResourceUtil.getStringId(activity.getApplicationContext(), "droi_account_sdk_phone_multibind_error")));
			AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_bind_phone", "sms verify result error account exist");
			return;
		} else if (code != 480000){//服务器返回的错误信息
			// The code is appended without a space; for example, -3 gives "sms verify result-3".
			AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_bind_phone", "sms verify result" + code);
		} else {
			AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_bind_phone", "sms verify result unknown error");
		} 
		AccountLog.logWarning("requireVeriCode Error: " + result);
		// Every path except success and -10011 ends in this toast.
		SingleToast.show(activity.getApplicationContext(),ResourceUtil.getStringId(activity.getApplicationContext(), "droi_account_sdk_register_get_code_failed"));
    }

	/**
	 * Only drops the task reference; no message is shown.
	 */
	@Override
	public void onCancel() {
		activity.sendSmsTask = null;
	}
}
