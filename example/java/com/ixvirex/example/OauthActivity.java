package com.ixvirex.example;

import android.app.Activity;
import android.os.Bundle;

import com.ixvirex.sdk.oauth.DroiOauth;
import com.ixvirex.sdk.oauth.Scope;
import com.ixvirex.sdk.oauth.callback.DroiAccountLoginCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The example's sign-in screen: signs in with DroiOauth (through the account app when it is
 * installed, else on the web page), then reads the account's name and checks the token; the title
 * tells how far it got.
 */
public class OauthActivity extends Activity implements DroiAccountLoginCallBack {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DroiOauth.initialize(this);
        // Runs only on a fresh start. After recreation, the sign-in that was already started is
        // not requested again.
        if (savedInstanceState == null) {
            DroiOauth.requestTokenAuth(this, this);
        }
    }

    @Override
    public void onSuccess(String result) {
        try {
            // A result without "token" or "openid" throws JSONException and ends in "not signed
            // in".
            JSONObject login = new JSONObject(result);
            final String token = login.getString("token");
            show("signed in");
            DroiOauth.getAccountInfo(login.getString("openid"), token, new Scope[] {Scope.USER_INFO}, (error, info) -> {
                // The name is looked up only on success. A missing userinfo or username also
                // counts as no account info.
                final String name = error.isOk() ? userName(info) : null;
                if (name == null) {
                    show("no account info: " + error);
                    return;
                }
                // The token is checked only once the name is known, and both answers end up in one
                // title.
                DroiOauth.checkTokenExpire(token, (tokenError, userId) ->
                        show("signed in as " + name + (tokenError.isOk() ? ", token valid" : ", " + tokenError)));
            });
        } catch (JSONException e) {
            show("not signed in: " + e);
        }
    }

    @Override
    public void onError(String error) {
        show("not signed in: " + error);
    }

    /**
     * Returns null when info is not JSON or has no userinfo.username.
     */
    private static String userName(String info) {
        try {
            return new JSONObject(info).getJSONObject("userinfo").getString("username");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Callbacks can arrive on other threads, so the title is always set on the UI thread.
     */
    private void show(final String text) {
        runOnUiThread(() -> setTitle(text));
    }
}
