package com.ixvirex.sdk.core;

import android.os.Bundle;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.DroiExceptionErrorCode;
import com.ixvirex.sdk.core.priv.CorePriv;

import java.nio.charset.Charset;

/**
 * REST calls to the cloud, sent through {@link CloudClient} with the headers CoreService gives a
 * cloud call.
 */
public class DroiCloud {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public enum Method {
        GET, POST, PUT, DELETE
    }

    /**
     * @return the answer's body, or null with the failure put into {@code error}
     */
    public static String callRestApi(String appId, String path, Method method, String body, DroiError error) {
        if (error == null) {
            error = new DroiError();
        }
        // A null body sends no bytes; any other body is sent as UTF-8.
        CloudClient.Request request = CloudClient.Request.create(path, body == null ? null : body.getBytes(UTF8));
        request.method = method.name();
        Bundle headers = CoreService.createDefaultBundleForCloudCall();
        if (appId != null) {
            headers.putString(CoreService.HEADER_APP_ID, appId);
        }
        // Bundle.getString gives null for a value that is not a String, so such default headers go
        // out with a null value.
        for (String name : headers.keySet()) {
            request.addHeader(name, headers.getString(name));
        }
        request.addHeader("Content-Type", "application/json");

        CloudClient.Response response = new CloudClient(CorePriv.getContext()).send(request);
        // With status 0 (no answer) or 200, the client's own error code is used. Any other status
        // is mapped, so a 404 becomes toErrorCode(404).
        if (response.getStatus() != 200 || response.getErrorCode() != 0) {
            error.setCode(response.getStatus() == 0 || response.getStatus() == 200 ? response.getErrorCode()
                    : DroiExceptionErrorCode.toErrorCode(response.getStatus()));
            error.setAppendedMessage("callRestApi fail. status: " + response.getStatus() + ", error: "
                    + response.getErrorCode());
            return null;
        }
        // Resetting error on success stops a reused DroiError from keeping an earlier failure.
        error.setCode(DroiError.OK);
        error.setAppendedMessage(null);
        // A successful call with an empty body also returns null, so check the error code rather
        // than the return value.
        return response.getBody() == null ? null : new String(response.getBody(), UTF8);
    }
}
