/*
 * Closes the verification fragment's progress dialog when hideProgress posts it to the UI thread;
 * the null and showing checks make early or repeated calls do nothing.
 */
package com.ixvirex.sdk.account.forgetpassword;

class ForgetPasswordVeriCodeDismissProgressRunnable implements Runnable {
    final ForgetPasswordVeriCodeFragment fragment;

    ForgetPasswordVeriCodeDismissProgressRunnable(ForgetPasswordVeriCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
    }
}
