package com.ixvirex.sdk.account.data;

import android.content.Context;
import android.text.TextUtils;

import com.ixvirex.sdk.account.util.AccountUtils;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trade query condition. <br/>
 */
public class TradeQueryCondition {
	/**
	 * Sorted by key, so iteration gives the parameters in alphabetical order; every value mirrors
	 * the same key in mParamJSON.
	 */
	private TreeMap<String, String> mParamMap;
	private JSONObject mParamJSON;
	
	/**
	 * Returns null when context is null or userId is empty or only whitespace; callers must check
	 * the result.
	 */
	public static final synchronized TradeQueryCondition newInstance(Context context, String userId) {
		if (context == null) {
			return null;
		}
		if (TextUtils.isEmpty(userId)) {
			return null;
		}
		if (TextUtils.isEmpty(userId.trim())) {
			return null;
		}
		// Keeps the application context in preference to an Activity; falls back to the given
		// context when that is null.
		Context applicationContext = context.getApplicationContext();
		if (applicationContext != null) {
			context = applicationContext;
		}
		return new TradeQueryCondition(context, userId);
	}
	
	private TradeQueryCondition(Context context, String userId) {
		this.mParamMap = new TreeMap<String, String>();
		this.mParamJSON = new JSONObject();
		
		String sign = AccountUtils.getSign(context);
		String appId = DroiAccountSDKCoreHelper.getAppId();
		// A fresh 32-character random string is drawn for each instance, so two conditions for the
		// same user differ.
		String random = AccountUtils.getRandomString(32);
		
		// Each put is wrapped on its own so that one failed key still lets the remaining keys be
		// set.
		try {
			mParamJSON.put("appid", appId);
			mParamMap.put("appid", appId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			mParamJSON.put("sign", sign);
			mParamMap.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			mParamJSON.put("random", random);
			mParamMap.put("random", random);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// The JSON holds the number 0 while the map holds the string "0"; the numeric setters
			// below follow the same split.
			mParamJSON.put("role", 0);
			mParamMap.put("role", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			mParamJSON.put("userid", userId);
			mParamMap.put("userid", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set orderno of the trade that we want to query <br/>
	 */
	public TradeQueryCondition setOrderNo(String orderNo) {
		try {
			// Calling a setter again overwrites the earlier value for that key in both the JSON
			// and the map.
			mParamJSON.put("orderno", orderNo);
			mParamMap.put("orderno", orderNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
	
	/**
	 * Set the page-number of the result to query <br/>
	 */
	public TradeQueryCondition setPage(int page) {
		try {
			mParamJSON.put("page", page);
			mParamMap.put("page", String.valueOf(page));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
	
	/**
	 * Set the page-size of the result to query <br/>
	 */
	public TradeQueryCondition setPageSize(int pageSize) {
		try {
			mParamJSON.put("pagesize", pageSize);
			mParamMap.put("pagesize", String.valueOf(pageSize));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
	
	/**
	 * Set the trade-type of the trade that we want to query <br/>
	 */
	public TradeQueryCondition setDealType(int dealType) {
		try {
			mParamJSON.put("dealtype", dealType);
			mParamMap.put("dealtype", String.valueOf(dealType));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
	
	/**
	 * Set the source of the trade that we want to query <br/>
	 */
	public TradeQueryCondition setSource(int source) {
		try {
			mParamJSON.put("source", source);
			mParamMap.put("source", String.valueOf(source));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
	
	/**
	 * Set the start-time of the trade that we want to query <br/>
	 */
	public TradeQueryCondition setStartTime(long startTime) {
		try {
			mParamJSON.put("starttime", startTime);
			mParamMap.put("starttime", String.valueOf(startTime));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
	
	/**
	 * Set the end-time of the trade that we want to query <br/>
	 */
	public TradeQueryCondition setEndTime(long endTime) {
		try {
			mParamJSON.put("endtime", endTime);
			mParamMap.put("endtime", String.valueOf(endTime));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
	
	/**
	 * Returns the live map rather than a copy, so changes made through it affect this condition.
	 */
	public TreeMap<String, String> getParamMap() {
		return mParamMap;
	}
	
	public JSONObject getParamObject() {
		return mParamJSON;
	}
}
