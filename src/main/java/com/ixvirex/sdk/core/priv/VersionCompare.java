/*
 * Compares two dot-separated version strings part by part and reports the result as one of four
 * integer codes, alongside a fixed version string.
 */
package com.ixvirex.sdk.core.priv;

public class VersionCompare {
	
	public static final String version = "0.5.3060";
	
	/**
	 * These codes do not follow the usual compareTo convention: less is 0, not negative, and only
	 * error is negative.
	 */
	public static final int less = 0;
	public static final int equal = 1;
	public static final int greater = 2;
	public static final int error = -1;
	
	// Compares dot-separated numeric parts up to the shorter version's length;
	// any parse failure yields error.
	public static int compareVersions(String version1, String version2) {
		try {
			String[] v1 = version1.split("\\.");
			String[] v2 = version2.split("\\.");
			int minLength = Math.min(v1.length, v2.length);
			for(int index = 0; index < minLength; index++) {
				int value1 = Integer.parseInt(v1[index]);
				int value2 = Integer.parseInt(v2[index]);
				// The first differing part decides the result, so later parts are never parsed;
				// "2.x" against "1.x" returns greater without failing on "x".
				if(value1 != value2)
					return value1 > value2 ? greater : less;
			}
			
			// Extra trailing parts are ignored, so "1.2" and "1.2.5" compare as equal.
			return equal;
		} catch(Exception e) {
			return error;
		}
	}
}
