/*
 * Serializable holder of one boolean flag, fixed at construction and read back through its getter.
 */
package com.ixvirex.sdk.push.data;

import java.io.Serializable;

public class ClientPushableBean implements Serializable {
    private boolean pushable;

    public ClientPushableBean(boolean pushable) {
        this.pushable = pushable;
    }

    public boolean isPushable() {
        return pushable;
    }
}
