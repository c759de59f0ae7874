/*
 * Runs on the UI thread via ForgetPasswordInputFragment.showProgress and shows the progress dialog
 * unless it is null or already showing, so repeated posts show it once.
 */
package com.ixvirex.sdk.account.forgetpassword;

class ShowFragmentProgressRunnable implements Runnable {
    final ForgetPasswordInputFragment fragment;

    ShowFragmentProgressRunnable(ForgetPasswordInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.progressDialog != null && !fragment.progressDialog.isShowing()) {
            fragment.progressDialog.show();
        }
    }
}
