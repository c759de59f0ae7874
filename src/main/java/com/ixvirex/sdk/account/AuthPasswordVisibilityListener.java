/*
 * Switches the password field between plain text and masked input as a checkbox changes state.
 */
package com.ixvirex.sdk.account;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

class AuthPasswordVisibilityListener implements OnCheckedChangeListener {

	final AuthActivity activity;

	AuthPasswordVisibilityListener(AuthActivity authActivity) {
		activity = authActivity;
	}

	public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
		// Does nothing when the activity has no password field set.
		if (activity.passwordEdit != null) {
			if (isChecked) {
				activity.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				activity.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			// After the transformation changes, the cursor is put after the last character so that
			// typing continues at the end.
			activity.passwordEdit.setSelection(activity.passwordEdit.length());
		}
	}
}
