package com.ixvirex.sdk.account;

import android.content.Context;

/**
 * PLACEHOLDER so the account package compiles on its own branch: the analytics branch writes the
 * real class, which replaces this one when the branches are merged.
 */
public class AccountAnalytics {
    private static final AccountAnalytics instance = new AccountAnalytics();

    public static AccountAnalytics getInstance() {
        return instance;
    }

    public void initToken(Context context) {
    }

    public void onEvent(Context context, String eventId, String label) {
    }

    public void onEventWithValue(Context context, String eventId, String label, String value) {
    }
}
