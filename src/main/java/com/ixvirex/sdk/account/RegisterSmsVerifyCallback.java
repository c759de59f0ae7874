package com.ixvirex.sdk.account;

import android.content.Intent;

import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.account.util.SingleToast;

import org.json.JSONObject;

/** The reply to the registration SMS request: on success the code page opens. */
class RegisterSmsVerifyCallback implements ActionCallback {

	final RegisterActivity activity;

	final String accountName;

	RegisterSmsVerifyCallback(RegisterActivity registerActivity, String account) {
		activity = registerActivity;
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
		// Cleared first, because this request is over whatever the outcome.
		activity.registerTask = null;
		// Stays 480000 when the reply cannot be read, so the failure is still logged, for example
		// as "sms verify result 480000", and the toast is shown.
		int code = 480000;
		try {
			JSONObject object = new JSONObject(result);
			code = object.getInt("result");
			if (code == 0) {
				AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_register", "sms verify result 0");
				activity.randCodeToken = object.getString("token");
				Intent intent = new Intent(activity, RegisterVeriCodeActivity.class);
				intent.putExtra("account_name", accountName);
				intent.putExtra("verify_code", activity.randCodeToken);
				// 10002 is the request code that RegisterActivity.onActivityResult passes on.
				activity.startActivityForResult(intent, 10002);
				return;
			}
		} catch (Exception e) {
			AccountLog.logWarning("requireVeriCode Error: " + result);
		}
		AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_register", "sms verify result " + code);
		// -10011 puts the user-exists error on the username field; every other code shows the
		// general toast.
		if (code == -10011) {
			activity.usernameEdit.requestFocus();
			activity.usernameEdit.setError(activity.getString(ResourceUtil.getStringId(activity.getApplicationContext(), "droi_account_sdk_register_user_exist_error")));
			return;
		}
		SingleToast.show(activity.getApplicationContext(), ResourceUtil.getStringId(activity.getApplicationContext(), "droi_account_sdk_register_get_code_failed"));
	}

	@Override
	public void onCancel() {
		// A cancelled request only clears the reference; no message is shown.
		activity.registerTask = null;
	}
}
