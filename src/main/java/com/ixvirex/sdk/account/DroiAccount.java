/*
 * Static entry point of the account SDK. initialize has to be called first: it starts the core,
 * keeps the application context, creates the AccountManagerImpl that most other methods forward
 * to, and starts a background device-id lookup. Most public methods throw a RuntimeException while
 * that manager is null, including after initialize has caught an exception. Stored credentials are
 * read from AccountUtils as a string array, and initAccount uses them to choose between a
 * background password login and full authorization.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.account.data.TradeQueryCondition;
import com.ixvirex.sdk.account.data.UserInfoBean;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.AccountUtils;
import com.ixvirex.sdk.core.Core;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

public class DroiAccount {
	/**
	 * android app使用微信登录时使用
	 */
	public static final String ACCOUNT_TYPE_WECHAT = "wechat";
	
	/**
	 * android app使用QQ登录时使用
	 */
	public static final String ACCOUNT_TYPE_QQ = "qq";
	
	/**
	 * android app使用新浪微博登录时使用
	 */
	public static final String ACCOUNT_TYPE_SINA = "sina";
	
	/**
	 * Holds the application context taken in initialize, so this static field does not keep the
	 * caller's activity alive.
	 */
	private static Context mContext = null;

	private static AccountManagerImpl mAuthenticator = null;
	
	/**
	 * Cached device id plus a flag marking a lookup in progress, both read and written only inside
	 * synchronized static methods.
	 */
	private static String mDeviceId = null;
	private static boolean mIsGettingDeviceId = false;
	
	public static synchronized void initialize(Context context) {
		if (context == null) {
			throw new RuntimeException("The context passed in initialize method is null!");
		}
		
		// Any Throwable is logged and swallowed. If the manager was not created, later calls throw
		// the "initialize method should be called" error.
		try {
			Core.initialize(context);
			mContext = context.getApplicationContext();
			mAuthenticator = AccountManagerImpl.create(mContext);
			
			// Starts the asynchronous device-id lookup; the returned value is ignored here.
			getDeviceId(mContext);
		} catch (Throwable e) {
			AccountLog.logError("catch exception when called 'initialize' method! ");
			AccountLog.logWarning(new Exception(e));
		}
	}
	
	private static void authRequest(Activity activity, DroiCallback<String> callback) {
		if (mAuthenticator == null) {
			throw new RuntimeException("initialize method should be called before authRequest!");
		}
		
		if(null == activity) {
			throw new RuntimeException("The activity passed into method requestTokenAuth is null!");
		}

		mAuthenticator.authorize(activity, callback);
	}
	
	public static void loginDroiAccountInBackground(Activity activity, String username,
			String password, DroiCallback<String> callback) {
		if (mAuthenticator == null) {
			throw new RuntimeException("initialize method should be called before authRequest!");
		}
		
		if(null == activity) {
			throw new RuntimeException("The context passed into method loginDroiAccountInBackground is null!");
		}


		// Blank input is answered through the callback with code 480005 and never reaches the
		// manager; with a null callback the call just returns.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			if (null != callback) {
				callback.result("", new DroiError(480005, "username or password input error"));
			}
			
			return;
		}
		
		mAuthenticator.loginWithPassword(activity, username, password, callback);
	}
	
	public static void updateAccountInfo(UserInfoBean userInfoBean, DroiCallback<String> callback) {
		if (mAuthenticator == null) {
			throw new RuntimeException("initialize method should be called before updateAccountInfo!");
		}
		
		mAuthenticator.updateAccountInfo(userInfoBean, callback);
	}
	
	public static void getAccountInfo(String openId, String token, DroiCallback<String> callback) {
		if (mAuthenticator == null) {
			throw new RuntimeException("initialize method should be called before getAccountInfo!");
		}
		
		mAuthenticator.getAccountInfo(openId, token, callback);
	}
	
	public static void checkAccountExist(String accountName, DroiCallback<String> callback) {
		if (mAuthenticator == null) {
			throw new RuntimeException("initialize method should be called before checkAccountExist!");
		}
		
		mAuthenticator.checkAccountExist(accountName, callback);
	}
	
	/**
	 * initAccount needs the first four entries of this array to be non-empty, and logs in with
	 * entries 2 and 3 as username and password.
	 */
	public static String[] getOpenIdToken() {
		if (mAuthenticator == null) {
			throw new RuntimeException("initialize method should be called before getOpenIdToken!");
		}
		
		return AccountUtils.getStoredOpenIdToken(mContext);
	}
	
	public static String[] getCurrentOpenIdToken(String accountName) {
		if (mAuthenticator == null) {
			throw new RuntimeException("initialize method should be called before getOpenIdToken!");
		}

		return AccountUtils.getOpenIdTokenFor(accountName, mContext);
	}

	/**
	 * Besides reporting the logged-out state, this sets AccountConfig.loginType to -1 on every
	 * call.
	 */
	private static boolean getAccountIsLogout() {
		if (mAuthenticator == null) {
			throw new RuntimeException("initialize method should be called before getOpenIdToken!");
		}

		AccountConfig.loginType = -1;
		return AccountUtils.isAccountLogout(mContext);
	}
	
	public static void onAccountQuit() {
		if (mAuthenticator == null) {
			throw new RuntimeException("initialize method should be called before onAccountQuit!");
		}

		mAuthenticator.logout(mContext);
	}
	
	public static void queryFunds(String appId, DroiCallback<String> callback) {
		if (mAuthenticator == null) {
			throw new RuntimeException("initialize method should be called before onAccountQuit!");
		}
		
		mAuthenticator.queryFunds(appId, callback);
	}
	
	public static void queryTradeRecords(String appId, TradeQueryCondition condition, 
			DroiCallback<String> callback) {
		if (mAuthenticator == null) {
			throw new RuntimeException("initialize method should be called before onAccountQuit!");
		}
		
		mAuthenticator.queryTradeRecords(appId, condition, callback);
	}
	
	public static void isAccountBindable(String openId, DroiCallback<String> callback){
		if (mAuthenticator == null) {
			throw new RuntimeException("initialize method should be called before isAccountBindable!");
		}
		
		mAuthenticator.isAccountBindable(openId, callback);
	}
	
	/**
	 * Returns the cached id if there is one. Otherwise it starts at most one background lookup and
	 * returns the current null or empty value without waiting. Example: a first call returns null
	 * and sets the flag, and calls made before the result arrives also return null without sending
	 * a second request.
	 */
	static synchronized String getDeviceId(Context context){
		if (!TextUtils.isEmpty(mDeviceId)) {
			return mDeviceId;
		}
		// Without a context no lookup can start.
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
	 * Only an ok DroiError stores the id. Every outcome clears the in-progress flag, so a later
	 * getDeviceId can retry after a failure.
	 */
	static synchronized void onGetDeviceIdResult(String res, DroiError droiError) {
		if (droiError != null && droiError.isOk()) {
			mDeviceId = res;
		} else if (droiError == null) {
			AccountLog.logWarning("get deviceId failed: droiError == null");
		} else {
			AccountLog.logWarning("get deviceId failed: droiError: " + droiError.getAppendedMessage());
		}
		
		mIsGettingDeviceId = false;
	}
	
	public static boolean checkAnonymAccount() {
		String[] openIdToken = getOpenIdToken();
		// Index 2 is taken to hold the account name; nothing stored, an empty name or account type 3
		// counts as anonymous.
		if (openIdToken == null || TextUtils.isEmpty(openIdToken[2])) {
			return true;
		}
		
		int type = AccountUtils.getAccountType(openIdToken[2]);
		if (type == 3) {
			return true;
		}

		return false;
	}

	/**
	 * Null or empty input gives an empty string instead of reaching formatPhoneNumber.
	 */
	public static String getPhoneNumberFormat(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return "";
		}

		return AccountUtils.formatPhoneNumber(phone);
	}
	
	public static void bindMobileForAnonymAccount(Activity activity, DroiCallback<String> callback) {
		if (mAuthenticator == null) {
			throw new RuntimeException("initialize method should be called before bindMobileWithPasswd!");
		}

		mAuthenticator.bindMobileForAnonymAccount(activity, callback);
	}
	
	public static void resetPasswordByUser(Activity activity, String accountName, final DroiCallback<String> callback) {
		if (mAuthenticator == null) {
			throw new RuntimeException("initialize method should be called before bindMobileWithPasswd!");
		}
		
		mAuthenticator.resetPasswordByUser(activity, accountName, callback);
	}

	/**
	 * Logs in with the stored credentials, or starts authorization when none
	 * are stored or the account has been logged out.
	 */
	public static void initAccount(Activity activity, int loginType, DroiCallback<String> callback){
		if (mAuthenticator == null) {
			throw new RuntimeException("initialize method should be called before authRequest!");
		}

		if(null == activity) {
			throw new RuntimeException("The activity passed into method requestTokenAuth is null!");
		}

		AccountConfig.loginType = loginType;
		String[] openIdToken = getOpenIdToken();
		boolean isLogout = getAccountIsLogout();

		// Example: stored {id, token, "name", ""} has an empty entry 3, so authorization runs even
		// when the account is not logged out. With all four present and isLogout false, the stored
		// name and password log in in the background.
		if (openIdToken == null || TextUtils.isEmpty(openIdToken[0])
				|| TextUtils.isEmpty(openIdToken[1])
				|| TextUtils.isEmpty(openIdToken[2]) || TextUtils.isEmpty(openIdToken[3])) {
			authRequest(activity, callback);
		} else {
			if (isLogout) {
				authRequest(activity, callback);
			} else {
				loginDroiAccountInBackground(activity, openIdToken[2], openIdToken[3], callback);
			}
		}
	}

	/**
	 * Needs no initialize call; it goes straight to AccountAnalytics.
	 */
	public static void sendAppAnalyticData(Context context, String eventId, String eventLabel) {
		AccountAnalytics.getInstance().onEvent(context, eventId, eventLabel);
	}
}
