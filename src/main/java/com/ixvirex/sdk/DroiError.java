package com.ixvirex.sdk;

/**
 * The result of an SDK call: code 0 is success, any other code is an error with an appended message.
 */
public class DroiError {
    public static final int OK = 0;

    /**
     * A new DroiError means success until a code is set.
     */
    private int code = OK;
    private String appendedMessage;

    public DroiError() {
    }

    public DroiError(int code, String appendedMessage) {
        this.code = code;
        this.appendedMessage = appendedMessage;
    }

    public boolean isOk() {
        return code == OK;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getAppendedMessage() {
        return appendedMessage;
    }

    public void setAppendedMessage(String appendedMessage) {
        this.appendedMessage = appendedMessage;
    }

    /**
     * A null argument leaves this unchanged. Otherwise code and message are both taken over,
     * including a null message.
     */
    public void copy(DroiError other) {
        if (other == null) {
            return;
        }
        code = other.code;
        appendedMessage = other.appendedMessage;
    }

    @Override
    public String toString() {
        return "DroiError code: " + code + ", message: " + appendedMessage;
    }
}
