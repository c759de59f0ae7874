/*
 * Key listener for the bind-phone form that treats Enter as submit. It hides the soft keyboard and
 * asks the activity to request a verification code.
 */
package com.ixvirex.sdk.account;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;

class BindPhoneKeyListener implements OnKeyListener {

	final BindPhoneActivity activity;

	BindPhoneKeyListener(BindPhoneActivity bindActivity) {
		activity = bindActivity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			// Enter consumes both key down and key up, but the code is requested only on key up,
			// so one press sends one request.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				activity.requestVeriCode(v);
			}
			return true;
		}
		return false;
	}
}
