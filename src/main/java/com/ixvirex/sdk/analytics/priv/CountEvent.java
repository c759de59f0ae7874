/*
 * Folds repeated count-type analytics records that share an event id into one running total plus
 * tallies of their key/value pairs. fromJson builds the first instance from a record with eid, num
 * and t. merge adds each later record's num and tallies its kv pairs. toJson emits the summed
 * count under evc and the tallies under kv.
 */
package com.ixvirex.sdk.analytics.priv;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountEvent extends Event {

	public int count;
	private String sdk;
	private JSONObject kvCounts = null;

	private CountEvent(String eid,int count ,long time,String sdk) {
		super(eid,time);
		this.count = count;
		this.sdk = sdk;
	}

	/**
	 * Returns null when json is null or when eid, num or t is missing or cannot be converted. A
	 * missing sdk becomes an empty string and a missing kv adds no tallies.
	 */
	public static CountEvent fromJson(JSONObject json) {
		CountEvent mCountEvent = null;
		if (json != null) {
			try {
				String eid = json.getString("eid");
				int count = json.getInt("num");
				long time = json.getLong("t");
				String sdk = json.optString("sdk");
				mCountEvent = new CountEvent(eid,count,time,sdk);
				JSONArray keyValues = json.optJSONArray("kv");
				mCountEvent.addKeyValues(keyValues);
			} catch (JSONException e) {
				
			}
		}
		return mCountEvent;
	}

	/**
	 * Each kv element is treated as a one-entry object and only its first key is read. Tallies
	 * nest as key to value to occurrences, e.g. [{"a":"x"},{"a":"x"},{"a":"y"}] gives
	 * {"a":{"x":2,"y":1}}. A bad element is skipped without ending the loop.
	 */
	private void addKeyValues(JSONArray keyValues) {
		if(keyValues==null)
			return;
		JSONObject kvCount = null;
		for (int i = 0; i < keyValues.length(); i++) {
			try {
				JSONObject keyValue = keyValues.getJSONObject(i);
				if (keyValue != null) {
					Iterator<String> it = keyValue.keys();
					if (it.hasNext()) {
						String key = it.next();
						String value = keyValue.getString(key);
						if (kvCounts == null) {
							kvCounts = new JSONObject();
						}
						if (kvCounts.isNull(key)) {
							kvCount = new JSONObject();
							kvCount.put(value, 1);
							kvCounts.put(key, kvCount);
						} else {
							kvCount = kvCounts.getJSONObject(key);
							if (kvCount.isNull(value)) {
								kvCount.put(value, 1);
							} else {
								int valueCount = kvCount.getInt(value);
								kvCount.put(value, valueCount + 1);
							}
						}
					}
				}
			} catch (JSONException e) {
				
			}
		} 
	}
	
	@Override
	public void merge(JSONObject json) {
		if (json != null) {
			try {
				String eid = json.getString("eid");
				int count = json.getInt("num");
				JSONArray keyValues = json.optJSONArray("kv");
				addKeyValues(keyValues);
				this.count += count;
			} catch (JSONException e) {
				
			}
		}
	}

	@Override
	public JSONObject toJson() {
		JSONObject parseObj = new JSONObject();
		try {
			parseObj.put("eid", eventId);
			parseObj.put("t", timestamp);
			parseObj.put("evc", count);
			parseObj.put("dt", date);
			if (!TextUtils.isEmpty(sdk)) {
				parseObj.put("sdk", sdk);
			}
			if (kvCounts != null) {
				parseObj.put("kv", kvCounts);
			}
		} catch (JSONException e) {
			
		}
		return parseObj;
	}

	
	
}
