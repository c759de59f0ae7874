/*
 * Shows text in the one shared toast on the main thread.
 */
package com.ixvirex.sdk.account.util;

import android.content.Context;
import android.widget.Toast;

class ToastShower implements Runnable {

    final Context context;
    final int duration;
    final SingleToast helper;
    final String text;

    ToastShower(SingleToast singletoast, String text, Context context, int duration) {
        helper = singletoast;
        this.text = text;
        this.context = context;
        this.duration = duration;
    }

    @Override
    public void run() {
        // Drops the pending hide so an earlier message's timer cannot close this one early.
        helper.handler.removeCallbacks(helper.hideRunnable);
        if (helper.toast != null) {
            helper.toast.setText(text);
        } else {
            // duration counts only when the toast is first made; later calls keep it.
            helper.toast = Toast.makeText(context, text, duration);
        }
        helper.toast.show();
        helper.handler.postDelayed(helper.hideRunnable, 1000L);
    }
}
