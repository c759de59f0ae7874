package com.ixvirex.sdk.oauth;

import com.ixvirex.sdk.account.util.HttpUtil;
import com.ixvirex.sdk.oauth.callback.GetAccountInfoCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the account server for an account's information in the given scope. The reply's result
 * becomes the OauthError; the reply itself is the message when it is OK.
 */
class AccountInfoTask implements Runnable {
	final DroiAuthenticator authenticator;
	final String appId;
	final String token;
	final String openId;
	final String scope;
	final GetAccountInfoCallBack callback;

	AccountInfoTask(DroiAuthenticator authenticator, String appId, String token, String openId,
			String scope, GetAccountInfoCallBack callback) {
		this.authenticator = authenticator;
		this.appId = appId;
		this.token = token;
		this.openId = openId;
		this.scope = scope;
		this.callback = callback;
	}

	@Override
	public void run() {
		JSONObject body = new JSONObject();
		try {
			// Each put returns the same object, which allows the chain. The package name tells the
			// server which app is asking.
			body.put("appid", appId).put("openid", openId).put("token", token).put("scope", scope)
					.put("package", authenticator.mContext.getPackageName());
		} catch (JSONException e) {
			// only non-finite numbers are refused
		}
		// This runs on DroiAuthenticator's shared pool, so the blocking post stays off the
		// caller's thread.
		String reply = HttpUtil.postJson(HttpUtil.accountUrl("/oauth/userinfo"), body.toString());
		OauthError error = new OauthError(reply);
		// The request is sent even with no callback. The callback runs on the pool thread, not the
		// main thread.
		if (callback != null) {
			callback.onGetAccountInfo(error, error.isOk() ? reply : null);
		}
	}
}
