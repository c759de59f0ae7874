/*
 * Runnable that dismisses the login screen's progress dialog when the dialog exists and is
 * showing, and otherwise does nothing.
 */
package com.ixvirex.sdk.account;

class AuthDismissDialogTask implements Runnable {

	final AuthActivity activity;

	AuthDismissDialogTask(AuthActivity authActivity) {
		this.activity = authActivity;
	}

	@Override
	public void run() {
		if (activity.progressDialog != null
				&& activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
	}
}
