package com.ixvirex.sdk.account.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.ixvirex.sdk.core.Core;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account SDK's helpers. The logged-in account is kept in the "com.ixvirex.sdk.account_pref"
 * preferences (where AccountManagerImpl writes the "logout" flag): one entry per account name
 * holding {openid, token, username, password}, and the name of the current one.
 */
public class AccountUtils {
    private static final String PREF = "com.ixvirex.sdk.account_pref";
    /**
     * Eleven digits, a 1 then 3 to 9, e.g. 13812345678; no country code, spaces or plus sign.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /** The names the account server gives anonymous accounts. */
    private static final Pattern ANONYM = Pattern.compile("^[A-Za-z][A-Za-z0-9]{5,31}$");
    /**
     * Held in memory only: null until the first store in this process, then replaced on each
     * store.
     */
    private static HashMap<String, String> savedCredentials;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    /** 1 phone number, 2 email, 3 anonymous account name, -1 none of them. */
    public static int getAccountType(String name) {
        if (TextUtils.isEmpty(name)) return -1;
        if (PHONE.matcher(name).matches()) return 1;
        if (Patterns.EMAIL_ADDRESS.matcher(name).matches()) return 2;
        // Checked last, though a phone number starts with a digit and an email has an @, so
        // neither can match here.
        if (ANONYM.matcher(name).matches()) return 3;
        return -1;
    }

    /** A phone number, the name an account is registered under. */
    public static boolean isValidUsername(String name) {
        return name != null && PHONE.matcher(name).matches();
    }

    public static boolean isValidPassword(String password) {
        // 6 to 16 characters with no whitespace; any other symbols count.
        return password != null && password.matches("^\\S{6,16}$");
    }

    /** The number with its middle digits hidden, e.g. 138****5678. */
    public static String formatPhoneNumber(String phone) {
        // Below 8 characters the first 3 and last 4 would hide nothing, so the number is returned
        // as is.
        if (phone == null || phone.length() < 8) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** An account name for display: an email's name part hidden, a phone number's middle. */
    public static String formatAccountName(String name) {
        int at = name == null ? -1 : name.indexOf('@');
        if (at > 0) return name.substring(0, Math.min(2, at)) + "***" + name.substring(at);
        return formatPhoneNumber(name);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /** The current account's {openid, token, username, password}, or null. */
    public static String[] getStoredOpenIdToken(Context context) {
        return getOpenIdTokenFor(prefs(context).getString("current", null), context);
    }

    /** {openid, token, username, password} stored for an account name, or null. */
    public static String[] getOpenIdTokenFor(String accountName, Context context) {
        String stored = accountName == null ? null : prefs(context).getString("account." + accountName, null);
        if (stored == null) return null;
        try {
            JSONArray a = new JSONArray(stored);
            // optString gives "" for missing positions, so a short array still yields four
            // non-null strings.
            return new String[]{a.optString(0), a.optString(1), a.optString(2), a.optString(3)};
        } catch (JSONException e) {
            // An unparsable entry counts as no stored account.
            return null;
        }
    }

    public static boolean isAccountLogout(Context context) {
        return prefs(context).getBoolean("logout", false);
    }

    /** Keeps an account as the current one and clears the logout mark; a null password keeps the stored one. */
    public static void saveLoginInfo(Context context, String openId, String token, String username) {
        store(context, openId, token, username, null);
    }

    private static void store(Context context, String openId, String token, String username, String password) {
        if (password == null) {
            String[] old = getOpenIdTokenFor(username, context);
            // An account with no stored entry gets an empty password.
            password = old == null ? "" : old[3];
        }
        JSONArray a = new JSONArray().put(openId).put(token).put(username).put(password);
        // commit writes before returning, so a read right after sees the new account as current.
        prefs(context).edit().putString("account." + username, a.toString()).putString("current", username)
                .putBoolean("logout", false).commit();
        // A new map each time, so a map returned earlier keeps its old values.
        savedCredentials = new HashMap<String, String>();
        savedCredentials.put("username", username);
        savedCredentials.put("password", password);
    }

    /** Stores a login reply (openid, token, userinfo) with the password it was made with. */
    public static void saveAccount(Context context, String resultJson, String password) {
        try {
            JSONObject json = new JSONObject(resultJson);
            // A missing or non-zero result stores nothing.
            if (json.optInt("result", -1) != 0) return;
            JSONObject info = json.optJSONObject("userinfo");
            // Name fallback: userinfo.username, then userinfo.anonym, then the top-level anonym.
            String name = info == null ? "" : info.optString("username");
            if (TextUtils.isEmpty(name) && info != null) name = info.optString("anonym");
            if (TextUtils.isEmpty(name)) name = json.optString("anonym");
            // getString throws when openid or token is missing; the reply is then logged and
            // nothing stored.
            store(context, json.getString("openid"), json.getString("token"), name, password);
        } catch (JSONException e) {
            AccountLog.logWarning(e);
        }
    }

    public static void saveOpenIdToken(Context context, String resultJson) {
        saveAccount(context, resultJson, null);
    }

    /** Stores a new password for the current account. */
    public static void saveAccountPassword(Context context, String password) {
        String[] cur = getStoredOpenIdToken(context);
        // With no current account nothing is stored.
        if (cur != null) store(context, cur[0], cur[1], cur[2], password);
    }

    /** The username and password last saved in this process, or null. */
    public static HashMap<String, String> getSavedCredentials() {
        return savedCredentials;
    }

    /** {device model, device id}. */
    public static String[] getDeviceInfo(Context context) {
        return new String[]{Build.MODEL, Core.getDroiDeviceId()};
    }

    /** The MD5 of the app's signing certificate. */
    public static String getSign(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is hashed; any failure returns an empty string.
            return Md5Util.md5(info.signatures[0].toByteArray());
        } catch (Exception e) {
            AccountLog.logWarning(e);
            return "";
        }
    }

    public static String getRandomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        // Each character is drawn uniformly from 62 letters and digits by SecureRandom.
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Called before setContentView: the account screens have no title bar. */
    public static void setupWindow(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
