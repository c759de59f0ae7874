package com.ixvirex.sdk.account;

class ShowProgressTask implements Runnable {

    final BindPhoneVeriCodeActivity activity;
    ShowProgressTask(BindPhoneVeriCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Nothing happens if the dialog is absent or already showing, so posting this task twice
        // is harmless.
        if (this.activity.progressDialog != null && !this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.show();
        }
    }
}
