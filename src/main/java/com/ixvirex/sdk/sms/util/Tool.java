/*
 * Static helpers for a phone-number format check, a fingerprint of the app's signing certificate,
 * and country data from string-array resources. getCountryGroups reads lettered arrays through
 * ResourceUtils, getCountryCodes flattens them into a map, and isValidCountryCode searches its
 * values, re-reading resources each call.
 */
package com.ixvirex.sdk.sms.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.ixvirex.sdk.sms.DroiSmsLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.regex.Pattern;

public class Tool {

    public static boolean isPhoneNumber(String phone) {
        if (phone != null && !phone.isEmpty()) {
            // Accepts exactly 11 digits starting with 1 whose second digit is 3, 4, 5, 7 or 8;
            // e.g. 13812345678 passes, while 12812345678 and 1381234567 fail.
            Pattern pattern = Pattern.compile("^1[34578]\\d{9}$");
            return pattern.matcher(phone).matches();
        }
        return false;
    }

    /**
     * get key hash
     *
     * @return key hash
     */
    public static String getSignatureHash(Context context) {

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signature = info.signatures[0];
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            // Only the first signature is hashed; the digest comes back as uppercase hex pairs
            // joined by colons, e.g. bytes 0x0A, 0xFF give 0A:FF, and either caught exception
            // yields null.
            return toHexString(md.digest());
        } catch (PackageManager.NameNotFoundException e) {
            DroiSmsLogger.logException("Tool", e);
        } catch (NoSuchAlgorithmException e) {
            DroiSmsLogger.logException("Tool", e);
        }
        return null;
    }

    private static String toHexString(byte[] block) {
        StringBuffer buf = new StringBuffer();

        int len = block.length;

        for (int i = 0; i < len; i++) {
            byte2hex(block[i], buf);
            if (i < len - 1) {
                buf.append(":");
            }
        }
        return buf.toString();
    }

    private static void byte2hex(byte b, StringBuffer buf) {
        char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // Masking before shifting keeps the index in 0..15 for negative bytes: -1 promotes to
        // 0xFFFFFFFF, & 0xf0 gives 0xF0, >> 4 gives 15, which maps to F.
        int high = ((b & 0xf0) >> 4);
        int low = (b & 0x0f);
        buf.append(hexChars[high]);
        buf.append(hexChars[low]);
    }

    /** get all countries */
    public static HashMap<Character, ArrayList<String[]>> getCountryGroups(Context context) {
        HashMap<Character, ArrayList<String[]>> all = null;

        // Letters are probed in order and the LinkedHashMap keeps that order; letters with no or
        // empty arrays are left out, and null is returned when no letter yields an entry.
        for (char c = 'A'; c <= 'Z'; c++) {
            String key = "smssdk_country_group_" + Character.toLowerCase(c);
            int resId = ResourceUtils.getInstance(context).getArray(key);

            if (resId > 0) {
                ArrayList<String[]> group = null;
                String[] countries = context.getResources().getStringArray(resId);

                if (countries != null) {
                    for (String country : countries) {
                        // Each entry becomes its comma-separated fields, e.g. "a,b" yields {"a",
                        // "b"}.
                        String[] countryCell = country.split(",");
                        if (group == null) {
                            group = new ArrayList<String[]>();
                        }
                        group.add(countryCell);
                    }
                }

                if (group != null) {
                    if (all == null) {
                        all = new LinkedHashMap<Character, ArrayList<String[]>>();
                    }
                    all.put(c, group);
                }
            }
        }

        return all;
    }

    /** get the codes of all countries */
    public static HashMap<String, String> getCountryCodes(Context context) {
        HashMap<String, String> all = new HashMap<String, String>();
        HashMap<Character, ArrayList<String[]>> data = getCountryGroups(context);
        for (Entry<Character, ArrayList<String[]>> entry : data.entrySet()) {
            ArrayList<String[]> countries = entry.getValue();

            for (String[] country : countries) {
                // The first field is the key and the second the value; a later entry with the same
                // first field replaces the earlier one.
                all.put(country[0], country[1]);
            }
        }
        return all;
    }

    /**
     * Checks whether the country code is valid
     *
     * @param countryCode country code to check
     * @return Countrycode is valid, return true otherwise return false.
     */
    public static boolean isValidCountryCode(String countryCode, Context context) {
        HashMap<String, String> all = getCountryCodes(context);
        // Checks the second fields of entries, since those are the map's values.
        return all.containsValue(countryCode);
    }
}
