/*
 * Runnable that shows the anonymous screen's progress dialog, and skips it when the dialog is null
 * or already visible.
 */
package com.ixvirex.sdk.account;

class AnonymShowDialogTask implements Runnable {

	final AnonymActivity activity;

	AnonymShowDialogTask(AnonymActivity authActivity) {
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
