package com.ixvirex.sdk.account.forgetpassword;

/**
 * Shows the dialog only if not already showing, so repeated calls do not stack.
 */
class ShowProgressRunnable2 implements Runnable {
    final ForgetPasswordVeriCodeFragment fragment;

    ShowProgressRunnable2(ForgetPasswordVeriCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.progressDialog != null && !fragment.progressDialog.isShowing()) {
            fragment.progressDialog.show();
        }
    }
}
