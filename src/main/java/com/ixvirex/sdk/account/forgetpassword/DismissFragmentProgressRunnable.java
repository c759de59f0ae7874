/*
 * Runs on the UI thread via ForgetPasswordInputFragment.hideProgress and dismisses the fragment's
 * progress dialog, doing nothing when it is null or already hidden.
 */
package com.ixvirex.sdk.account.forgetpassword;

class DismissFragmentProgressRunnable implements Runnable {
    final ForgetPasswordInputFragment fragment;

    DismissFragmentProgressRunnable(ForgetPasswordInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
    }
}
