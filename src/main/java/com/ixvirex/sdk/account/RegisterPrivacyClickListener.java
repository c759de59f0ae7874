package com.ixvirex.sdk.account;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class RegisterPrivacyClickListener implements OnClickListener {

	final RegisterActivity activity;

	RegisterPrivacyClickListener(RegisterActivity registerActivity) {
		activity = registerActivity;
	}

	public void onClick(View v) {
		AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_register", "click to privacy page");
		// Started without a request code, so the privacy page returns no result here.
		activity.startActivity(new Intent(activity, PrivacyPolicy.class));
	}
}
