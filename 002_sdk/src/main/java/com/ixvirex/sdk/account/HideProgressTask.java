package com.ixvirex.sdk.account;

class HideProgressTask implements Runnable {

    final BindPhoneVeriCodeActivity activity;
    HideProgressTask(BindPhoneVeriCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only a dialog that exists and is showing is dismissed, so repeated runs do nothing.
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
    }
}
