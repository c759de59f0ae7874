/*
 * Runs the authorize flow and two server queries for one application context. authRequest checks
 * the prerequisites, records the activity, builds the request parameters and a response wrapper
 * around the caller's callback, and then either asks the account package's authorize service over
 * AIDL or falls back to AuthActivity through authLogin. The service's answer arrives in mCallback,
 * which launches AuthActivity with a rewritten authorize intent, delivers a finished result
 * directly, or falls back to authLogin. mActivity, mAuthinfo and mAuthorizeResponse are
 * overwritten by each authRequest, so they only describe the latest request. getAccountInfo and
 * checkTokenExpire validate their input and then run their work on a shared thread pool.
 */
package com.ixvirex.sdk.oauth;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ixvirex.account.IClientAuthorize;
import com.ixvirex.account.IDroiAuthorizeResponse;
import com.ixvirex.account.IServiceAuthorizeCallbackManager;
import com.ixvirex.sdk.account.util.AccountUtils;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;
import com.ixvirex.sdk.oauth.callback.CheckTokenStateCallback;
import com.ixvirex.sdk.oauth.callback.DroiAccountLoginCallBack;
import com.ixvirex.sdk.oauth.callback.GetAccountInfoCallBack;
import com.ixvirex.sdk.oauth.ui.AuthActivity;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.oauth.utils.OauthUtils;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class DroiAuthenticator {

	protected Context mContext = null;

	private String mPageStyle = null;

	String mLanguage = null;

	private String mAppId = null;
	private String mPackageName = null;
	Activity mActivity;

	/**
	 * Static, so every instance shares one cached pool for AccountInfoTask and TokenCheckTask
	 * jobs.
	 */
	private static ExecutorService mExecutor = Executors.newCachedThreadPool();

	public DroiAuthenticator(Context appContext) {
		mContext = appContext;
		mAppId = DroiAccountSDKCoreHelper.getAppId();
		mPackageName = mContext.getPackageName();
	}

	public void setMainColorTone(String pageStyle) {
		mPageStyle = pageStyle;
	}

	public void setLanguage(String language) {
		mLanguage = language;
	}

	private AuthUrlBuilder mAuthinfo;
	private DroiAuthorizeResponse mAuthorizeResponse;
	/**
	 * Called by the authorize service with its answer. On success the bundle goes to
	 * handleAuthorizeResult. On failure the flow restarts in AuthActivity using the mAuthinfo of
	 * the latest request. In both cases the service is then unbound, and any error from unbinding
	 * is ignored.
	 */
	final IClientAuthorize.Stub mCallback = new IClientAuthorize.Stub() {
		@Override
		public void onAuthorizeResult(boolean result, Bundle data)
				throws RemoteException {
			AccountLog.logInfo("onAuthorizeResult: " + result);
			if (result) {
				handleAuthorizeResult(data);
			} else {
				authLogin(mActivity);
			}

			try {
				mContext.unbindService(conn);
			} catch (Exception e) {
			}
		}

	};

	/**
	 * authRequest calls the service directly only when both of these show a live connection;
	 * otherwise it binds through conn.
	 */
	boolean isServiceConnected = false;
	IServiceAuthorizeCallbackManager mServiceCallback = null;
	ServiceConnection conn = new AuthServiceConnection(this);

	@SuppressWarnings("deprecation")
	public void authRequest(Activity activity, AuthType authType,
			DroiAccountLoginCallBack callback) {
		// check precondition
		if (!OauthUtils.checkLoginPrerequisites(activity, callback)) {
			// Nothing is started when the prerequisites fail.
			return;
		}
		mActivity = activity;

		// A null state makes AuthUrlBuilder generate a new UUID. The device id can still be empty
		// on the first call, because DroiOauth fetches it in the background.
		mAuthinfo = AuthUrlBuilder
				.create(DroiOauth.getDeviceId(activity), mAppId, authType,
						null, mPackageName, mLanguage, mPageStyle);
		mAuthorizeResponse = new DroiAuthorizeResponse(
				new IDroiAuthorizeResponse.Stub() {

					@Override
					public void onSuccess(String result)
							throws RemoteException {
						if (callback != null) {
							callback.onSuccess(result);
						}
					}

					@Override
					public void onCancel() throws RemoteException {
						if (callback != null) {
							callback.onError("cancel authorizing");
						}
					}

					@Override
					public void onError(String error) throws RemoteException {
						if (callback != null) {
							callback.onError(error);
						}
					}
				});
		// If the account package is missing, or none of its services answers the authorize action,
		// the flow goes straight to the in-app AuthActivity.
		if (!OauthUtils.isPackageInstalled(activity, "com.ixvirex.account")) {
			authLogin(activity);
		} else {
			PackageManager pm = mContext.getPackageManager();
			Intent intent = new Intent("com.ixvirex.account.action_AUTHORIZE_SERVICE");
			intent.setPackage("com.ixvirex.account");
			List<ResolveInfo> services = pm.queryIntentServices(intent, 0);
			if (services == null || services.isEmpty()) {
				authLogin(activity);
			} else {
				// With a live connection the request goes straight to the service. If that remote
				// call throws, the connection state is cleared and a rebind is tried, and
				// authLogin is used when binding is refused.
				if (isServiceConnected && mServiceCallback != null) {
					final String appId = DroiAccountSDKCoreHelper.getAppId();
					if (!TextUtils.isEmpty(appId)) {
						try {
							final Bundle options = new Bundle();
							if (!TextUtils.isEmpty(mLanguage)) {
								options.putString("language", mLanguage);
							}
							options.putString("pname", mContext.getPackageName());

							mServiceCallback.requestAuthorize(appId, options,
									mCallback);
						} catch (Exception e) {
							AccountLog.logError(e);
							isServiceConnected = false;
							mServiceCallback = null;
							
							if (!mContext.bindService(intent, conn,
									Service.BIND_AUTO_CREATE)) {
								authLogin(activity);
							}
						}
					}
				} else {
					// A false return from bindService means the service can't be reached, so the
					// flow falls back to authLogin.
					if (!mContext.bindService(intent, conn,
							Service.BIND_AUTO_CREATE)) {
						authLogin(activity);
					}
				}
			}
		}
	}

	public void getAccountInfo(final String openId, final String token,
			final String scope, final GetAccountInfoCallBack callback) {
		// Checks run in order: openId, token, scope, app id, then network. The first failure is
		// reported to the callback and no task is queued.
		if (TextUtils.isEmpty(openId) && null != callback) {
			callback.onGetAccountInfo(new OauthError(
					OauthError.PASSING_PARAM_ERROR,
					"OpenId is null or empty string!"), null);
			return;
		}
		if (TextUtils.isEmpty(token) && null != callback) {
			callback.onGetAccountInfo(new OauthError(
					OauthError.PASSING_PARAM_ERROR,
					"Token is null or empty string!"), null);
			return;
		}
		if (TextUtils.isEmpty(scope) && null != callback) {
			callback.onGetAccountInfo(new OauthError(
					OauthError.PASSING_PARAM_ERROR,
					"The scope is null or empty string!"), null);
			return;
		}
		String appId = DroiAccountSDKCoreHelper.getAppId();
		if (TextUtils.isEmpty(appId) && null != callback) {
			callback.onGetAccountInfo(new OauthError(
					OauthError.PASSING_PARAM_ERROR,
					"The appid is null or empty string!"), null);
			return;
		}
		if (!AccountUtils.isNetworkAvailable(mContext) && null != callback) {
			callback.onGetAccountInfo(new OauthError(
					OauthError.NETWORK_NOT_AVALIABLE,
					"The network is not avaliable!"), null);
			return;
		}
		
		mExecutor.execute(new AccountInfoTask(this, appId, token, openId, scope, callback));
	}

	/**
	 * The service sends back either an Intent for an authorize page or a finished result. The
	 * Intent is rewritten and launched inside AuthActivity with request code 10010. A finished
	 * result under "auth_result" goes to the caller's callback as a success. A null bundle, or one
	 * with neither key, produces no callback.
	 */
	protected void handleAuthorizeResult(Bundle data) {
		if (data != null) {
			if (data.containsKey("extra_intent")) {
				Intent intent = data.getParcelable("extra_intent");
				Intent middleIntent = createMiddleIntent(intent);

				mAuthorizeResponse.writeToIntent(middleIntent);
				mActivity.startActivityForResult(middleIntent, 10010);
			} else if (data.containsKey("auth_result")) {
				String result = data.getString("auth_result");
				mAuthorizeResponse.notifyResult(true, result);
			}
		}
	}

	/**
	 * Wraps the service's intent in an AuthActivity intent under "authorize_intent", after its url
	 * extra has been rewritten in place.
	 */
	private Intent createMiddleIntent(Intent authorizeIntent) {
		Intent intent = new Intent(mContext, AuthActivity.class);

		if (authorizeIntent != null) {
			wrapAuthorizePageUrl(authorizeIntent);
			intent.putExtra("authorize_intent", authorizeIntent);
		}

		return intent;
	}

	/**
	 * Appends this request's parameters to the url extra. Empty values are skipped, except
	 * package_name, which always comes from the context.
	 */
	private Intent wrapAuthorizePageUrl(Intent authorizeIntent) {
		if (authorizeIntent == null) {
			return authorizeIntent;
		}

		Bundle extras = authorizeIntent.getExtras();
		if (extras == null) {
			return authorizeIntent;
		}

		String url = extras.getString("url");
		if (TextUtils.isEmpty(url)) {
			return authorizeIntent;
		}

		Uri uri = Uri.parse(url);
		Uri.Builder builder = uri.buildUpon();

		String deviceId = mAuthinfo.getDeviceId();
		if (!TextUtils.isEmpty(deviceId)) {
			builder.appendQueryParameter("device_id", deviceId);
		}

		String appId = mAuthinfo.getAppId();
		if (!TextUtils.isEmpty(appId)) {
			builder.appendQueryParameter("app_id", appId);
		}

		String responseType = mAuthinfo.getResponseType();
		if (!TextUtils.isEmpty(responseType)) {
			builder.appendQueryParameter("response_type", responseType);
		}

		String state = mAuthinfo.getState();
		if (!TextUtils.isEmpty(state)) {
			builder.appendQueryParameter("state", state);
		}

		builder.appendQueryParameter("package_name", mContext.getPackageName());

		// When no language was set, the bare language code from the configuration locale (for
		// example "en") is used. It is stored in mLanguage, so later requests reuse it. This is
		// unlike AuthUrlBuilder, which uses the full Locale string.
		if (TextUtils.isEmpty(mLanguage)) {
			Locale locale = mContext.getResources().getConfiguration().locale;
			if (locale != null) {
				mLanguage = locale.getLanguage();
			}
		}

		if (!TextUtils.isEmpty(mLanguage)) {
			builder.appendQueryParameter("language", mLanguage);
		}

		// Intent.getExtras returns a copy, so the changed url has to be put back for the intent to
		// carry it.
		extras.putString("url", builder.toString());
		authorizeIntent.putExtras(extras);

		return authorizeIntent;
	}

	/**
	 * Relies on authRequest having set mAuthinfo and mAuthorizeResponse. AuthActivity receives
	 * both, so it can report back through the caller's callback. A null activity does nothing.
	 */
	final void authLogin(Activity activity) {
		if (activity != null) {
			Intent intent = new Intent(activity, AuthActivity.class);
			mAuthinfo.writeToIntent(intent);
			mAuthorizeResponse.writeToIntent(intent);
			activity.startActivity(intent);
		}
	}

	public void checkTokenExpire(final String token,
			final CheckTokenStateCallback callback) {
		// Without a callback there is nowhere to report, so no check or task runs. An empty token
		// is reported as PASSING_PARAM_ERROR.
		if (callback == null) {
			return;
		}
		if (TextUtils.isEmpty(token)) {
			callback.onTokenCheckResult(
							new OauthError(OauthError.PASSING_PARAM_ERROR,
									"The passing argument 'token' is null or empty string in getTokenState!"),
									null);
			return;
		}
		
		
		mExecutor.execute(new TokenCheckTask(this, token, callback));
	}
}
