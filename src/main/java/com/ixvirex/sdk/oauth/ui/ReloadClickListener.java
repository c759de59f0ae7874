/*
 * Retry action for taps on the activity's root. It blanks the web view, then reloads and shows it
 * when the network is available, or else shows the no-network text messages[3].
 */
package com.ixvirex.sdk.oauth.ui;

import android.view.View;

import com.ixvirex.sdk.account.util.SingleToast;
import com.ixvirex.sdk.account.util.AccountUtils;

class ReloadClickListener implements View.OnClickListener {
    final AuthActivity activity;

    ReloadClickListener(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.webView.clearView();
        if (AccountUtils.isNetworkAvailable(activity)) {
            activity.webView.reload();
            activity.showErrorView(false);
        } else {
            SingleToast.show(activity, activity.messages[3]);
        }
    }
}
