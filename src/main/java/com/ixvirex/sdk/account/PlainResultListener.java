package com.ixvirex.sdk.account;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;

/** Hands a request's reply to the app's callback as it is. */
class PlainResultListener implements ActionCallback {
    final AccountManagerImpl manager;
    final DroiCallback<String> callback;

    PlainResultListener(AccountManagerImpl manager, DroiCallback<String> callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onResult(String result) {
        // Every reply goes out with a DroiError built with no arguments, whatever the reply
        // contains.
        if (callback != null) callback.result(result, new DroiError());
    }

    @Override
    public void onCancel() {
        // A cancelled request still reaches the callback, with an empty string and code 480001.
        if (callback != null) callback.result("", new DroiError(480001, "Request cancelled"));
    }
}
