package com.ixvirex.sdk.oauth.ui;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The login page's WebView. prepare takes away the script objects that old WebViews add on their
 * own and the page's access to local files, before the page gets its own script object.
 */
public class SafeWebView extends WebView {

    public SafeWebView(Context context) {
        super(context);
    }

    /**
     * Call before adding the page's own script object and before the first load.
     */
    public void prepare() {
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        WebSettings settings = getSettings();
        // Stops this view from opening file: URLs.
        settings.setAllowFileAccess(false);
    }
}
