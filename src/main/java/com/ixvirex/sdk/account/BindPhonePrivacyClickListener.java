/*
 * Opens PrivacyPolicy from the bind-phone screen after logging an analytics click. It uses
 * startActivity, so no result comes back.
 */
package com.ixvirex.sdk.account;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.ixvirex.sdk.account.AccountAnalytics;

class BindPhonePrivacyClickListener implements OnClickListener {
	
	final BindPhoneActivity activity;
	
	BindPhonePrivacyClickListener(BindPhoneActivity bindActivity) {
		activity = bindActivity;
	}

	public void onClick(View v) {
		AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_bind_phone", "click to privacy page");
		Intent intent = new Intent();
		intent.setClass(activity, PrivacyPolicy.class);
		activity.startActivity(intent);
	}
}
