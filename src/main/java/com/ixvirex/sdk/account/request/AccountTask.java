package com.ixvirex.sdk.account.request;

import android.os.AsyncTask;

import com.ixvirex.sdk.account.ActionCallback;
import com.ixvirex.sdk.account.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the account server: posts its JSON body to a path of HttpUtil.accountServer
 * off the main thread and hands the reply to its callback on the main thread.
 */
public abstract class AccountTask extends AsyncTask<Void, Void, String> {
    private final String path;
    private final ActionCallback callback;
    private final JSONObject body = new JSONObject();

    AccountTask(String path, ActionCallback callback) {
        this.path = path;
        this.callback = callback;
    }

    /** Adds a field to the body; a null value is left out. */
    final void put(String name, Object value) {
        try {
            body.put(name, value);
        } catch (JSONException e) {
            // Rethrown unchecked so subclass constructors need not declare JSONException.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) callback.onStart();
    }

    @Override
    protected String doInBackground(Void... params) {
        return HttpUtil.postJson(HttpUtil.accountUrl(path), body.toString());
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            callback.onResult(result);
            // onComplete always follows onResult; after a cancel neither runs, only onCancel.
            callback.onComplete();
        }
    }

    @Override
    protected void onCancelled() {
        if (callback != null) callback.onCancel();
    }
}
