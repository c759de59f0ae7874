package com.ixvirex.sdk.account;

/** The new anonymous account's reply fills the screen's fields. */
class AnonymActivityCallback implements ActionCallback {
    final AnonymActivity activity;

    AnonymActivityCallback(AnonymActivity activity) {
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
        activity.hideProgress();
        activity.onRegisterResult(result);
    }

    @Override
    public void onCancel() {
        activity.hideProgress();
    }
}
