/*
 * Sends the Enter key on a registration view to the activity's next step. It acts once, when the
 * key is released, and consumes both the down and up events.
 */
package com.ixvirex.sdk.account;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

class RegisterEnterKeyListener implements OnKeyListener {

	final RegisterActivity activity;

	RegisterEnterKeyListener(RegisterActivity registerActivity) {
		activity = registerActivity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				activity.onNextClicked(v);
			}
			return true;
		}
		return false;
	}
}
