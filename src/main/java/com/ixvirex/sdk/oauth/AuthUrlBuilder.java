/*
 * Holds the parameters of one authorize request, fills in a random state and the default locale
 * when these are blank, and turns them into either an authorize page URL or Intent extras.
 * Instances come only from create or fromIntent. writeToIntent and fromIntent use the same extra
 * keys, with the auth type handled by AuthType, so an object can be handed to another component
 * and rebuilt there. The URL is built once and then cached.
 */
package com.ixvirex.sdk.oauth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.HttpUtil;

import java.util.Locale;
import java.util.UUID;

public class AuthUrlBuilder {

	private String deviceId = null;
	private String appId = null;
	private AuthType authType = null;
	private String state = null;
	private String packageName = null;
	private String pageStyle = null;
	private String language = null;
	
	/**
	 * Cached result of getAuthUrl; later calls return it unchanged, even when they pass a
	 * different Context.
	 */
	private String authUrl = null;

	/**
	 * Throws if invoked, so instances must come through create or fromIntent.
	 */
	@SuppressWarnings("unused")
	private AuthUrlBuilder() {
		throw new RuntimeException(
				"You should call 'newInstance' to get Instance");
	}

	private AuthUrlBuilder(String deviceId, String appId, AuthType authType,
			String state, String packageName, String language, String pageStyle) {
		this.deviceId = deviceId;
		this.appId = appId;
		this.authType = authType;
		//generate state randomly if empty
		if (state == null || TextUtils.isEmpty(state.trim())) {
			this.state = UUID.randomUUID().toString();
		} else {
			this.state = state;
		}
		
		this.packageName = packageName;
		
		// A blank language falls back to the default Locale's toString form, for example "en_US",
		// not only the language code.
		if (language == null || TextUtils.isEmpty(language.trim())) {
			Locale loc = Locale.getDefault();
			if (loc != null) {
				this.language = loc.toString();
			}
		} else {
			this.language = language;
		}
		
		this.pageStyle = pageStyle;
	}

	public static AuthUrlBuilder create(String deviceId, String appId,
			AuthType authType, String state, String packageName, String language, String pageStyle) {
		return new AuthUrlBuilder(deviceId, appId, authType, state,
				packageName, language, pageStyle);
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getAppId() {
		return appId;
	}

	public String getState() {
		return state;
	}
	
	/**
	 * Falls back to "token" when no auth type was set, for example after fromIntent found no
	 * matching name.
	 */
	public String getResponseType() {
		if (authType != null) {
			return authType.getValue();
		}
		return AuthType.AUTH_TOKEN.getValue();
	}

	public String getAuthUrl(Context context) {
		if (authUrl == null) {
			Uri.Builder uriBuilder = Uri.parse(
					HttpUtil.accountUrl("/oauth/ui_authorize")).buildUpon();
	
			// device_id, color and language are added only when non-empty, while app_id,
			// response_type, state and package_name are appended without a check.
			if (!TextUtils.isEmpty(deviceId)) {
				uriBuilder.appendQueryParameter("device_id", deviceId);
			}
			uriBuilder.appendQueryParameter("app_id", appId);
			uriBuilder.appendQueryParameter("response_type", authType.getValue());
			uriBuilder.appendQueryParameter("state", state);
			uriBuilder.appendQueryParameter("package_name", packageName);
			if (!TextUtils.isEmpty(pageStyle)) {
				uriBuilder.appendQueryParameter("color", pageStyle);
			}
			if (!TextUtils.isEmpty(language)) {
				uriBuilder.appendQueryParameter("language", language);
			}
	
			authUrl = uriBuilder.toString();
			AccountLog.logVerbose("authUrlCache =" + authUrl);
		}
		return authUrl;
	}

	public void writeToIntent(Intent intent) {
		intent.putExtra("device_id", deviceId);
		intent.putExtra("app_id", appId);
		intent.putExtra("state", state);
		intent.putExtra("package_name", packageName);
		// This page_style value becomes the "color" query parameter in getAuthUrl.
		if (!TextUtils.isEmpty(pageStyle)) {
			intent.putExtra("page_style", pageStyle);
		}
		if (!TextUtils.isEmpty(language)) {
			intent.putExtra("language", language);
		}
		authType.writeToIntent(intent);
	}

	/**
	 * Passes the state and language read back into the constructor, so values written by
	 * writeToIntent are kept and any missing ones are filled in again.
	 */
	public static AuthUrlBuilder fromIntent(Intent intent) {

		String deviceId = intent.getStringExtra("device_id");
		String appid = intent.getStringExtra("app_id");
		String state = intent.getStringExtra("state");
		String pname = intent.getStringExtra("package_name");
		String language = intent.getStringExtra("language");
		String pageStyle = intent.getStringExtra("page_style");
		AuthType authType = AuthType.fromIntent(intent);
		return new AuthUrlBuilder(deviceId, appid, authType, state, pname,
				language, pageStyle);
	}

}
