package com.ixvirex.sdk.oauth;

import com.ixvirex.sdk.account.util.HttpUtil;
import com.ixvirex.sdk.oauth.callback.CheckTokenStateCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the account server whether a token is still valid. The reply's result becomes the
 * OauthError; a valid token's reply names its user by "openid".
 */
class TokenCheckTask implements Runnable {
	final DroiAuthenticator authenticator;
	final String token;
	final CheckTokenStateCallback callback;

	TokenCheckTask(DroiAuthenticator authenticator, String token, CheckTokenStateCallback callback) {
		this.authenticator = authenticator;
		this.token = token;
		this.callback = callback;
	}

	@Override
	public void run() {
		String userId = null;
		// Stays null when no reply is assigned; OauthError then reports RETURN_DATA_FORMAT_ERROR.
		String reply = null;
		try {
			JSONObject body = new JSONObject().put("token", token)
					.put("package", authenticator.mContext.getPackageName());
			reply = HttpUtil.postJson(HttpUtil.accountUrl("/oauth/checktoken"), body.toString());
			// A missing "openid" gives null.
			userId = new JSONObject(reply).optString("openid", null);
		} catch (JSONException e) {
			// OauthError below reports a reply that is not JSON
		}
		OauthError error = new OauthError(reply);
		// The user id is passed only when the reply's result is OK. The callback must be non-null.
		callback.onTokenCheckResult(error, error.isOk() ? userId : null);
	}
}
