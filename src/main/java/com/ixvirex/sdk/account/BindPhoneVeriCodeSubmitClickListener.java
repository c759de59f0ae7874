/*
 * On a tap of submit, hides the soft keyboard if an input method is active, then calls the
 * activity's submit.
 */
package com.ixvirex.sdk.account;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;

class BindPhoneVeriCodeSubmitClickListener implements OnClickListener {

    final BindPhoneVeriCodeActivity activity;

    BindPhoneVeriCodeSubmitClickListener(BindPhoneVeriCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The tapped view's application window token identifies the window whose keyboard is
        // hidden.
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
        activity.submit();
    }
}
