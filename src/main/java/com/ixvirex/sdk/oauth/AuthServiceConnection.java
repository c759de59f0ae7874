package com.ixvirex.sdk.oauth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.ixvirex.account.IServiceAuthorizeCallbackManager;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;
import com.ixvirex.sdk.account.util.AccountLog;

/**
 * Sends the pending authorize request once the account app's service is bound. As on the cached
 * binder path, an empty app id sends nothing; a failed call falls back to the web login.
 */
class AuthServiceConnection implements ServiceConnection {

	final DroiAuthenticator authenticator;

	AuthServiceConnection(DroiAuthenticator authenticator) {
		this.authenticator = authenticator;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Setting both fields lets the next authRequest reuse this binder without binding again.
		authenticator.isServiceConnected = true;
		authenticator.mServiceCallback = IServiceAuthorizeCallbackManager.Stub.asInterface(service);
		String appId = DroiAccountSDKCoreHelper.getAppId();
		// The binder stays cached even when nothing is sent. A later authRequest then takes the
		// cached-binder path.
		if (TextUtils.isEmpty(appId)) {
			return;
		}
		try {
			Bundle options = new Bundle();
			if (!TextUtils.isEmpty(authenticator.mLanguage)) {
				options.putString("language", authenticator.mLanguage);
			}
			options.putString("pname", authenticator.mContext.getPackageName());
			// mCallback receives the result and unbinds the service afterwards.
			authenticator.mServiceCallback.requestAuthorize(appId, options, authenticator.mCallback);
		} catch (Exception e) {
			AccountLog.logError(e);
			// authLogin uses the activity of the latest authRequest and does nothing if it is
			// null.
			authenticator.authLogin(authenticator.mActivity);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clearing both makes the next authRequest bind again rather than call a dead binder.
		authenticator.isServiceConnected = false;
		authenticator.mServiceCallback = null;
	}
}
