/*
 * Shows toasts through one lazily created shared instance, so a new message replaces the text of
 * the visible toast instead of stacking. Each request is posted to a main-thread handler, where
 * ToastShower updates the shared Toast and schedules ToastHider.
 */
package com.ixvirex.sdk.account.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class SingleToast {

    Handler handler;
    Toast toast;
    Runnable hideRunnable = new ToastHider(this);
    private static SingleToast instance = null;

    private SingleToast() {
        // Bound to the main looper so toast work runs on the UI thread whatever thread calls show.
        handler = new Handler(Looper.getMainLooper());
    }

    private void showInternal(final Context context, final String text, int duration) {
        handler.post(new ToastShower(this, text, context, duration));
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized void show(Context context, String text, int duration) {
        if (context == null)
            return;
        if (instance == null) {
            instance = new SingleToast();
        }
        instance.showInternal(context, text, duration);
    }

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        // A zero or negative id is treated as absent and nothing is shown.
        if (context == null || resId <= 0)
            return;
        String text = context.getString(resId);
        show(context, text, duration);
    }

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }
}
