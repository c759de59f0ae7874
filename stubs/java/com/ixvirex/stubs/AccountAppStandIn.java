/*
 * Stand-in for the account app (package com.ixvirex.account), another program on the device: its
 * authorize service. requestAuthorize answers with a login, made at the sign-in stand-in, of the
 * account signed in on the app, or with false when none is. The host registers it as the bound
 * service (ShadowPackageManager and setComponentNameAndServiceForBindService). It is no part of
 * the SDK; the README names it.
 */
package com.ixvirex.stubs;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ixvirex.account.IClientAuthorize;
import com.ixvirex.account.IServiceAuthorizeCallbackManager;

import org.json.JSONException;

public class AccountAppStandIn extends IServiceAuthorizeCallbackManager.Stub {
    public static final String PACKAGE = "com.ixvirex.account";
    public static final String ACTION_AUTHORIZE = "com.ixvirex.account.action_AUTHORIZE_SERVICE";

    private final AccountStandIn server;
    /** The account signed in on the account app, or null. */
    public volatile AccountStandIn.Account signedIn;

    public AccountAppStandIn(AccountStandIn server) {
        this.server = server;
    }

    @Override
    public void requestAuthorize(String appId, Bundle options, IClientAuthorize callback) throws RemoteException {
        if (signedIn == null || TextUtils.isEmpty(appId) || options == null || options.getString("pname") == null) {
            callback.onAuthorizeResult(false, null);
            return;
        }
        Bundle result = new Bundle();
        try {
            result.putString("auth_result", server.loginReply(signedIn).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onAuthorizeResult(true, result);
    }
}
