package com.ixvirex.example;

import android.app.Activity;
import android.os.Bundle;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.account.DroiAccount;

/**
 * The example's account screen: initializes the account SDK and logs in, with the stored account
 * in the background or else on the login screen, and shows the outcome in the title.
 */
public class AccountActivity extends Activity implements DroiCallback<String> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DroiAccount.initialize(this);
        DroiAccount.initAccount(this, 0, this);
    }

    @Override
    public void result(String json, DroiError error) {
        setTitle(error.isOk() ? "Logged in as " + DroiAccount.getOpenIdToken()[2] : "Not logged in: " + error.getCode());
    }
}
