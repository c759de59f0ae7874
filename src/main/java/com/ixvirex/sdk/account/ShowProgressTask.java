/*
 * A Runnable that shows the given progress dialog only when it exists and is not already showing,
 * so repeated runs show it once.
 */
package com.ixvirex.sdk.account;

import android.app.ProgressDialog;

class ShowProgressTask implements Runnable {

    /** The code screens' progress dialog (bind phone and register). */
    final ProgressDialog progressDialog;
    ShowProgressTask(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        if (this.progressDialog != null && !this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }
}
