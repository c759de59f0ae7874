package com.ixvirex.sdk.account;

/** The registration's reply: progress is hidden and the activity handles it. */
class VeriCodeCallback implements ActionCallback {
    final RegisterVeriCodeActivity activity;

    VeriCodeCallback(RegisterVeriCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onResult(String result) {
        activity.disableResendButton();
        activity.handleRegisterResult(result);
    }

    @Override
    public void onCancel() {
        activity.disableResendButton();
    }
}
