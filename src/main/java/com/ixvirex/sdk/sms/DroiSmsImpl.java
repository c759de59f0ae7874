/*
 * Holds the SMS state for the whole app, the application context and the app id, as a lazily
 * created singleton and does the actual work behind DroiSms. The blocking methods validate the
 * country code, then the phone number for country 86 and, for verification, the code. They then
 * build an SmsRequest and send it through DroiSmsConnection. The background methods run those same
 * blocking methods on a background task and post the callback to the "MainThread" dispatcher.
 */
package com.ixvirex.sdk.sms;

import android.content.Context;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.DroiRunnable;
import com.ixvirex.sdk.core.DroiTask;
import com.ixvirex.sdk.core.TaskDispatcher;
import com.ixvirex.sdk.sms.util.Tool;

import java.util.HashMap;

public class DroiSmsImpl {
    /**
     * Set once under the class lock and never reset.
     */
    private static DroiSmsImpl instance;

    /**
     * Sent as the app id argument of DroiCloud.callRestApi; setApiKey replaces it.
     */
    public String appId = "";
    public Context context;

    private DroiSmsImpl(Context context, String appId) {
        //传入的参数校验留给外部进行

        init(context, appId);
    }


    /**
     * DroiSmsImpl单例取得
     *
     * @param context context
     * @param appId   应用id
     * @return DroiSmsImpl
     */
    static DroiSmsImpl getInstance(Context context, String appId) {
        // The class lock ensures concurrent first calls create only one instance.
        synchronized (DroiSmsImpl.class) {
            if (instance == null) {
                // A null context returns null and leaves instance unset, so a later call with a
                // context can still create it.
                if (context != null) {
                    instance = new DroiSmsImpl(context, appId);
                } else {
                    DroiSmsLogger.error("DroiSmsImpl", "context is null");
                    return null;
                }
            }
        }

        return instance;
    }

    private void init(Context context, String appId) {
        DroiSmsLogger.info("DroiSmsImpl", "DroiSms initializing:1.1.002");

        // Only the application context is kept, so a passed activity isn't held after it is
        // destroyed.
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    void setApiKey(String id) {
        this.appId = id;
    }

    /**
     * DroiSmsImpl implement of getSMSCode
     *
     * @param phoneNum sending sms code to this phone number
     * @return error info
     */
    DroiError getSMSCode(String countryCode, final String phoneNum, String templateName, HashMap<String, String> extra) {
        // The country code is checked first, and both failures report ILLEGAL_PHONE_NO.
        if (!Tool.isValidCountryCode(countryCode, context)) {
            return new DroiError(DroiSmsError.ILLEGAL_PHONE_NO, "illegal phone number");
        }

        // The number format is checked locally only for country 86; e.g. country "1" with any
        // number goes straight to the server.
        if (countryCode.equals("86") && !Tool.isPhoneNumber(phoneNum)) {
            return new DroiError(DroiSmsError.ILLEGAL_PHONE_NO, "illegal phone number");
        } else {
            SmsRequest request = new SmsRequest(countryCode, phoneNum, templateName, extra);
            return DroiSmsConnection.getSmsCode(request);
        }
    }

    /**
     * DroiSmsImpl implement of getSMSCodeInBackground
     *
     * @param phoneNum sending sms code to this phone number
     * @param callback callback
     */
    void getSMSCodeInBackground(final String countryCode, final String phoneNum, final String templateName, final DroiSmsCallback callback, final HashMap<String, String> extra) {

        // The callback is called without a null check, so it must be non-null.
        DroiRunnable backgroundEvent = new DroiRunnable() {
            @Override
            public void run() {
                final DroiError result = getSMSCode(countryCode, phoneNum, templateName, extra);
                Runnable uiEvent = new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                };

                // onResult runs through the "MainThread" dispatcher rather than on the background
                // task.
                TaskDispatcher.getDispatcher("MainThread").enqueueTask(uiEvent);
            }
        };

        DroiTask.create(backgroundEvent).runInBackground("TaskDispatcher_BackgroundThreadName");
    }

    /**
     * DroiSmsImpl implement of verifySMSCode
     *
     * @param phoneNum 要校验对应验证码的电话号
     * @param smsCode  用户输入的验证码
     * @return error info
     */
    DroiError verifySMSCode(String countryCode, String phoneNum, String smsCode) {
        if (!Tool.isValidCountryCode(countryCode, context)) {
            return new DroiError(DroiSmsError.ILLEGAL_PHONE_NO, "illegal phone number");
        }

        if (countryCode.equals("86") && !Tool.isPhoneNumber(phoneNum)) {
            return new DroiError(DroiSmsError.ILLEGAL_PHONE_NO, "illegal phone number");
        }

        // Checked after the number, so an invalid number with an empty code reports
        // ILLEGAL_PHONE_NO.
        if (smsCode == null || smsCode.isEmpty()) {
            return new DroiError(DroiSmsError.SMS_CODE_EMPTY, "sms code is empty");
        }

        // The three-argument constructor leaves template and extra null, so they are left out of
        // the JSON.
        SmsRequest request = new SmsRequest(countryCode, phoneNum, smsCode);
        return DroiSmsConnection.verifySmsCode(request);
    }

    /**
     * DroiSmsImpl implement of verifySMSCodeInBackground
     *
     * @param phoneNum 要校验对应验证码的电话号
     * @param smsCode  用户输入的验证码
     * @param callback callback
     */
    void verifySMSCodeInBackground(final String countryCode, final String phoneNum, final String smsCode, final DroiSmsCallback callback) {
        // Uses the same thread handling as getSMSCodeInBackground, and the callback must likewise
        // be non-null.
        DroiRunnable backgroundEvent = new DroiRunnable() {
            @Override
            public void run() {
                final DroiError result = verifySMSCode(countryCode, phoneNum, smsCode);
                Runnable uiEvent = new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                };

                TaskDispatcher.getDispatcher("MainThread").enqueueTask(uiEvent);
            }
        };

        DroiTask.create(backgroundEvent).runInBackground("TaskDispatcher_BackgroundThreadName");

    }
}
