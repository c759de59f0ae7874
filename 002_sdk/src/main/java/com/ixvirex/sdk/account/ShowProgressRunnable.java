package com.ixvirex.sdk.account;

class ShowProgressRunnable implements Runnable {
    final RegisterVeriCodeActivity activity;

    ShowProgressRunnable(RegisterVeriCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.progressDialog != null && !activity.progressDialog.isShowing()) {
            activity.progressDialog.show();
        }
    }
}
