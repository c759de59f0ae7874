package com.ixvirex.sdk.account;

import android.content.Intent;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * Holds the parameters of one authorization request and carries them between activities as intent
 * extras. After construction, state is never null or blank.
 */
public class AuthInfo {

	private String deviceId = null;

	private String appId = null;

	private String language = null;

	private AuthType authType = null;

	private String state = null;

	private String packageName = null;
	
	private String pageStyle = null;
	
	private String reserved = null;

	/**
	 * The no-arg constructor always throws, so an AuthInfo can only be built through the full
	 * constructor.
	 */
	private AuthInfo() {
		throw new RuntimeException("The constructor of 'AuthInfo' need parameters !");
	}

	/**
	 * @param deviceId
	 *            The device identifier.
	 * @param appId
	 *            The app id.
	 * @param type
	 *            The type of the authorized result, 'token' or 'code'. When
	 *            null, 'token' is reported as the auth type value.
	 * @param state
	 *            The login state. If null or blank, a random UUID is used.
	 * @param packageName
	 *            The package name.
	 * @param pageStyle The style of the authorization login page.
	 * @param language The language; if null or blank, the default locale is used.
	 */
	public AuthInfo(String deviceId, String appId, AuthType type, String state, String packageName, String pageStyle, String language) {
		this.deviceId = deviceId;
		this.appId = appId;
		this.authType = type;
		// A null or whitespace-only state is replaced by a random UUID, so getState never returns
		// null.
		if (state != null && !TextUtils.isEmpty(state.trim())) {
			this.state = state;
		} else {
			this.state = UUID.randomUUID().toString();
		}
		
		// A blank language falls back to the default locale's string, for example "en_US".
		if(language != null && !TextUtils.isEmpty(language.trim())){
			this.language = language;
		} else {
			Locale defLocale = Locale.getDefault();
			// If no default locale is available, language stays null and writeToIntent leaves the
			// "language" extra out.
			if(defLocale != null){
				this.language = defLocale.toString();
			}
		}
		this.packageName = packageName;
		this.pageStyle = pageStyle;
	}

	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}


	/**
	 * @return the auth type
	 */
	public String getAuthTypeValue() {
		if(authType != null){
			return authType.getValue();
		} else {
			// A null type reports the token value, the same fallback writeToIntent uses, so both
			// paths agree.
			return AuthType.AUTH_TOKEN.getValue();
		}
	}

	/**
	 * Empty pageStyle and language are left out of the extras. A null authType is written as the
	 * token type.
	 */
	public void writeToIntent(Intent intent) {
		// These extra keys must stay identical to the ones read in fromIntent, or the round trip
		// loses fields.
		intent.putExtra("device_id", deviceId);
		intent.putExtra("app_id", appId);
		intent.putExtra("state", state);
		intent.putExtra("package_name", packageName);
		if(!TextUtils.isEmpty(pageStyle)){
			intent.putExtra("page_style", pageStyle);
		}
		if(!TextUtils.isEmpty(language)){
			intent.putExtra("language", language);
		}
		(authType != null ? authType : AuthType.AUTH_TOKEN).writeToIntent(intent);
	}

	/**
	 * The round trip goes through the constructor, so a missing state gets a new random UUID. An
	 * unreadable auth type comes back as null.
	 */
	public static AuthInfo fromIntent(Intent intent) {
		String deviceId = intent.getStringExtra("device_id");
		String appId = intent.getStringExtra("app_id");
		String state = intent.getStringExtra("state");
		String packageName = intent.getStringExtra("package_name");
		String pageStyle = intent.getStringExtra("page_style");
		String language = intent.getStringExtra("language");

		// A null type is kept as null in the new AuthInfo, and getAuthTypeValue still reports
		// "token".
		AuthType type = AuthType.fromIntent(intent);
		return new AuthInfo(deviceId, appId, type, state, packageName, pageStyle, language);
	}
}
