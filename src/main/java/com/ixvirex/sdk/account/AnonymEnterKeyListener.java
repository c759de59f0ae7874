/*
 * Hides the soft keyboard when Enter reaches an AnonymActivity view and consumes that key; any
 * other key passes through unhandled.
 */
package com.ixvirex.sdk.account;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;

class AnonymEnterKeyListener implements OnKeyListener {

    final AnonymActivity activity;

    AnonymEnterKeyListener(AnonymActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // The key action is not checked, so both the down and up events of Enter match.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
            return true;
        }
        return false;
    }
}
