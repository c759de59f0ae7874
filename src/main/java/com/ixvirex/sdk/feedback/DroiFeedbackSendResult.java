package com.ixvirex.sdk.feedback;

/**
 * Send result codes as plain ints. Zero is FAILED and only 6 is SUCCESS, so nonzero alone doesn't
 * mean sent.
 */
public class DroiFeedbackSendResult {
	/** Failed */
	public final static int FAILED = 0;
	
	/** Content not found */
	public final static int CONTENT_NOT_FOUND = 1;
	
	/** Contact not found */
	public final static int CONTACT_NOT_FOUND = 2;
	
	/** Feedback not found */
	public final static int FEEDBACK_NOT_FOUND = 3;
	
	/** Contact invalid */
	public final static int CONTACT_INVALID = 4;
	
	/** Upload image failed */
	public final static int UPLOAD_IMAGE_FAILED = 5;
	
	/** Success */
	public final static int SUCCESS = 6;
}
