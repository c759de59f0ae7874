package com.ixvirex.sdk;

/**
 * Receives the result of an SDK call made in the background.
 */
public interface DroiCallback<T> {
    /**
     * On failure data is often an empty string, so check error.isOk() before using data.
     */
    void result(T data, DroiError error);
}
