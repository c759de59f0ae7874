/*
 * Dismisses the progress dialog of ForgetPasswordFragment when it exists and is showing; otherwise
 * it does nothing, so extra runs have no effect.
 */
package com.ixvirex.sdk.account.forgetpassword;

class DismissProgressDialogTask implements Runnable {
    final ForgetPasswordFragment fragment;

    DismissProgressDialogTask(ForgetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
    }
}
