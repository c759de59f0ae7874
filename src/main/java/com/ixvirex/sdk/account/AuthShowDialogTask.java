/*
 * Runnable that shows the login screen's progress dialog only when the dialog exists and is not
 * already on screen.
 */
package com.ixvirex.sdk.account;

class AuthShowDialogTask implements Runnable {

	final AuthActivity activity;

	AuthShowDialogTask(AuthActivity authActivity) {
		this.activity = authActivity;
	}

	@Override
	public void run() {
		if (activity.progressDialog != null
				&& !activity.progressDialog.isShowing()) {
			activity.progressDialog.show();
		}
	}
}
