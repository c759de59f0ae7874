/*
 * Compares two dot-separated numeric version strings part by part and returns one of the four int
 * constants. The SDK's own version is also kept here.
 */
package com.ixvirex.sdk.core.priv;

public class VersionUtils {
	public static final String sdkVersion = "0.5.2885";

	public final static int invalid = -1;
    public final static int less = 0;
    public final static int equal = 1;
    public final static int greater = 2;

    /**
     * -1 : invalid<br>
     * 0 : less<br>
     * 1 : equal<br>
     * 2 : greater<br>
     */
    public static int compareVersions(String version, String version2) {
    	int result = equal;
		try {
			String[] thisVers = version.split("\\.");
			String[] otherVers = version2.split("\\.");
			 
			// Only the shared leading parts are compared, so "1.2" against "1.2.5" gives equal.
			int length = Math.min(thisVers.length, otherVers.length);
			for(int i=0; i<length; i++){
				// A non-numeric part or a null argument throws, and the result becomes invalid. A
				// part after the first difference is never parsed.
				int thisVer = Integer.parseInt(thisVers[i]);
			    int otherVer = Integer.parseInt(otherVers[i]);
			    if(thisVer != otherVer){
			        if(thisVer > otherVer){
			            result = greater;
			        }else{
			            result = less;
			        }
			        break;
			    }
			}
		} catch (Exception e) {
			result = invalid;
		}
        return result;
    }


}
