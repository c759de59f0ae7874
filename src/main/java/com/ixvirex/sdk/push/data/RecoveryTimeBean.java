/*
 * Serializable timer that records its creation time and reports whether a millisecond timeout has
 * since elapsed.
 */
package com.ixvirex.sdk.push.data;

import java.io.Serializable;

public class RecoveryTimeBean implements Serializable {
    private long startTime;
    private long timeout;

    public RecoveryTimeBean(long timeout) {
        startTime = System.currentTimeMillis();
        this.timeout = timeout;
    }

    public boolean isRecovered() {
        // A zero or negative timeout counts as recovered immediately.
        if(timeout > 0L) {
            return Math.abs(System.currentTimeMillis() - startTime) > timeout;
        }
        return true;
    }
}
