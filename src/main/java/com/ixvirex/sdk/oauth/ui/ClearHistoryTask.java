package com.ixvirex.sdk.oauth.ui;

/**
 * Clears WebView history so onBackPressed cannot step back past the main page and instead cancels.
 */
class ClearHistoryTask implements Runnable {
    final AccountJsInterface accountInterface;

    ClearHistoryTask(AccountJsInterface accountInterface) {
        this.accountInterface = accountInterface;
    }

    @Override
    public void run() {
        accountInterface.activity.webView.clearHistory();
    }
}
