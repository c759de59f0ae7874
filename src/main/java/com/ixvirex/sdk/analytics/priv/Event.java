/*
 * Base for the aggregated analytics events: holds the event id, a creation time in seconds, and
 * the record's day formatted as yyyy-MM-dd, which subclasses serialize.
 */
package com.ixvirex.sdk.analytics.priv;

import com.ixvirex.sdk.core.Core;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public abstract class Event {
	
	public String eventId;
	public long timestamp;
	public String date;
	
	public Event(String eventId, long time) {
		this.eventId = eventId;
		// timestamp comes from Core's clock when the event is built. The time argument only
		// decides the date.
		timestamp = Core.getTimestamp().getTime();
		timestamp /= 1000;
		date = formatDate(time);
	}
	
	public abstract void merge(JSONObject json);
	public abstract JSONObject toJson();
	
	public static String formatDate(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(time);
		return sdf.format(date);
	}

}
