/*
 * Submit button handler. It hides the soft keyboard, then starts login with the activity's current
 * auth flow, the same call that the Enter key listener makes.
 */
package com.ixvirex.sdk.account;

import android.view.View;
import android.view.View.OnClickListener;

import com.ixvirex.sdk.account.util.AccountUtils;

class AuthSubmitClickListener implements OnClickListener {

	final AuthActivity activity;

	AuthSubmitClickListener(AuthActivity authActivity) {
		activity = authActivity;
	}

	public void onClick(View v) {
		AccountUtils.hideSoftInput(activity.getApplicationContext(), v);
        activity.login(activity.authFlow);
    }
}
