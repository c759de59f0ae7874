package com.ixvirex.sdk.feedback;

/**
 * Reply-list query status codes as plain ints; zero means ERROR, not success.
 */
public class DroiFeedbackReplyResult {
	/** Query reply list failure */
	public final static int ERROR = 0;
	
	/** Query reply list success */
	public final static int SUCCESS = 1;
	
	/** Reply list empty */
	public final static int EMPTY = 2;
}
