/*
 * Tracks the binding to the account service for AccountManagerImpl. On connect it marks the
 * service bound, stores the remote manager and asks it to authorize the app, handing over
 * authorizeStub for replies. On disconnect it clears both fields.
 */
package com.ixvirex.sdk.account;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.ixvirex.account.IServiceAuthorizeCallbackManager;

class ServiceAuthenticatorConnection implements ServiceConnection {

    final AccountManagerImpl authenticator;
    ServiceAuthenticatorConnection(AccountManagerImpl manager) {
        this.authenticator = manager;
    }

    public void onServiceDisconnected(ComponentName className) {
        this.authenticator.serviceBound = false;
        this.authenticator.authorizeCallbackManager = null;
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
        this.authenticator.serviceBound = true;
        this.authenticator.authorizeCallbackManager = IServiceAuthorizeCallbackManager.Stub.asInterface(service);
        try {
            // No request is sent without an app id. The extras carry the package name as "pname"
            // and the manager's language field. Any exception from the remote call is caught and
            // ignored, and the service stays marked bound.
            if (!TextUtils.isEmpty(this.authenticator.appId)) {
                String packageName = this.authenticator.context.getPackageName();
                Bundle extras = new Bundle();
                extras.putString("pname", packageName);
                extras.putString("language", this.authenticator.language);
                this.authenticator.authorizeCallbackManager.requestAuthorize(this.authenticator.appId, extras, this.authenticator.authorizeStub);
            }
        } catch (Exception e) {
            //do nothing.
        }
    }
}
