/*
 * Handles the anonymous-register button on the login screen. It hides the soft keyboard, logs an
 * analytics click, then opens AnonymActivity and expects a result back.
 */
package com.ixvirex.sdk.account;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.ixvirex.sdk.account.AccountAnalytics;
import com.ixvirex.sdk.account.util.AccountUtils;

class AuthAnonymRegisterClickListener implements OnClickListener {
	
	final AuthActivity activity;
	
	AuthAnonymRegisterClickListener(AuthActivity authActivity) {
		activity = authActivity;
	}

	public void onClick(View v) {
		AccountUtils.hideSoftInput(activity.getApplicationContext(), v);
		AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_login", "click anonym register btn");
		Intent intent = new Intent(activity, AnonymActivity.class);
		// Request code 10002 is also used by AuthRegisterClickListener, so a result under this
		// code can come from either screen.
		activity.startActivityForResult(intent, 10002);
	}
}
