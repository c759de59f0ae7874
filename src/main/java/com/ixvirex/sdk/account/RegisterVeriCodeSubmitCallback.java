package com.ixvirex.sdk.account;

/** The registration's reply: progress is hidden and the activity handles it. */
class RegisterVeriCodeSubmitCallback implements ActionCallback {
    final RegisterVeriCodeActivity activity;

    RegisterVeriCodeSubmitCallback(RegisterVeriCodeActivity activity) {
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
        // Progress is hidden on both the result path and the cancel path, before the reply is
        // handled.
        activity.hideProgress();
        activity.handleRegisterResult(result);
    }

    @Override
    public void onCancel() {
        activity.hideProgress();
    }
}
