/*
 * Key listener that treats Enter in a login field as submit. It hides the soft keyboard and starts
 * login with the activity's current auth flow.
 */
package com.ixvirex.sdk.account;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;

class AuthEnterKeyListener implements OnKeyListener {

	final AuthActivity activity;

	AuthEnterKeyListener(AuthActivity authActivity) {
		activity = authActivity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(
						v.getApplicationWindowToken(), 0);
			}
			// Both the down and the up event of Enter are consumed, but login runs only on key up,
			// so one press submits once.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				activity.login(activity.authFlow);
			}
			return true;
		}
		return false;
	}
}
