/*
 * Posted by onPageStarted and removed by onPageFinished; when it fires, it stops the load, blanks
 * the page and shows the error panel.
 */
package com.ixvirex.sdk.oauth.ui;

class LoadTimeoutTask implements Runnable {
    final AuthActivity activity;

    LoadTimeoutTask(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.webView != null) {
            activity.webView.stopLoading();
            activity.webView.clearView();
        }
        activity.showErrorView(true);
    }
}
