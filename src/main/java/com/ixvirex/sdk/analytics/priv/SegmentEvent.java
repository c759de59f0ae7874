/*
 * Collects segment-type records of one event id as a list of segments rather than a total. Each
 * record becomes one object holding its kv pairs plus its num under _cnt. fromJson starts the list
 * and merge appends to it. toJson returns null only when no segment was ever added.
 */
package com.ixvirex.sdk.analytics.priv;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SegmentEvent extends Event {
	
	private JSONArray segments = null;
	private String sdk = null;
	
	private SegmentEvent(String eid,long time,String sdk) {
		super(eid,time);
		this.sdk = sdk;
	}

	/**
	 * Returns null when json is null or when eid, num or t is missing. Otherwise the new event
	 * already holds one segment.
	 */
	public static SegmentEvent fromJson(JSONObject json) {
		SegmentEvent mSegmentEvent = null;
		if (json != null) {
			try {
				String eid = json.getString("eid");
				int count = json.getInt("num");
				long time = json.getLong("t");
				String sdk = json.optString("sdk");
				mSegmentEvent = new SegmentEvent(eid,time,sdk);
				JSONArray keyValues = json.optJSONArray("kv");
				mSegmentEvent.addSegment(keyValues, count);
			} catch (JSONException e) {
				
			}
		}
		return mSegmentEvent;
	}
	
	/**
	 * kv [{"a":"x"},{"b":"y"}] with count 3 becomes {"a":"x","b":"y","_cnt":3}. A kv key named
	 * _cnt is overwritten by the count, and a missing kv still adds a segment holding only _cnt.
	 */
	private void addSegment(JSONArray keyValues, int count) {
		if (segments == null) {
			segments = new JSONArray();
		}
		JSONObject newMap = new JSONObject();
		if (keyValues != null) {
			for (int i = 0; i < keyValues.length(); i++) {
				try {
					JSONObject keyValue = keyValues.getJSONObject(i);
					Iterator<String> it = keyValue.keys();
					if (it.hasNext()) {
						String key = it.next();
						String value = keyValue.getString(key);
						newMap.put(key, value);
					}
				} catch (JSONException e) {
					continue;
				}
			}
		}
		try {
			newMap.put("_cnt", count);
		} catch (JSONException e) {

		}
		segments.put(newMap);
	}
	
	@Override
	public void merge(JSONObject json) {
		if(json!=null){
			try {
				String eid = json.getString("eid");
				int count = json.getInt("num");
				JSONArray keyValues = json.optJSONArray("kv");
				addSegment(keyValues,count);
			} catch (JSONException e) {
				
			}
		}
	}  

	@Override
	public JSONObject toJson() {
		if(segments==null)
			return null;
		JSONObject parseObj = new JSONObject();
		try {
			parseObj.put("eid", eventId);
			parseObj.put("t", timestamp);
			parseObj.put("dt", date);
			parseObj.put("ds", segments);
			if (!TextUtils.isEmpty(sdk)) {
				parseObj.put("sdk", sdk);
			}
		} catch (JSONException e) {
			
		}
		return parseObj;
	}

	
}
