/*
 * Shows the verification fragment's progress dialog when showProgress posts it to the UI thread;
 * it does nothing if the dialog is missing or already visible.
 */
package com.ixvirex.sdk.account.forgetpassword;

class ForgetPasswordVeriCodeShowProgressRunnable implements Runnable {
    final ForgetPasswordVeriCodeFragment fragment;

    ForgetPasswordVeriCodeShowProgressRunnable(ForgetPasswordVeriCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.progressDialog != null && !fragment.progressDialog.isShowing()) {
            fragment.progressDialog.show();
        }
    }
}
