/*
 * Moves queued analytics rows from the m01 and m02 SQLite tables to a REST endpoint in beats.
 * getStoredCounts records each table's row count, and applySendCounts stores how many rows the
 * server wants per catalog. buildPayload then either purges a table (count 0) or reads that many
 * oldest rows into mPayload, noting their delay_date range. sendPayload posts the payload and, on
 * success, deletes the rows inside those ranges. The maps below carry state between these calls,
 * so buildPayload needs the other two to have run first.
 */
package com.ixvirex.sdk.analytics.priv;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.Core;
import com.ixvirex.sdk.core.DroiCloud;
import com.ixvirex.sdk.internal.DroiLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogSyncModule extends AnalyticsBaseModule {

	public static final String TAG = "AnalyticsModule";
	
	/**
	 * JSON body for the current beat; null when buildPayload found nothing to send, which makes
	 * sendPayload do nothing.
	 */
	private JSONObject	    mPayload;
	/**
	 * Row count per table from the latest getStoredCounts; buildPayload uses it to size a full
	 * purge.
	 */
	private Map<String, Integer>	mStoredCountMap = new HashMap<String, Integer>();
	/**
	 * Requested send count per catalog from applySendCounts; entries persist across beats until
	 * replaced.
	 */
	private Map<String, Integer>	mSendCountMap = new HashMap<String, Integer>();
	/**
	 * Min and max delay_date of the rows read per catalog in this beat, consumed by
	 * deleteSentRecords.
	 */
	private Map<String, Pair<Long, Long>> mDelayDateRangeMap = new HashMap<String, Pair<Long, Long>>();
	
	@Override
	public JSONArray getStoredCounts(SQLiteDatabase sqliteDB) {
		// Each table is queried in its own try block so a failure on m01 still lets m02 be
		// counted; empty tables are recorded in the map but left out of the returned array.
		JSONArray catalogs = new JSONArray();
		Cursor mCursor = null;
		try {
			mCursor = sqliteDB.query("m01", null, null, null,null, null, null);
			if(mCursor != null){
				mStoredCountMap.put("m01", mCursor.getCount());
				if(mCursor.getCount()>0){
					JSONObject catalog = new JSONObject();
					catalog.put("catalog", "m01");
					catalog.put("storedCounts", mCursor.getCount());
					catalogs.put(catalog);
					DroiLog.d(TAG,"q_m01: "+mCursor.getCount());
				}
				mCursor.close();
				mCursor = null;
			}
		} catch(Exception e) {
			DroiLog.w(TAG, e);
		} finally {
			if(mCursor != null){
				mCursor.close();
				mCursor = null;
			}
		}

		try {
			mCursor = sqliteDB.query("m02", null, null, null,null, null, null);
			if(mCursor != null){
				mStoredCountMap.put("m02", mCursor.getCount());
				if(mCursor.getCount()>0){
					JSONObject catalog = new JSONObject();
					catalog.put("catalog", "m02");
					catalog.put("storedCounts", mCursor.getCount());
					catalogs.put(catalog);
					DroiLog.d(TAG,"q_m02: "+mCursor.getCount());
				}
				mCursor.close();
				mCursor = null;
			}

		} catch(Exception e) {
			DroiLog.w(TAG, e);
		} finally {
			if(mCursor != null){
				mCursor.close();
				mCursor = null;
			}
		}

		return catalogs;
	}

	@Override
	public void buildPayload(SQLiteDatabase sqliteDB, AnalyticsModule.SyncBeat syncBeat) {
		JSONArray catalogs = new JSONArray();
		// Each beat starts with no payload and no sent ranges, so nothing from an earlier beat is
		// posted or deleted again.
		mPayload = null;
		mDelayDateRangeMap.clear();
		try {
		    //待发送数量为0时删除该表已存的记录，否则读取指定数量的记录
			for(Map.Entry<String, Integer> entry : mSendCountMap.entrySet()){
				String catalog = entry.getKey();
				int sendCount = entry.getValue();

				// Only m01 and m02 are handled; other catalog names and negative counts are
				// skipped.
				if(("m01".equals(catalog) || "m02".equals(catalog)) && (sendCount >= 0)){
					if(sendCount == 0){
						// Unboxes the count stored by getStoredCounts, so that call must already
						// have recorded this catalog.
						int allCount = mStoredCountMap.get(catalog);
						if(allCount >0){
							deleteOldestRecords(sqliteDB, catalog, allCount);
						}
					}else{
						// With sendCount 50 and 120 stored rows, the 50 rows with the smallest
						// delay_date are read.
						catalogs.put(readRecords(sqliteDB, catalog, sendCount));
					}
				}
			}
			// With no catalogs to send, mPayload stays null and sendPayload posts nothing.
			if(catalogs.length() ==0){
				return;
			}

			//创建payload
			mPayload = new JSONObject();
			mPayload.put("os", 1);
			mPayload.put("ipv6", syncBeat.mIPV6);
			mPayload.put("ipv4", syncBeat.mIPV4);
			mPayload.put("version", "v2.0.0");
			mPayload.put("datas", catalogs);

		} catch (JSONException e) {
			DroiLog.w(TAG, e);
		}
	}
	
	private void deleteOldestRecords(SQLiteDatabase sqliteDB, String catalog, int count){
		DroiLog.d(TAG, "ignore (" + catalog + ":" + count + ")");
		try {
			// Removes the count oldest rows by delay_date. Rows with equal delay_date values can
			// push the number deleted past count.
			sqliteDB.execSQL("DELETE FROM " + catalog + " WHERE delay_date IN (SELECT delay_date FROM " + catalog + " ORDER BY delay_date ASC LIMIT ?)", new Object[]{count});
		} catch (Exception e) {
			DroiLog.w(TAG, e);
		}
	}
	
	private JSONObject readRecords(SQLiteDatabase sqliteDB, String catalog, int count){
		Cursor mCursor = null;
		JSONObject j = new JSONObject();
		JSONArray arr = null;

		try{
			// Rows come back oldest first, capped at count, so the first and last rows bound the
			// range.
			mCursor = sqliteDB.query(catalog, null, null, null, null, null, "delay_date asc", "" + count);
			if(mCursor != null){
				DroiLog.d(TAG, "send(" + catalog + ":" + mCursor.getCount() + ")");

				arr = new JSONArray();
				if(mCursor.moveToFirst()){
					long delay_date = mCursor.getLong(mCursor.getColumnIndex("delay_date"));
					//记录本次读取的记录中delay_date的最小值和最大值
					long delay_date_min = delay_date;
					long delay_date_max = delay_date_min;
					do {
						String header = mCursor.getString(mCursor.getColumnIndex("header"));
						String content = mCursor.getString(mCursor.getColumnIndex("content"));
						delay_date = mCursor.getLong(mCursor.getColumnIndex("delay_date"));
						//确定发送的表中，最大时间和最小时间
						if(delay_date < delay_date_min){
							delay_date_min = delay_date;
						}else{
							if(delay_date > delay_date_max){
								delay_date_max = delay_date;
							}
						}

						// Rows whose content is not a JSON object are dropped from the array, yet
						// their delay_date still widens the range, so a successful send deletes
						// them too.
						JSONObject json = null;
						try{
							json = new JSONObject(content);
							json.put("hd", header);
						}catch(Exception e){}

						if(json != null){
							arr.put(json);
						}
					}while(mCursor.moveToNext());

					//将某一个表中最大的时间和最小的时间插入map
					mDelayDateRangeMap.put(catalog, new Pair<Long, Long>(delay_date_min, delay_date_max));
				}
				mCursor.close();
				mCursor = null;
			}
		}catch(Exception e){
			DroiLog.w(TAG, e);
		}
		
		// An empty table still yields a catalog entry with an empty records array, but no range,
		// so nothing is deleted for it.
		if(arr != null){
			try {
				j.put("catalog", catalog);
				j.put("records", arr);
			} catch (JSONException e) {
				DroiLog.w(TAG, e);
			}
		}

		return j;
	}

	@Override
	public void sendPayload(SQLiteDatabase sqliteDB) {
		if(mPayload != null){
			try{
				// Only m01 records are stamped with the core service version and a fixed a09 value
				// just before posting; errors here are swallowed so the post still happens.
				JSONArray catalogs_array = mPayload.optJSONArray("datas");
				if(catalogs_array != null) {
					for (int i = 0; i < catalogs_array.length(); i++) {
						JSONObject m = catalogs_array.getJSONObject(i);
						String catalog = m.optString("catalog", "");
						if(catalog.equals("m01")){
							JSONArray records_array = m.optJSONArray("records");
							for(int j = 0; j < records_array.length(); j++) {
								JSONObject r = records_array.getJSONObject(j);
								r.put("a08", Core.getCoreServiceVersion());
								r.put("a09", 11);
							}
						}
					}
				}
			}catch(Exception e){}

			DroiLog.i(TAG, "send_active: " + mPayload.toString());
			DroiError error = new DroiError();
			// The DroiError is filled by the call; rows are deleted only on success, so after a
			// failed post they are read again next beat.
			DroiCloud.callRestApi("", "/droianalytics/v2/data", DroiCloud.Method.POST, mPayload.toString(), error);
			if(error.isOk()){
				deleteSentRecords(sqliteDB, (String) null);
			}else{
				DroiLog.d(TAG, "send active failed: " + error.toString());
			}
		}
	}
	
	@Override
	public boolean deleteSentRecords(SQLiteDatabase sqliteDB, String tableName){
		DroiError error = new DroiError();
		try{
			if(mDelayDateRangeMap != null){
				//entry包含key和value
				for(Map.Entry<String, Pair<Long, Long>> entry : mDelayDateRangeMap.entrySet()){
					String catalog = entry.getKey();
					Pair<Long, Long> range = entry.getValue();
					//确定发送的某一张表的key有具体的值
					if(!TextUtils.isEmpty(catalog) && range != null){
						//查询发送表的最早时间和最晚时间
						long start = range.first;
						// With range (5, 9) the delete below uses the clause delay_date>=5 AND
						// delay_date<=9.
						long end = range.second;
						try{
							// Deletes every row whose delay_date falls inside the range that was
							// sent, so unsent rows sharing a boundary timestamp are removed too.
							// The ranges are cleared when the next payload is built.
							sqliteDB.delete(catalog, String.format("%s>=%d AND %s<=%d", "delay_date", start, "delay_date", end), null);
						}catch(Exception e){
							DroiLog.w(TAG, e);
						}
					}
				}
			}
		}catch(Exception e){
			DroiLog.w(TAG, e);
		}

		return error.isOk();
	}
	
	@Override
	public void applySendCounts(JSONObject counts){
		// The base class handles the counts first; this class then keeps its own per-catalog
		// value.
		super.applySendCounts(counts);

		if(counts != null){
			try {
				// A missing catalog or sendCounts key throws JSONException, which is ignored and
				// leaves the map unchanged; a stored 0 triggers a purge on every beat until
				// replaced.
				String catalog = counts.getString("catalog");
				int need = counts.getInt("sendCounts");
				DroiLog.d(TAG, "need(" + catalog + ":" + need + ")");
				if(!TextUtils.isEmpty(catalog) && (need >= 0)){
					mSendCountMap.put(catalog, need);
				}
			} catch (JSONException e) {
			}
		}
	}
}
