/*
 * Posted to the UI thread by showProgress, and shows the page's dialog only if it exists and is
 * not already showing.
 */
package com.ixvirex.sdk.account.forgetpassword;

class SendVeriCodeShowProgressRunnable implements Runnable{
    final SendVeriCodeFragment owner;

    SendVeriCodeShowProgressRunnable(SendVeriCodeFragment owner){
        this.owner = owner;
    }

    public void run() {
        if(null != this.owner.progressDialog && !this.owner.progressDialog.isShowing())
            this.owner.progressDialog.show();
    }
}
