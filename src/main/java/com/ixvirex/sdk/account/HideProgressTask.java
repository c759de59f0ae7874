/*
 * A Runnable that dismisses the given progress dialog only when it exists and is showing, so a
 * null dialog or a second run has no effect.
 */
package com.ixvirex.sdk.account;

import android.app.ProgressDialog;

class HideProgressTask implements Runnable {

    /** The code screens' progress dialog (bind phone and register). */
    final ProgressDialog progressDialog;
    HideProgressTask(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }
}
