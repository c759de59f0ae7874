/*
 * Stand-in for the cloud's SMS code service (/api/v2/droisms/1/), which can't be had here. It
 * issues a random code per phone number and "delivers" it to an inbox that a test or run reads
 * back, as the phone would receive it; it refuses a new code for the same number within a minute
 * and checks codes for real (one use each; five wrong tries drop the code). It answers with the
 * errorCode values the SDK maps (DroiSmsError). It is no part of the SDK; the README names it.
 */
package com.ixvirex.stubs;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class SmsStandIn implements StandInServer.Route {
    public static final String PATH = "/api/v2/droisms/1/";
    static final long INTERVAL_MS = 60 * 1000;
    static final int MAX_TRIES = 5;

    /** The last code each phone ("country phoneNum") received. */
    private static final Map<String, String> inbox = new HashMap<>();

    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> sentAt = new HashMap<>();
    private final Map<String, Integer> wrongTries = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static void addTo(StandInServer server) {
        server.route(PATH, new SmsStandIn());
    }

    /** The last code sent to a phone, or null: what its owner would read off the message. */
    public static String lastCodeSentTo(String country, String phoneNum) {
        synchronized (inbox) {
            return inbox.get(country + " " + phoneNum);
        }
    }

    @Override
    public synchronized StandInServer.Answer handle(String method, String path, Map<String, String> headers, String body) {
        JSONObject request;
        try {
            request = new JSONObject(body);
        } catch (JSONException e) {
            return new StandInServer.Answer(400, "{\"error\":\"bad json\"}");
        }
        String country = request.optString("country");
        String phone = request.optString("phoneNum");
        if (!country.matches("\\d{1,4}") || !phone.matches("\\d{4,15}")) {
            return answer(-10000, "illegal phone number");
        }
        String key = country + " " + phone;
        long now = System.currentTimeMillis();
        if (path.equals(PATH + "getsmscode")) {
            Long last = sentAt.get(key);
            if (last != null && now - last < INTERVAL_MS) {
                return answer(-10001, "request interval too short");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(key, code);
            sentAt.put(key, now);
            wrongTries.remove(key);
            synchronized (inbox) {
                inbox.put(key, code);
            }
            return answer(0, "ok");
        }
        if (path.equals(PATH + "verifysmscode")) {
            String code = codes.get(key);
            if (code != null && code.equals(request.optString("smsCode"))) {
                codes.remove(key);
                return answer(0, "ok");
            }
            if (code != null && wrongTries.merge(key, 1, Integer::sum) >= MAX_TRIES) {
                codes.remove(key);
                return answer(-10004, "too many tries");
            }
            return answer(-10003, "sms code not match");
        }
        return new StandInServer.Answer(404, "{\"error\":\"no such path\"}");
    }

    private static StandInServer.Answer answer(int errorCode, String errorInfo) {
        return CloudStandIn.ok("{\"errorCode\":" + errorCode + ",\"errorInfo\":\"" + errorInfo + "\"}");
    }
}
