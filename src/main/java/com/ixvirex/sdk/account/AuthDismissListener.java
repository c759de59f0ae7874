/*
 * Passes a dialog dismissal on to the held AuthResultHandler's onAuthComplete, so closing the
 * dialog runs the same completion path as a finished request.
 */
package com.ixvirex.sdk.account;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

class AuthDismissListener implements OnDismissListener {

	final AuthResultHandler authResultHandler;

	AuthDismissListener(AuthResultHandler handler) {
		authResultHandler = handler;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		authResultHandler.onAuthComplete();
	}
}
