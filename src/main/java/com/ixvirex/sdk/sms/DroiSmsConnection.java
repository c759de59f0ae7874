/*
 * Sends a serialized SmsRequest as a POST to one of two REST paths and turns the transport outcome
 * and the server's JSON reply into a single DroiError. Both public methods create a fresh error,
 * let send fill it, then return it.
 */
package com.ixvirex.sdk.sms;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.DroiCloud;

import org.json.JSONException;
import org.json.JSONObject;

public class DroiSmsConnection {
    public static DroiError getSmsCode(SmsRequest request) {
        DroiError error = new DroiError();
        send(request.toJson(), "/api/v2/droisms/1/getsmscode", error);
        return error;
    }

    public static DroiError verifySmsCode(SmsRequest request) {
        DroiError error = new DroiError();
        send(request.toJson(), "/api/v2/droisms/1/verifysmscode", error);
        return error;
    }


    /**
     * Writes its result into errorOut; DroiSms.instance must already be set, because its appId is
     * passed to callRestApi.
     */
    private static void send(JSONObject jsonRequest, String suffix, DroiError errorOut) {
        int errorCode;

        if (errorOut == null) {
            errorOut = new DroiError();
        }

        // 判断入参
        if (null == jsonRequest) {
            // A null request means SmsRequest.toJson hit a JSONException, so no network call is
            // made.
            errorOut.setCode(DroiSmsError.ERROR);
            errorOut.setAppendedMessage("input error");
            return;
        }


        // 请求内容含验证码，只记录接口路径
        DroiSmsLogger.info("DroiSmsConnection", "request:" + suffix);

        String result = DroiCloud.callRestApi(DroiSms.instance.appId, suffix, DroiCloud.Method.POST,
                jsonRequest.toString(), errorOut);

        // callRestApi records transport failures in errorOut itself, so a failed call keeps that
        // code.
        if (!errorOut.isOk()) {
            return;
        }

        if (null == result) {
            errorOut.setCode(DroiSmsError.ERROR);
            errorOut.setAppendedMessage("server error");
        } else {
            DroiSmsLogger.info("DroiSmsConnection", "result:" + result);
            try {
                JSONObject jsonResult = new JSONObject(result);
                errorCode = jsonResult.getInt("errorCode");
                // Server code 0 becomes DroiError.OK and any other code passes through, e.g.
                // -10001 reaches the presenter as REQ_INTERVAL_TOO_SHORT. A reply without
                // errorCode throws JSONException and becomes ERROR.
                if (DroiSmsError.OK == errorCode) {
                    errorOut.setCode(DroiError.OK);
                    errorOut.setAppendedMessage("ok");
                } else {
                    errorOut.setCode(jsonResult.getInt("errorCode"));
                    errorOut.setAppendedMessage(jsonResult.optString("errorInfo", "ERROR INFO MISSING"));
                }
            } catch (JSONException e) {
                errorOut.setCode(DroiSmsError.ERROR);
                errorOut.setAppendedMessage("output json exception");
            }
        }
    }
}
