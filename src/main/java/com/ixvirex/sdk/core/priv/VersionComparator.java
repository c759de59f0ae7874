/*
 * Compares dotted version strings numerically, segment by segment, and reports the outcome as one
 * of four int codes.
 */
package com.ixvirex.sdk.core.priv;

/**
 * 比较两个版本字符串，以判定哪个数字比较大。
 */
public class VersionComparator {

    public static final String VERSION = "1.1.4283";

    /**
     * These codes are not signed like Comparator results (LESS is 0), so callers must test against
     * the named constants.
     */
    public static final int LESS = 0;
    public static final int EQUAL = 1;
    public static final int GREATER = 2;
    public static final int INVALID = -1;

    /**
     * Compares version1 to version2.
     * 如果版本号VERSION1大于VERSION2，则返回GREATER；如果两个版本号相等，则返回EQUAL；否则，返回LESS。
     * 如果VERSION1和VERSION2任一不合法，则返回INVALID
     * @param version1 版本字符串，在内部要按点号拆分，然后逐段比较。
     *  例如，"3.1.2222" is less than "3.1.4277".
     *  只比较两者共有的段数，多出的段被忽略。
     * @param version2 要比较的另一个版本字符串
     * @return GREATER、EQUAL、LESS 或 INVALID
     */
    public static int compareVersions(String version1, String version2) {

        // A null argument or a non-numeric segment throws here and becomes INVALID, but only if
        // parsing reaches it: "2.x" against "1.0" returns GREATER first.
        try {
            String[] segments1 = version1.split("\\.");
            String[] segments2 = version2.split("\\.");

            int version_len = Math.min(segments1.length, segments2.length);
            for (int i = 0; i < version_len; i++) {
                int v1 = Integer.parseInt(segments1[i]);
                int v2 = Integer.parseInt(segments2[i]);
                if (v1 != v2) {
                    return (v1 > v2) ? GREATER : LESS;
                }
            }
        } catch (Exception ex) {
            return INVALID;
        }
        // Also reached when the shared segments match, so "1.2" against "1.2.5" gives EQUAL.
        return EQUAL;
    }

}
