/*
 * Logs an analytics event each time the password field gains focus. Losing focus records nothing,
 * and each new focus gain sends another event.
 */
package com.ixvirex.sdk.account;

import android.view.View;
import android.view.View.OnFocusChangeListener;

import com.ixvirex.sdk.account.AccountAnalytics;

class AuthPasswordFocusListener implements OnFocusChangeListener {
	
	final AuthActivity activity;
	
	AuthPasswordFocusListener(AuthActivity authActivity) {
		activity = authActivity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_login", "password input focus");
		}
	}
}
