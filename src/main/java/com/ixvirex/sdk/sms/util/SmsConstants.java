/*
 * Holds a public, mutable country code string shared process-wide.
 */
package com.ixvirex.sdk.sms.util;

public class SmsConstants {
	
	public static String countryCode = "86";
}
