/*
 * Static entry point for OAuth. initialize must run first: it creates one shared DroiAuthenticator
 * on the application context. Every later public call throws RuntimeException until then, and
 * afterwards forwards to the authenticator, logging its exceptions instead of rethrowing them. The
 * class also caches the device id, which getDeviceId starts fetching in the background and
 * onGetDeviceIdResult stores.
 */
package com.ixvirex.sdk.oauth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.Core;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;
import com.ixvirex.sdk.oauth.callback.CheckTokenStateCallback;
import com.ixvirex.sdk.oauth.callback.DroiAccountLoginCallBack;
import com.ixvirex.sdk.oauth.callback.GetAccountInfoCallBack;
import com.ixvirex.sdk.account.util.AccountLog;

public class DroiOauth {
	private static Context mContext = null;
	/**
	 * Created once; later initialize calls keep the first instance while replacing mContext.
	 */
	private static DroiAuthenticator mAuthenticator = null;
	
	private static String mDeviceId = null;
	private static boolean mIsGettingDeviceId = false;

	public synchronized static void initialize(Context context) {
		if (context == null) {
			throw new RuntimeException("The context passed in initialize method is null!");
		}
		try {
			// A failure in core initialization is only logged, so setup continues.
			Core.initialize(context);
		} catch (Exception e) {
			AccountLog.logError(e);
		}
		mContext = context.getApplicationContext();
		if (mAuthenticator == null) {
			mAuthenticator = new DroiAuthenticator(mContext);
		}
		AccountLog.logDebug("DroiOauth initialized: 1.0.003");
	}
	/**
	 * Never waits. The first call starts a background fetch and returns the still-empty value, so
	 * an early authRequest sends no device_id. mIsGettingDeviceId stops duplicate fetches while
	 * one is running.
	 */
	static synchronized String getDeviceId(Context context) {
		if (!TextUtils.isEmpty(mDeviceId)) {
			return mDeviceId;
		}
		
		if (context == null) {
			return mDeviceId;
		}
		
		if (!mIsGettingDeviceId) {
			mIsGettingDeviceId = true;
			DroiAccountSDKCoreHelper.getDeviceIdInBackground(context, new DeviceIdCallback());
		}
		
		return mDeviceId;
	}
	
	/**
	 * Stores the id only when the error object reports isOk. The flag is cleared on every path, so
	 * after a failed fetch the next getDeviceId call tries again.
	 */
	static synchronized void onGetDeviceIdResult(String deviceId, DroiError droiError) {
		if (droiError != null) {
			if (droiError.isOk()) {
				mDeviceId = deviceId;
			} else {
				AccountLog.logWarning("get deviceId failed: " + droiError.toString());
			}
		} else {
			AccountLog.logWarning("droiError is null!");
		}
		
		mIsGettingDeviceId = false;
	}

	private static void setPageStyle(String pageStyle) {
		if (mAuthenticator == null) {
			throw new RuntimeException(
					"initialize method should be called before setMainTone!");
		}
		mAuthenticator.setMainColorTone(pageStyle);
	}

	public static void setLanguage(String language) {
		if (mAuthenticator == null) {
			throw new RuntimeException(
					"initialize method should be called before setLanguage!");
		}
		mAuthenticator.setLanguage(language);
	}

	public static void requestTokenAuth(Activity activity,
			final DroiAccountLoginCallBack callback) {
		if (activity == null) {
			throw new RuntimeException("The activity passed into method requestTokenAuth is null!");
		}
		if (mAuthenticator == null) {
			throw new RuntimeException(
					"initialize method should be called before requestTokenAuth!");
		}
		
		// Exceptions from authRequest are logged and not rethrown.
		try {
			mAuthenticator.authRequest(activity, AuthType.AUTH_TOKEN, callback);
		} catch (Exception e) {
			AccountLog.logError(e);
		}
	}

	public static void getAccountInfo(String openId, String token, Scope[] scope,
			GetAccountInfoCallBack callback) {
		if (mAuthenticator == null) {
			throw new RuntimeException(
					"initialize method should be called before getAccountInfo!");
		}
		try {
			// Scope.getScopes turns the array into the single scope string, which the
			// authenticator then checks for emptiness.
			mAuthenticator.getAccountInfo(openId, token, Scope.getScopes(scope), callback);
		} catch (Exception e) {
			AccountLog.logError(e);
		}
	}

	public static void checkTokenExpire(String token, CheckTokenStateCallback callback) {
		if (mAuthenticator == null) {
			throw new RuntimeException(
					"initialize method should be called before getTokenState!");
		}
		try {
			mAuthenticator.checkTokenExpire(token, callback);
		} catch (Exception e) {
			AccountLog.logError(e);
		}
	}
}
