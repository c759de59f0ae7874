/*
 * Request body for both SMS calls: the get-code constructor fills template and extra, and the
 * verify constructor fills smsCode. toJson adds the device id, app id and app signature hash, and
 * returns null on a JSONException, which DroiSmsConnection reports as "input error".
 */
package com.ixvirex.sdk.sms;

import com.ixvirex.sdk.core.SmsCoreHelper;
import com.ixvirex.sdk.sms.util.Tool;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SmsRequest {
    private String countryCode;
    private String phoneNum;
    private String smsCode;
    private String template;
    private Map<String, String> extra;

    SmsRequest(String countryCode, String phoneNum, String template, Map<String, String> extra) {
        this.countryCode = countryCode;
        this.phoneNum = phoneNum;
        this.template = template;
        this.extra = extra;
    }

    SmsRequest(String countryCode, String phoneNum, String smsCode) {
        this.countryCode = countryCode;
        this.phoneNum = phoneNum;
        this.smsCode = smsCode;
    }

    JSONObject toJson() {
        JSONObject jsonRequest = new JSONObject();

        try {
            jsonRequest.put("did", SmsCoreHelper.getDeviceId());
            jsonRequest.put("appid", SmsCoreHelper.getAppId());

            // Needs DroiSms.instance set, since its context is used for the signature hash.
            jsonRequest.put("sign", Tool.getSignatureHash(DroiSms.instance.context));
            jsonRequest.put("country", countryCode);
            jsonRequest.put("phoneNum", phoneNum);
            // Android's JSONObject.put drops a key whose value is null, so each request carries
            // only the fields its constructor set.
            jsonRequest.put("smsCode", smsCode);
            jsonRequest.put("template", template);

            if (this.extra != null && this.extra.size() != 0) {
                JSONObject extraJson = new JSONObject();
                for (Map.Entry<String, String> entry : extra.entrySet()) {
                    extraJson.put(entry.getKey(), entry.getValue());
                }
                // Extra is sent as a JSON string, not a nested object, e.g. {"k":"v"} becomes
                // "extra":"{\"k\":\"v\"}"; an empty map leaves the key out.
                jsonRequest.put("extra", extraJson.toString());
            }
        } catch (JSONException e) {
            return null;
        }

        return jsonRequest;
    }
}
