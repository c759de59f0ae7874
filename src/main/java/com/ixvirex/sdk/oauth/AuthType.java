/*
 * Maps each OAuth grant mode to the response_type string sent to the server, and carries a mode
 * across an Intent by its constant name under the "auth_type" extra.
 */
package com.ixvirex.sdk.oauth;

import android.content.Intent;

import com.ixvirex.sdk.account.util.AccountLog;

public enum AuthType {
	
	AUTH_CODE("code"), AUTH_TOKEN("token");
	
	/**
	 * Each constant passes its own string to the constructor, so this default is replaced for both
	 * constants.
	 */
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
     * Returns null after logging when the stored name matches no constant.
     */
    public static AuthType fromIntent(Intent intent) {
        final String name = intent.getStringExtra("auth_type");
        AuthType authType = null;
        try {
            authType = AuthType.valueOf(name);
        } catch (IllegalArgumentException e) {
            AccountLog.logError(e.getMessage());
        }

        return authType;
    }
}
