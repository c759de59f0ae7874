/*
 * Receives the outcome of the bind submission: a result or a cancel hides the progress dialog, and
 * a result then goes on to handleBindResult.
 */
package com.ixvirex.sdk.account;

class BindPhoneVeriCodeSubmitCallback implements ActionCallback {

    final BindPhoneVeriCodeActivity activity;

    BindPhoneVeriCodeSubmitCallback(BindPhoneVeriCodeActivity activity) {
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
        this.activity.hideProgress();
        this.activity.handleBindResult(result);
    }

    @Override
    public void onCancel() {
        this.activity.hideProgress();
    }
}
