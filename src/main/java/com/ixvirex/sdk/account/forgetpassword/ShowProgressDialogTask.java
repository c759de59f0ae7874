/*
 * Shows the progress dialog of ForgetPasswordFragment when it exists and is not already showing; a
 * second run while it is up does nothing.
 */
package com.ixvirex.sdk.account.forgetpassword;

class ShowProgressDialogTask implements Runnable {
    final ForgetPasswordFragment fragment;

    ShowProgressDialogTask(ForgetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.progressDialog != null && !fragment.progressDialog.isShowing()) {
            fragment.progressDialog.show();
        }
    }
}
