/*
 * Result codes: 0 is the server's success, the two positive codes are set inside this SDK, and the
 * negative codes match the server's errorCode, with ILLEGAL_PHONE_NO also set by local checks.
 */
package com.ixvirex.sdk.sms;

public class DroiSmsError {
    public static final int OK = 0;

    /** 一般错误 */
    public static final int ERROR = 2010001;

    /** 验证码为空 */
    public static final int SMS_CODE_EMPTY = 2010002;

    /** 手机号非法 */
    public static final int ILLEGAL_PHONE_NO = -10000;

    /** 获取间隔过短 */
    public static final int REQ_INTERVAL_TOO_SHORT = -10001;

    /** 超出上限*/
    public static final int OVER_LIMIT = -10002;

    /** 验证码校验失败 */
    public static final int SMS_CODE_NOT_MATCH = -10003;

    /** 验证码校验次数超限 */
    public static final int SMS_CODE_OVER_TRIES = -10004;
}
