package com.ixvirex.sdk.account;

import android.view.View;
import android.view.View.OnFocusChangeListener;

import com.ixvirex.sdk.account.AccountAnalytics;

class BindPhoneUsernameFocusListener implements OnFocusChangeListener {
	
	final BindPhoneActivity activity;
	
	BindPhoneUsernameFocusListener(BindPhoneActivity bindActivity) {
		activity = bindActivity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			AccountAnalytics.getInstance().onEvent(activity.getApplicationContext(), "droi_account_sdk_bind_phone", "username input focus");
		}
	}
}
