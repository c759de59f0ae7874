package com.ixvirex.sdk.core.priv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named settings store ("config", "global_config", "dev_config") kept in the app's shared
 * preferences.
 */
public class PersistSettings {
    private final SharedPreferences preferences;

    private PersistSettings(String name) {
        // CorePriv's context must be set before the first instance is made. Android returns one
        // shared SharedPreferences object per name, so separate instances with the same name see
        // each other's writes.
        preferences = CorePriv.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PersistSettings instance(String name) {
        return new PersistSettings(name);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void setLong(String key, long value) {
        // commit writes to disk before returning, so it blocks the calling thread. Its success
        // result is dropped.
        preferences.edit().putLong(key, value).commit();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
