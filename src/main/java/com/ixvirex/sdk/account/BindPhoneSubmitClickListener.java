package com.ixvirex.sdk.account;

import android.view.View;
import android.view.View.OnClickListener;

class BindPhoneSubmitClickListener implements OnClickListener {

	final BindPhoneActivity activity;

	BindPhoneSubmitClickListener(BindPhoneActivity bindActivity) {
		activity = bindActivity;
	}

	/**
	 * Requests an SMS verification code for the entered phone number.
	 */
	public void onClick(View v) {
		activity.requestVeriCode(v);
	}
}
