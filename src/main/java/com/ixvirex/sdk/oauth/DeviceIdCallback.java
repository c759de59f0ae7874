package com.ixvirex.sdk.oauth;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;

final class DeviceIdCallback implements DroiCallback<String> {

    @Override
    public void result(String result, DroiError error) {
        // Both the id and the error are passed on unchecked, and DroiOauth decides what each
        // means.
        DroiOauth.onGetDeviceIdResult(result, error);
    }
}
