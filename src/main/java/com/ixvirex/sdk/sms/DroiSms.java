/*
 * Static entry point that forwards SMS code requests and code checks to one shared DroiSmsImpl.
 * initialize must run first, because it stores the implementation in instance, which
 * DroiSmsConnection and SmsRequest also read. Each overload without a country code passes
 * SmsConstants.countryCode, and the full overloads replace an empty or null country code with that
 * default before delegating. Blocking variants return a DroiError, while background variants hand
 * the result to a DroiSmsCallback.
 */
package com.ixvirex.sdk.sms;

import android.content.Context;
import android.text.TextUtils;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.sms.util.SmsConstants;

import java.util.HashMap;

public class DroiSms {

    /**
     * Null until initialize succeeds; every public method here checks it first, and other classes
     * in this package dereference it directly while building and sending requests.
     */
    protected static DroiSmsImpl instance;

    /**
     * DroiSmsImpl.getInstance returns the first instance it built and ignores later arguments, so
     * a second call with another sid keeps the first app id; setApiKey is what changes it. A null
     * context leaves instance null.
     */
    public static void initialize(Context context, String sid) {
        instance = DroiSmsImpl.getInstance(context, sid);
    }

    /**
     * Replaces the app id passed to DroiCloud.callRestApi for later requests; before
     * initialization it only logs.
     */
    public static void setApiKey(String id) {
        if (instance != null) {
            instance.setApiKey(id);
        } else {
            DroiSmsLogger.error("DroiSms", "Please initialize DroiSms!");
        }
    }

    public static DroiError getSMSCode(String phoneNum, String templateName) {
        return getSMSCode(SmsConstants.countryCode, phoneNum, templateName);
    }

    public static DroiError getSMSCode(String countryCode, String phoneNum, String templateName) {
        return getSMSCodeWithExtra(countryCode, phoneNum, templateName, null);
    }

    public static DroiError getSMSCodeWithExtra(String phoneNum, String templateName, HashMap<String, String> extra) {
        return getSMSCodeWithExtra(SmsConstants.countryCode, phoneNum, templateName, extra);
    }

    /**
     * get sms code
     *
     * @param phoneNum 请求发送验证码的手机号
     * @return 结果
     */
    public static DroiError getSMSCodeWithExtra(String countryCode, String phoneNum, String templateName, HashMap<String, String> extra) {
        if (instance != null) {
            // TextUtils.isEmpty is true for both null and "", so a caller passing "" gets the same
            // SmsConstants.countryCode default as the shorter overloads.
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = SmsConstants.countryCode;
            }
            return instance.getSMSCode(countryCode, phoneNum, templateName, extra);
        } else {
            // Without initialization the caller gets a DroiSmsError.ERROR result instead of an
            // exception.
            DroiSmsLogger.error("DroiSms", "Please initialize DroiSms!");
            return new DroiError(DroiSmsError.ERROR, "DroiSms not initialized yet!");
        }
    }

    public static void getSMSCodeInBackground(String phoneNum, String templateName, DroiSmsCallback callback) {
        getSMSCodeInBackground(SmsConstants.countryCode, phoneNum, templateName, callback);
    }

    public static void getSMSCodeInBackground(String countryCode, String phoneNum, String templateName, DroiSmsCallback callback) {
        getSMSCodeWithExtraInBackground(countryCode, phoneNum, templateName, callback, null);
    }

    public static void getSMSCodeWithExtraInBackground(String phoneNum, String templateName, DroiSmsCallback callback, HashMap<String, String> extra) {
        getSMSCodeWithExtraInBackground(SmsConstants.countryCode, phoneNum, templateName, callback, extra);
    }

    /**
     * get sms code in background
     *
     * @param phoneNum 请求发送验证码的手机号
     * @param callback 执行操作完成后的回调函数
     */
    public static void getSMSCodeWithExtraInBackground(String countryCode, String phoneNum, String templateName, DroiSmsCallback callback, HashMap<String, String> extra) {
        if (instance != null) {
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = SmsConstants.countryCode;
            }
            instance.getSMSCodeInBackground(countryCode, phoneNum, templateName, callback, extra);
        } else {
            // Before initialization the callback is never invoked; only a log line is written.
            DroiSmsLogger.error("DroiSms", "Please initialize DroiSms!");
        }
    }

    public static DroiError verifySMSCode(String phoneNum, String smsCode) {
        return verifySMSCode(SmsConstants.countryCode, phoneNum, smsCode);
    }

    /**
     * verify sms code
     *
     * @param phoneNum 提交验证码的手机号
     * @param smsCode  用户收到的验证码
     * @return 结果
     */
    public static DroiError verifySMSCode(String countryCode, String phoneNum, String smsCode) {
        if (instance != null) {
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = SmsConstants.countryCode;
            }
            return instance.verifySMSCode(countryCode, phoneNum, smsCode);
        } else {
            DroiSmsLogger.error("DroiSms", "Please initialize DroiSms!");
            return new DroiError(DroiSmsError.ERROR, "DroiSms not initialized yet!");
        }
    }

    public static void verifySMSCodeInBackground(String phoneNum, String smsCode, DroiSmsCallback callback) {
        verifySMSCodeInBackground(SmsConstants.countryCode, phoneNum, smsCode, callback);
    }

    /**
     * verify sms code in background
     *
     * @param phoneNum 提交验证码的手机号
     * @param smsCode  用户收到的验证码
     * @param callback 执行操作完成后的回调函数
     */
    public static void verifySMSCodeInBackground(String countryCode, String phoneNum, String smsCode, DroiSmsCallback callback) {
        if (instance != null) {
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = SmsConstants.countryCode;
            }
            instance.verifySMSCodeInBackground(countryCode, phoneNum, smsCode, callback);
        } else {
            // As in the get-code variant, the callback is not called here.
            DroiSmsLogger.error("DroiSms", "Please initialize DroiSms!");
        }
    }
}
