package com.ixvirex.sdk.core.priv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags telling the SDK to drop its binding to the core service of another app, kept in the app's
 * shared preferences so that they outlive the process that received the change.
 */
public class UnbindFlags {
    private static final UnbindFlags instance = new UnbindFlags();

    public static UnbindFlags getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        // The preferences are looked up on each call, so the context is only needed once a flag is
        // used.
        return CorePriv.getContext().getSharedPreferences("unbind_flags", Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        // This is true for any written key, whether its stored value is true or false.
        return preferences().contains(key);
    }

    public void set(String key, boolean value) {
        // commit blocks until the flag is on disk.
        preferences().edit().putBoolean(key, value).commit();
    }
}
