/*
 * Stores when an offline period began and how long it lasts, so shouldOnLine reports whether it
 * has passed.
 */
package com.ixvirex.sdk.push.data;

import java.io.Serializable;

public class OfflineTimeBean implements Serializable {
    private long createTime;
    private long offlineTime;

    public OfflineTimeBean(long offlineTime) {
        this.createTime = System.currentTimeMillis();
        this.offlineTime = offlineTime;
    }

    public boolean shouldOnLine() {
        // A zero or negative duration means online at once.
        if (offlineTime > 0) {
            return Math.abs(System.currentTimeMillis() - createTime) > offlineTime;
        }
        return true;
    }
}
