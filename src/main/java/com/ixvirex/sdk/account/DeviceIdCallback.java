/*
 * Adapts the generic DroiCallback to DroiAccount.onGetDeviceIdResult, passing the device id and
 * the error straight through.
 */
package com.ixvirex.sdk.account;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;

final class DeviceIdCallback implements DroiCallback<String> {

    public void onDeviceIdResult(String deviceId, DroiError result) {
        DroiAccount.onGetDeviceIdResult(deviceId, result);
    }

    @Override
    public void result(String result, DroiError error) {
        onDeviceIdResult(result,error);
    }
}
