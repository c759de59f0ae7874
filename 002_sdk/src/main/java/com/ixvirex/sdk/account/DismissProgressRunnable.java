package com.ixvirex.sdk.account;

class DismissProgressRunnable implements Runnable {
    final RegisterVeriCodeActivity activity;

    DismissProgressRunnable(RegisterVeriCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
