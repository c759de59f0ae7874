package com.ixvirex.sdk.oauth.ui;

class ClearHistoryTask implements Runnable {
    final AuthActivity$AccountInterface accountInterface;

    ClearHistoryTask(AuthActivity$AccountInterface accountInterface) {
        this.accountInterface = accountInterface;
    }

    @Override
    public void run() {
        accountInterface.activity.webView.clearHistory();
    }
}
