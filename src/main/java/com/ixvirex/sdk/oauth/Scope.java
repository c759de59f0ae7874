package com.ixvirex.sdk.oauth;

import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The account information an app asks for in getAccountInfo. getScopes joins the values with
 * commas, in the given order and without repeats.
 */
public enum Scope {

	USER_INFO("userinfo");

	final String value;

	Scope(String value) {
		this.value = value;
	}

	/**
	 * Returns null for a null or empty array, which getAccountInfo reports as 470001.
	 */
	static String getScopes(Scope[] scopes) {
		if (scopes == null) {
			return null;
		}
		// Keeps insertion order with no repeats: {USER_INFO, null, USER_INFO} gives "userinfo".
		Set<String> values = new LinkedHashSet<String>();
		for (Scope scope : scopes) {
			if (scope != null) {
				values.add(scope.value);
			}
		}
		// An array holding only nulls also returns null.
		return values.isEmpty() ? null : TextUtils.join(",", values);
	}
}
