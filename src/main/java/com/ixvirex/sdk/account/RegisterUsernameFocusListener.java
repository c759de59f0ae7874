package com.ixvirex.sdk.account;

import android.view.View;
import android.view.View.OnFocusChangeListener;

/**
 * Logs an analytics event each time the username field gains focus; losing focus logs nothing.
 */
class RegisterUsernameFocusListener implements OnFocusChangeListener {

	final RegisterActivity activity;

	RegisterUsernameFocusListener(RegisterActivity registerActivity) {
		activity = registerActivity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_register", "username input focus");
		}
	}
}
