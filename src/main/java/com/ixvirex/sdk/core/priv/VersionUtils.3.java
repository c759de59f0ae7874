/*
 * Compares dotted numeric version strings one segment at a time and maps the outcome to the result
 * constants below.
 */
package com.ixvirex.sdk.core.priv;

public class VersionUtils {
    public static final String sdkVersion = "0.5.2898";

    public static final int resultLess = 0;
    public static final int resultEqual = 1;
    public static final int resultGreater = 2;
    public static final int resultError = -1;

    //返回0，小于；返回1，等于；返回2，大于；返回-1，报错
    public static int compareVersion(String version, String targetVersion) {
        try {
            String[] versions = version.split("\\.");
            String[] targets = targetVersion.split("\\.");
            // Only the shared prefix is compared, so "1.2" against "1.2.5" returns resultEqual.
            for (int i = 0; i < Math.min(versions.length, targets.length); i++) {
                // Segments compare as numbers, so "1.10" against "1.9" gives resultGreater; a
                // non-numeric segment or a null argument throws and yields resultError.
                int v = Integer.parseInt(versions[i]);
                int t = Integer.parseInt(targets[i]);
                if (v != t) return ((v > t) ? resultGreater : resultLess);
            }

            return resultEqual;
        } catch (Exception e) {
            return resultError;
        }
    }
}
