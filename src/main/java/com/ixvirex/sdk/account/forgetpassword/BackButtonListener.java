/*
 * Sends a click on the mail page's back button to the hosting activity's normal back handling,
 * with no analytics event.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
    final SendMailFragment owner;

    BackButtonListener(SendMailFragment owner){
        this.owner = owner;
    }

    public void onClick(View v) {
        this.owner.getActivity().onBackPressed();
    }

}
