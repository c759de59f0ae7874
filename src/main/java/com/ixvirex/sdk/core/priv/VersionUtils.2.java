package com.ixvirex.sdk.core.priv;

public class VersionUtils {

	public final static String VERSION = "1.0.3350";
    public final static int GREATER = 2;
    public final static int EQUAL = 1;
    public final static int LESS = 0;
    public final static int ERROR = -1;
    
    /**
 	 * Compare two version names part by part, up to the length of the shorter one.
     * @return GREATER, EQUAL or LESS for the first version against the second, ERROR if a part is not a number.
     */
    public static int compareVersions(String one, String another) {
        try {
            // Dot is escaped because split takes a regex.
            String[] first = one.split("\\.");
            String[] second = another.split("\\.");
            // Extra parts of the longer version are ignored, so "1.2" and "1.2.5" compare EQUAL.
            int len = Math.min(first.length, second.length);
            for (int i = 0; i < len; i++) {
                int firstInt = Integer.parseInt(first[i]);
                int secondInt = Integer.parseInt(second[i]);
                if (firstInt != secondInt) {
                    return (firstInt > secondInt) ? GREATER : LESS;
                }
            }
        } catch(Exception e) {
            // Also reached for null input or a part too large for an int.
            return ERROR;
        }

        return EQUAL;
    }
}
