/*
 * Builds the request parameters for a profile update. Each setter checks its value, writes valid
 * ones into a JSON object, silently drops the rest and returns this for chaining. getUserInfoMap
 * then puts that JSON as text under "data" in a map that already holds openid and token.
 */
package com.ixvirex.sdk.account.data;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoBean {
	
	public static final int GENDER_MALE = 0;
	public static final int GENDER_FEMALE = 1;
	public static final int GENDER_SECRET = 2;
	
	private String mOpenId;
	private String mToken;
	final JSONObject mJSONObject;
	final Map<String, String> paramsMap = new HashMap<String, String>();

	/**
	 * Returns null when either openId or token is null or empty, so callers must check before
	 * chaining setters.
	 */
	public static UserInfoBean newInstance(String openId, String token) {
		if (TextUtils.isEmpty(openId)) {
			return null;
		}
		if (TextUtils.isEmpty(token)) {
			return null;
		}
		return new UserInfoBean(openId, token);
	}
	
	private UserInfoBean(String openId, String token) {
		this.mJSONObject = new JSONObject();
		this.mOpenId = openId;
		this.mToken = token;
		this.paramsMap.put("openid", this.mOpenId);
		this.paramsMap.put("token", this.mToken);
	}
	
	/**
	 * @param nickName 昵称
	 */
	public UserInfoBean setNickName(String nickName) {
		if (!TextUtils.isEmpty(nickName)) {
			try {
				mJSONObject.put("nickname", nickName);
			} catch (JSONException e) {
				//Does Nothing
			}
		}
		return this;
	}
	
	/**
	 * @param gender GENDER_MALE : 男   GENDER_FEMALE : 女   GENDER_SECRET : 保密
	 */
	public UserInfoBean setGender(int gender) {
		// Only 0, 1 or 2 are stored, as a string; for example 3 or -1 leaves any earlier gender
		// unchanged.
		if (gender >= GENDER_MALE  && gender <= GENDER_SECRET) {
			try {
				mJSONObject.put("gender", String.valueOf(gender));
			} catch (JSONException e) {
				//Does Nothing
			}
		}
		return this;
	}
	
	/**
	 * @param age 正整数
	 */
	public UserInfoBean setAge(int age) {
		if (age > 0) {
			try {
				mJSONObject.put("age", String.valueOf(age));
			} catch (JSONException e) {
				//Does Nothing
			}
		}
		return this;
	}
	
	/**
	 * @param birthday 以 yyyy-MM-dd 格式
	 */
	public UserInfoBean setBirthday(String birthday) {
		if (!TextUtils.isEmpty(birthday)) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// A string that does not parse throws here and skips the put, so no birthday is
				// stored; on success the original string is stored, not the parsed date.
				dateFormat.parse(birthday);
				mJSONObject.put("birthday", birthday);
			} catch (Exception e) {
				//Does Nothing
			}
		}
		return this;
	}
	
	public String getOpenId() {
		return mOpenId;
	}
	
	public String getToken() {
		return mToken;
	}
	
	public Map<String, String> getUserInfoMap() {
		// With no fields set this is "{}", which is still stored as data; each call replaces the
		// previous value.
		String data = mJSONObject.toString();
		if (!TextUtils.isEmpty(data)) {
			paramsMap.put("data", data);
		}
		return paramsMap;
	}
	
	
}
