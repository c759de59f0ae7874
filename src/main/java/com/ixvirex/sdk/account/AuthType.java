/*
 * Names the two kinds of authorization result, and each constant carries the value returned by
 * getValue. An intent carries the constant's name, not that value, and fromIntent reads it back
 * with valueOf.
 */
package com.ixvirex.sdk.account;

import android.content.Intent;

import com.ixvirex.sdk.account.util.AccountLog;

public enum AuthType {

	AUTH_CODE("code"),

	AUTH_TOKEN("token");

	String value = "token";

	AuthType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void writeToIntent(Intent intent) {
		intent.putExtra("auth_type", this.name());
	}

	/**
	 * An unknown name yields null after logging; a missing extra yields null.
	 */
	public static AuthType fromIntent(Intent intent) {
		String value = intent.getStringExtra("auth_type");
		AuthType type = null;
		if (value == null) {
			return type;
		}
		try{
			type = AuthType.valueOf(value);
		} catch(IllegalArgumentException e){
			AccountLog.logError(e);
		}
		return type;
	}
}
