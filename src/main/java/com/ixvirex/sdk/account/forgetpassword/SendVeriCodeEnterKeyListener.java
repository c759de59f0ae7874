/*
 * Turns Enter on a view of SendVeriCodeFragment into a click on that fragment's resetButton when
 * the key is released. Both Enter events are consumed, other keys pass through, and a null button
 * is skipped.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.view.KeyEvent;
import android.view.View;

class SendVeriCodeEnterKeyListener implements View.OnKeyListener {
    final SendVeriCodeFragment fragment;

    SendVeriCodeEnterKeyListener(SendVeriCodeFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP && fragment.resetButton != null) {
                fragment.resetButton.performClick();
            }
            return true;
        }
        return false;
    }
}
