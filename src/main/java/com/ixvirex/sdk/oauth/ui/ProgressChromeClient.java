/*
 * Mirrors the WebView's load progress in the activity's top progress bar, hiding the bar when
 * loading completes.
 */
package com.ixvirex.sdk.oauth.ui;

import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

class ProgressChromeClient extends BaseWebChromeClient {
    final AuthActivity activity;

    ProgressChromeClient(AuthActivity context, SafeWebView webView) {
        super(webView);
        activity = context;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // At 100 the bar hides. Any lower value, such as 10 when the next page starts, makes it
        // visible again and sets its level, so the bar reappears for each new load.
        if (newProgress == 100) {
            activity.progressBar.setVisibility(View.GONE);
        } else {
            if (activity.progressBar.getVisibility() == View.GONE) {
                activity.progressBar.setVisibility(View.VISIBLE);
            }
            activity.progressBar.setProgress(newProgress);
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Defers to BaseWebChromeClient unchanged.
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
