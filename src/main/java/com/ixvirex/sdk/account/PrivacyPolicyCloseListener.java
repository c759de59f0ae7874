package com.ixvirex.sdk.account;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Closing the privacy page goes through onBackPressed, so it behaves like the back key.
 */
class PrivacyPolicyCloseListener implements OnClickListener {
    final PrivacyPolicy activity;

    PrivacyPolicyCloseListener(PrivacyPolicy activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
