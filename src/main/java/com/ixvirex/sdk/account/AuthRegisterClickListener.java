/*
 * Handles the register button. It hides the soft keyboard, logs an analytics click, then opens
 * RegisterActivity for a result with request code 10002, the same code the anonymous-register
 * listener uses.
 */
package com.ixvirex.sdk.account;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.ixvirex.sdk.account.AccountAnalytics;
import com.ixvirex.sdk.account.util.AccountUtils;

class AuthRegisterClickListener implements OnClickListener {
	
	final AuthActivity activity;
	
	AuthRegisterClickListener(AuthActivity authActivity) {
		activity = authActivity;
	}

	public void onClick(View v) {
		AccountUtils.hideSoftInput(activity.getApplicationContext(), v);
		AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_login", "click register btn");
		Intent intent = new Intent(activity, RegisterActivity.class);
		activity.startActivityForResult(intent, 10002);
	}
}
