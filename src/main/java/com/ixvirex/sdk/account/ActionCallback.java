package com.ixvirex.sdk.account;

/**
 * What a request task reports to: onStart before the request, onResult with the server's reply
 * (or HttpUtil's failure JSON) on the main thread, then onComplete; onCancel when it is cancelled.
 */
public interface ActionCallback {
    void onStart();

    void onComplete();

    /**
     * The result can be null or empty, and receivers must handle that; AnonymActivity treats it as
     * a failed register.
     */
    void onResult(String result);

    void onCancel();
}
