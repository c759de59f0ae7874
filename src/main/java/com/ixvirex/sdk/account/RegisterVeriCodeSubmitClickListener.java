package com.ixvirex.sdk.account;

import android.view.View;
import android.view.View.OnClickListener;

import com.ixvirex.sdk.account.util.AccountUtils;

/** On the register button: hides the keyboard and registers. */
class RegisterVeriCodeSubmitClickListener implements OnClickListener {
    final RegisterVeriCodeActivity activity;

    RegisterVeriCodeSubmitClickListener(RegisterVeriCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The keyboard is closed through the clicked view's window before registration starts.
        AccountUtils.hideSoftInput(activity.getApplicationContext(), view);
        activity.onRegisterClicked();
    }
}
