/*
 * Ties page loading to AuthActivity's state. Each page start schedules the load timeout and, when
 * the network is up, restores the web view. Each finish cancels the timeout, and load errors
 * switch to the error panel.
 */
package com.ixvirex.sdk.oauth.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.AccountUtils;

class PageWebViewClient extends BaseWebViewClient {
    final AuthActivity activity;

    PageWebViewClient(AuthActivity authActivity, SafeWebView webView) {
        super(webView);
        activity = authActivity;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        if (error != null)
            AccountLog.logError(" Warnning: find sslError>> " + error.getPrimaryError());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Offline, the current panel is left as it is; stale content is blanked only when
        // returning from the error panel.
        if (AccountUtils.isNetworkAvailable(activity)) {
            if (activity.showingError) {
                activity.webView.clearView();
            }
            activity.showErrorView(false);
        }
        // Posted even when offline, so a stalled load still ends in the error panel. Posting the
        // same runnable again adds another entry, and removeCallbacks clears all of them.
        activity.handler.postDelayed(activity.timeoutTask, activity.loadTimeoutMillis);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.handler.removeCallbacks(activity.timeoutTask);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every navigation is loaded in this same WebView rather than passed to another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Stops and blanks the page so the failing page's content does not remain behind the error
        // panel.
        view.stopLoading();
        view.clearView();
        activity.showErrorView(true);
    }
}
