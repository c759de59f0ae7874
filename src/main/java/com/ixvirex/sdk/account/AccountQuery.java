package com.ixvirex.sdk.account;

import android.os.Handler;
import android.os.Looper;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.account.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A form posted to the account server on the manager's executor; the reply goes to the app's
 * callback on the main thread, with the reply's result code as the error.
 */
abstract class AccountQuery implements Runnable {
    /**
     * The query holds its own form, so each instance builds and posts one request; the app id is
     * put in every form when it is built.
     */
    final AccountManagerImpl manager;
    final DroiCallback<String> callback;
    final String path;
    final Map<String, String> form = new HashMap<String, String>();

    AccountQuery(AccountManagerImpl manager, String path, DroiCallback<String> callback) {
        this.manager = manager;
        this.path = path;
        this.callback = callback;
        form.put("appid", manager.appId);
    }

    @Override
    public void run() {
        final String reply = HttpUtil.postForm(HttpUtil.accountUrl(path), form);
        // An empty DroiError means success, and it stays that way only when the reply's result
        // field is 0.
        DroiError error = new DroiError();
        try {
            int code = new JSONObject(reply).getInt("result");
            if (code != 0) error = new DroiError(code, reply);
        } catch (Exception e) {
            // A null reply, a reply that isn't JSON, or one with no integer result field all
            // become error 480000 carrying the raw reply.
            error = new DroiError(480000, "Illegal reply: " + reply);
        }
        final DroiError result = error;
        // The callback always runs on the main thread, though run() is on the executor. A null
        // callback drops the reply.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (callback != null) callback.result(reply, result);
            }
        });
    }
}
