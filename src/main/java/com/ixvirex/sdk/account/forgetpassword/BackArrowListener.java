/*
 * Handles the back arrow on the verification-code page: logs a click event under the page's
 * analytics tag, then hands the press to the hosting activity's normal back handling.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.view.View;

import com.ixvirex.sdk.account.AccountAnalytics;

class BackArrowListener implements View.OnClickListener {
    final SendVeriCodeFragment owner;

    BackArrowListener(SendVeriCodeFragment owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        AccountAnalytics.getInstance().onEvent(
                this.owner.getActivity(),
                "droi_account_sdk_forget_passwd_vericode",
                "click back btn");
        this.owner.getActivity().onBackPressed();
    }

}
