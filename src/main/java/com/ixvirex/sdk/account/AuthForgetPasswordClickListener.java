/*
 * Handles the forget-password button. It hides the soft keyboard, logs an analytics click, then
 * opens ForgetPasswordActivity for a result under request code 10004.
 */
package com.ixvirex.sdk.account;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.ixvirex.sdk.account.AccountAnalytics;
import com.ixvirex.sdk.account.util.AccountUtils;

class AuthForgetPasswordClickListener implements OnClickListener {

	final AuthActivity activity;

	AuthForgetPasswordClickListener(AuthActivity authActivity) {
		activity = authActivity;
	}

	@Override
	public void onClick(View v) {
		AccountUtils.hideSoftInput(activity.getApplicationContext(), v);
		AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_login", "click forget passwd btn");
		Intent intent = new Intent(activity, ForgetPasswordActivity.class);
		// The result comes back to the login activity's onActivityResult under 10004.
		activity.startActivityForResult(intent, 10004);
	}
}
