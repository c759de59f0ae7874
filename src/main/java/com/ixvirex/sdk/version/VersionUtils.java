package com.ixvirex.sdk.version;

public class VersionUtils {

    public static final String VERSION = "0.5.242";

    public static final int GREATER = 2;
    public static final int EQUAL = 1;
    public static final int LESS = 0;
    public static final int ERROR = -1;

    /**
     * Compares dot-separated numeric versions part by part, up to the shorter one's length.
     * Returns GREATER, EQUAL or LESS for the first argument against the second, or ERROR if a part is not a number.
     */
    public static int compareVersions(String sdkversion, String version) {
        try {
            String[] sdkitems = sdkversion.split("\\.");
            String[] items = version.split("\\.");
            int minlen = Math.min(sdkitems.length, items.length);
            for (int i = 0; i < minlen; i++) {
                int item_sdk = Integer.parseInt(sdkitems[i]);
                int item = Integer.parseInt(items[i]);
                if (item_sdk != item) {
                    return item_sdk > item ? GREATER : LESS;
                }
            }
            // Trailing parts beyond the shorter length are ignored, so "1.2" and "1.2.5" compare
            // as EQUAL.
            return EQUAL;
        } catch (Exception ex) {
            // A null argument, an empty part, a non-numeric part such as "1.x", or one beyond int
            // range lands here.
            return ERROR;
        }
    }
}
