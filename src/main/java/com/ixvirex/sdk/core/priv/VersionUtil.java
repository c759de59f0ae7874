/*
 * Compares dotted numeric version strings segment by segment, returning one of the int codes
 * below.
 */
package com.ixvirex.sdk.core.priv;

public class VersionUtil {

	public static final String VERSION = "0.5.3083";

	public static final int LESS = 0;
	public static final int EQUAL = 1;
	public static final int GREATER = 2;
	public static final int INVALID = -1;

	public static int compareVersion(String v1, String v2) {
		try {
			String[] v1Arr = v1.split("\\.");
			String[] v2Arr = v2.split("\\.");
			int minLen = Math.min(v1Arr.length, v2Arr.length);

			// Segments compare as integers, so "1.10" against "1.9" gives GREATER; segments beyond
			// the shorter string are not examined.
			for (int i = 0; i < minLen; i++) {
				int x = Integer.parseInt(v1Arr[i]);
				int y = Integer.parseInt(v2Arr[i]);
				if (x != y) {
					return x > y ? GREATER : LESS;
				}
			}

			return EQUAL;

		} catch (Exception e) {
			return INVALID;
		}
	}
}
