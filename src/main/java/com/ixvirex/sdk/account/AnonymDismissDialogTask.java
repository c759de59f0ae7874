/*
 * Runnable that dismisses the anonymous screen's progress dialog, and does nothing when the dialog
 * is null or already hidden.
 */
package com.ixvirex.sdk.account;

class AnonymDismissDialogTask implements Runnable {

	final AnonymActivity activity;

	AnonymDismissDialogTask(AnonymActivity authActivity) {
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
