/*
 * Compares dotted version strings numerically, segment by segment, and reports one of the result
 * constants.
 */
package com.ixvirex.sdk.core.priv;

public class VersionUtil {

	public static final String SDK_VERSION = "1.0.3449";

	public static final int RESULT_GREATER = 2; // 大于
	public static final int RESULT_EQUAL = 1; // 等于
	public static final int RESULT_LESS = 0; // 小于
	public static final int RESULT_INVALID = -1; // 比较失败

	/**
	 * 现有版本>远程版本，返回2 <br/>
	 * 现有版本=远程版本，返回1 <br/>
	 * 现有版本<远程版本，返回0 <br/>
	 * 版本格式无法识别，返回-1
	 *
	 * @param version1
	 *            现有版本
	 * @param version2
	 *            远程版本
	 * @return 比较结果
	 */
	public static int compareVersion(String version1, String version2) {
		try {
			String[] ver1Strs = version1.split("\\.");
			String[] ver2Strs = version2.split("\\.");

			// Only shared leading segments are compared, so "1.0" and "1.0.5" count as equal.
			int len = Math.min(ver1Strs.length, ver2Strs.length);
			for (int i = 0; i < len; i++) {
				int num1 = Integer.parseInt(ver1Strs[i]);
				int num2 = Integer.parseInt(ver2Strs[i]);
				if (num1 == num2) {
					continue;
				} else {
					// The first differing segment decides, e.g. "1.10" vs "1.9": 10 > 9 gives
					// RESULT_GREATER.
					return num1 > num2 ? RESULT_GREATER : RESULT_LESS;
				}
			}
			return RESULT_EQUAL;
		} catch (Exception e) {
			// Reached for null input or a non-numeric segment such as "1.a".
			return RESULT_INVALID;
		}
	}
}
