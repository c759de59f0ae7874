/*
 * Posted to the UI thread by hideProgress, and dismisses the page's dialog only if it exists and
 * is showing.
 */
package com.ixvirex.sdk.account.forgetpassword;

class SendVeriCodeDismissProgressRunnable implements Runnable{
    final SendVeriCodeFragment owner;

    SendVeriCodeDismissProgressRunnable(SendVeriCodeFragment owner){
        this.owner = owner;
    }

    public void run() {
        if(null != this.owner.progressDialog && this.owner.progressDialog.isShowing())
            this.owner.progressDialog.dismiss();
    }
}
