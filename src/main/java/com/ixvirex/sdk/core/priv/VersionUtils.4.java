/*
 * Holds the SDK version string and compares dotted numeric versions segment by segment, returning
 * one of four int codes.
 */
package com.ixvirex.sdk.core.priv;

public class VersionUtils {
    public static final String VERSION = "0.5.3027";

    public static final int RESULT_LESS = 0;
    public static final int RESULT_EQUAL = 1;
    public static final int RESULT_GREATER = 2;
    public static final int RESULT_ERROR = -1;

    /**
     * 比较版本大小,不符合规则返回 RESULT_ERROR
     * @param version1 版本1
     * @param version2 版本2
     * @return RESULT_GREATER、RESULT_EQUAL、RESULT_LESS 或 RESULT_ERROR
     */
    public static int compareVersion(String version1, String version2){
        try {
            String[] vals1 = version1.split("\\.");
            String[] vals2 = version2.split("\\.");
            // Only the shared prefix is compared, so "1.2" versus "1.2.5" yields RESULT_EQUAL.
            int minLenth = Math.min(vals1.length, vals2.length);
            for(int i = 0; i < minLenth; i++) {
                // Segments compare as integers, not text, so "1.10" beats "1.9".
                int val1 = Integer.parseInt(vals1[i]);
                int val2 = Integer.parseInt(vals2[i]);
                if(val1 != val2) {
                    return val1 > val2?RESULT_GREATER:RESULT_LESS;
                }
            }
        } catch (Exception e) {
            // A null argument or a non-numeric segment such as "1.a" lands here.
            return RESULT_ERROR;
        }
        return RESULT_EQUAL;
    }
}
