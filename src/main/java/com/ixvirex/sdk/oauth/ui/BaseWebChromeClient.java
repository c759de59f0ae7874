package com.ixvirex.sdk.oauth.ui;

import android.webkit.WebChromeClient;

/**
 * Base of the login page's WebChromeClient.
 */
class BaseWebChromeClient extends WebChromeClient {
    /**
     * Subclasses reach the login page's view through this field; this base overrides no callback.
     */
    final SafeWebView webView;

    BaseWebChromeClient(SafeWebView webView) {
        this.webView = webView;
    }
}
