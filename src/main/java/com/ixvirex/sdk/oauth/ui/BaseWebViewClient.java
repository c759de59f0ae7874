package com.ixvirex.sdk.oauth.ui;

import android.webkit.WebViewClient;

/**
 * Base of the login page's WebViewClient. SSL errors keep WebViewClient's answer: the load is
 * cancelled.
 */
class BaseWebViewClient extends WebViewClient {
    /**
     * Held for subclasses; this base overrides no callback of its own.
     */
    final SafeWebView webView;

    BaseWebViewClient(SafeWebView webView) {
        this.webView = webView;
    }
}
