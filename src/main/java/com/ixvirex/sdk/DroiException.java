/*
 * Checked exception that carries an integer error code along with its message or cause.
 * Constructors without a code use ERR_UNKNOW_ERROR, and toString appends the code after the usual
 * text.
 */
package com.ixvirex.sdk;

public class DroiException extends Exception {
	public DroiException(String detailMessage) {
		this(detailMessage, DroiExceptionErrorCode.ERR_UNKNOW_ERROR);
	}

	public DroiException(Exception e) {
		this(e, DroiExceptionErrorCode.ERR_UNKNOW_ERROR);
	}

	public DroiException(Exception e, int errCode) {
		super(e);
		errorCode = errCode;
	}

	public DroiException(String exceptionString, int errCode) {
		super(exceptionString);
		errorCode = errCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
	
	@Override
	public String toString() {
		return super.toString() + " error code:" + errorCode; 
	}

	/**
	 * Public and non-final, so callers can overwrite the code after construction; getErrorCode
	 * returns whatever is stored here.
	 */
	public int errorCode;
}
