/*
 * Receives the DroiError of a background get-code or verify request.
 */
package com.ixvirex.sdk.sms;

import com.ixvirex.sdk.DroiError;

public interface DroiSmsCallback {
    void onResult(DroiError droiError);
}
