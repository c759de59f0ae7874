/*
 * Integer error codes shared by the SDK, plus a mapping from HTTP-style status values to those
 * codes.
 */
package com.ixvirex.sdk;

public class DroiExceptionErrorCode {
	public static final int ERR_OK = 0;
	public static final int ERR_SERVICE_NO_READY = 1;			// service doesn't ready
	public static final int ERR_NO_PERMISSION = 2;
	public static final int ERR_REMOTE_SERVICE = 3;
	public static final int ERR_INVALID_PARAMETER = 4;
	public static final int ERR_TARGET_INTERPRET_FAIL = 5;
	public static final int ERR_TARGET_NO_MAIN = 6;
	public static final int ERR_TARGET_RUNTIME_FAIL = 7;
	public static final int ERR_RESTFUL_NO_SUCH_METHOD = 8;
	public static final int ERR_DROI_ANALYTIC_NOT_INIT = 9;
	public static final int ERR_UNKNOW_ERROR = 0xFF;

	/**
	 * Only 404, 500 and 501 have their own codes: 404 gives 5, 500 gives 7 and 501 gives 6. Every
	 * other status, including 200, falls through to ERR_UNKNOW_ERROR (255).
	 */
	public static int toErrorCode(int status) {
		switch (status) {
		case 404:		// target interpret fail.
			return ERR_TARGET_INTERPRET_FAIL;
		case 500:
			return ERR_TARGET_RUNTIME_FAIL;
		case 501:
			return ERR_TARGET_NO_MAIN;
		default:
			break;
		}

		return ERR_UNKNOW_ERROR;
	}
}
