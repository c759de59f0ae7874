/*
 * Holds a numeric result code and a description for OAuth calls. The values are either given
 * directly or parsed from a reply with the keys "result" and "desc". Code 0 means success, and the
 * other constants name failures. The fields are volatile, so values written on a worker thread are
 * visible to other threads.
 */
package com.ixvirex.sdk.oauth;

import android.text.TextUtils;

import com.ixvirex.sdk.account.util.AccountLog;

import org.json.JSONException;
import org.json.JSONObject;

public class OauthError {
	public static final int OK = 0;
	public static final int UNKNOW_ERROR = 470000;
	public static final int PASSING_PARAM_ERROR = 470001;
	public static final int KEY_MANAGER_ERROR = 470002;
	public static final int SSL_ALGORITHM_ERROR = 470003;
	public static final int NETWORK_IO_ERROR = 470004;
	public static final int RETURN_DATA_FORMAT_ERROR = 470005;
	public static final int NETWORK_NOT_AVALIABLE = 470006;
	
	private volatile int mCode = OK;
	private volatile String mDesc = null;

	public OauthError() {
	}
	
	/**
	 * Empty or non-JSON input gives RETURN_DATA_FORMAT_ERROR. {"result":0,"desc":"ok"} gives code
	 * 0 and desc "ok". {"desc":"x"} sets RETURN_DATA_FORMAT_ERROR and then overwrites the
	 * description with "x", because desc is read after result.
	 */
	public OauthError(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			mCode = RETURN_DATA_FORMAT_ERROR;
			mDesc = "The result is null or empty string!";
		} else {
			JSONObject droiResultObject = null;
			try {
				droiResultObject = new JSONObject(jsonString);
			} catch (JSONException e) {
				mCode = RETURN_DATA_FORMAT_ERROR;
				mDesc = "The result is not json!";
				return;
			}
			
			mCode = OK;
			mDesc = null;
			
			if (droiResultObject != null) {
				try {
					mCode = droiResultObject.getInt("result");
				} catch (JSONException e) {
					AccountLog.logError(e);
					mCode = RETURN_DATA_FORMAT_ERROR;
					mDesc = "The result does not include key 'result'!";
				}
				
				
				try {
					mDesc = droiResultObject.getString("desc");
				} catch (JSONException e) {
					AccountLog.logError(e);
				}
			}
		}
	}
	
	public OauthError(int code, String desc) {
		mCode = code;
		mDesc = desc;
	}

	public void setCode(int code) {
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}

	public boolean isOk() {
		return mCode == OK;
	}

	public void setDescMessage(String descMessage) {
		this.mDesc = descMessage;
	}

	public String getDescMessage() {
		return mDesc;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		    sb.append("errorCode: ");
		    sb.append(mCode);
		    sb.append("desc: ");
		    sb.append(mDesc);
		return sb.toString();
	}
}
