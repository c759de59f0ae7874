/*
 * Exposes two methods to page scripts and hands each to the activity's UI thread, since JavaScript
 * bridge calls arrive on a background thread.
 */
package com.ixvirex.sdk.oauth.ui;

import android.webkit.JavascriptInterface;

class AccountJsInterface { //JS还可以调用同一进程内的源码
    final AuthActivity activity;

    AccountJsInterface(AuthActivity authActivity) {
        activity = authActivity;
    }

    @JavascriptInterface
    public void onLoginResult(String result) {
        activity.runOnUiThread(new LoginResultTask(this, result));
    }

    @JavascriptInterface
    public void onLoadMainPage() {
        activity.runOnUiThread(new ClearHistoryTask(this));
    }

}
