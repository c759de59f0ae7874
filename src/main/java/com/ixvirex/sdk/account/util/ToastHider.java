/*
 * Cancels the shared toast; ToastShower posts it one second after each show.
 */
package com.ixvirex.sdk.account.util;

class ToastHider implements Runnable {
    final SingleToast singleToast;

    ToastHider(SingleToast singletoast) {
        singleToast = singletoast;
    }

    @Override
    public void run() {
        singleToast.toast.cancel();
    }
}
