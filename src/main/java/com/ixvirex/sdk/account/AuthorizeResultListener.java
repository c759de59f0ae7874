package com.ixvirex.sdk.account;

import android.app.Activity;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.account.util.AccountUtils;

/** A background login's reply: the account is stored with its password, then the manager handles it. */
class AuthorizeResultListener implements ActionCallback {
    final AccountManagerImpl manager;
    final DroiCallback<String> callback;
    final String password;
    final Activity activity;

    AuthorizeResultListener(AccountManagerImpl manager, DroiCallback<String> callback, String password, Activity activity) {
        this.manager = manager;
        this.callback = callback;
        this.password = password;
        this.activity = activity;
    }

    /**
     * Start, complete and cancel are ignored. Only a result triggers work.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onResult(String result) {
        // The save comes before handleLoginResult, so the stored account exists by the time the
        // login result is handled.
        AccountUtils.saveAccount(manager.context, result, password);
        manager.handleLoginResult(activity, result, callback);
    }

    @Override
    public void onCancel() {
    }
}
