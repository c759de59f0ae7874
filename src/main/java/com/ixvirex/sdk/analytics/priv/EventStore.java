/*
 * Contract for a per-catalog store that reports stored row counts, loads rows into payloads,
 * uploads them and deletes the sent rows. applyConfig and setLimits do nothing unless overridden.
 */
package com.ixvirex.sdk.analytics.priv;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class EventStore {
	
	public void applyConfig(JSONObject config) {
		
	}
	
	public void setLimits(String eid, JSONObject limits) {
		
	}
	
	public abstract JSONArray loadStoredCounts(SQLiteDatabase db);
	
	public abstract void prepareSync(SQLiteDatabase db, AnalyticsModule.SyncBeat beat);
	
	public abstract void upload(SQLiteDatabase db);
	
	public abstract boolean deleteCatalog(SQLiteDatabase db, String catalog);

}
