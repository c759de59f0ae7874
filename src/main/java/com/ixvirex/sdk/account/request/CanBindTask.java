package com.ixvirex.sdk.account.request;

import android.content.Context;

import com.ixvirex.sdk.account.ActionCallback;

/** Asks whether an account may be bound to a phone number. */
public class CanBindTask extends AccountTask {
    public CanBindTask(Context context, String username, ActionCallback callback) {
        super("/account/canbind", callback);
        put("username", username);
        // Unlike the other requests, no appid is sent; the package comes from the context.
        put("package", context.getPackageName());
    }
}
