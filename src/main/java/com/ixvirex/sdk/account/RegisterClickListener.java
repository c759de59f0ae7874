package com.ixvirex.sdk.account;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Forwards clicks on the next button to RegisterActivity.onNextClicked.
 */
class RegisterClickListener implements OnClickListener {

	final RegisterActivity activity;

	RegisterClickListener(RegisterActivity registerActivity) {
		activity = registerActivity;
	}

	public void onClick(View v) {
		activity.onNextClicked(v);
	}
}
