package com.ixvirex.sdk.analytics.priv;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.DroiCloud;
import com.ixvirex.sdk.internal.DroiLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics store for one CatalogType table holding both custom events (ty 1) and page views (ty
 * 2), keyed by eid and grouped per day before upload.
 */
public class EventLogModule extends EventStore {
	public static final String TAG = "AnalyticsModule";
	public static final int TYPE_EVENT = 1;
	public static final int TYPE_PAGE = 2;

	/* each catalog has 2 sub-catalogs: event & pageview. */
	public enum CatalogType {
		M5("m05", "m51", "m52"),
		M11("m11", "m53", "m54"),
		;
		
		public final String tableName; 
		public final String eventCatalog;
		public final String pageCatalog;
		public final String eventUrl;
		public final String pageUrl;
		/**
		 * Both URLs add the catalog name to one base path, e.g. M5 posts events to
		 * /droianalytics/v2/data/m51 and page views to /droianalytics/v2/data/m52.
		 */
		CatalogType(String table, String eCatalog, String pCatalog) {
			tableName = table;
			eventCatalog = eCatalog;
			pageCatalog = pCatalog;
			eventUrl = "/droianalytics/v2/data/" + eCatalog;
			pageUrl = "/droianalytics/v2/data/" + pCatalog;
		}
	}

	private CatalogType catalog;

	/**
	 * Stays null until loadStoredCounts runs, and prepareSync reads it when a send count is zero,
	 * so loadStoredCounts must come first.
	 */
	public Map<String, Integer> storedCounts = null;
	/**
	 * Send count per eid: zero deletes the counted rows, a positive value reads that many oldest
	 * rows, and a negative value is skipped.
	 */
	public Map<String, Integer> sendCounts = new HashMap<String, Integer>();
	/**
	 * Per eid, the smallest and largest delay_date of the rows read by sendRecords; deleteRanges
	 * removes these ranges after a successful upload.
	 */
	public Map<String, Pair<Long, Long>> sentEventRanges = new HashMap<String, Pair<Long, Long>>();
	public Map<String, Pair<Long, Long>> sentPageRanges = new HashMap<String, Pair<Long, Long>>();

	private String appKey = null;
	private String deviceId = null;
	private String extraA03 = null;
	private String extraA05 = null;
	/**
	 * Stays empty with the one-argument constructor, and upload sends nothing for M11 while it is
	 * empty.
	 */
	private String appId = "";

	JSONObject eventPayload = null;
	JSONObject pageViewPayload = null;
	HashMap<String, HashMap<String, Event>> pendingRecords = new HashMap<String, HashMap<String, Event>>();
	final List<Event> customRecords = new ArrayList<Event>();
	final List<Event> pageRecords = new ArrayList<Event>();

	public EventLogModule(CatalogType catalog) {
		this.catalog = catalog;
	}

	// AppId Support
	public EventLogModule(CatalogType catalog, String appId) {
		this.catalog = catalog;
		this.appId = appId;
	}

	/**
	 * The name argument is not used: every key of config is taken as an eid, and its integer value
	 * replaces any earlier send count for it.
	 */
	@Override
	public void setLimits(String name, JSONObject config) {
		// 读取发送限制
		Iterator<String> keys = config.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				int count = config.getInt(key);
				// Values that are not integers are skipped, so a bad entry does not stop the rest
				// of the limits from loading.
				sendCounts.put(key, count);
			} catch (JSONException e) {
			}
		}
	}

	public void ingestEvent(String recJson) {
		if (TextUtils.isEmpty(recJson)) {
			return;
		}

		try {
			// A missing eid, t or ty, or invalid JSON, throws and the record is dropped silently.
			JSONObject j = new JSONObject(recJson);
			String id = j.getString("eid");
			long timestamp = j.getLong("t");
			int type = j.getInt("ty");
			String dateStr = Event.formatDate(timestamp);

			/* store App Key and Device ID for the upload payload */
			if (appKey == null) {
				appKey = j.getString("a04");
			}
			if (deviceId == null) {
				deviceId = j.getString("did");
			}
			if (extraA03 == null) {
				extraA03 = j.getString("a03");
			}
			if (extraA05 == null) {
				extraA05 = j.getString("a05");
			}
			/* search by event id, then by date */
			HashMap<String, Event> idMap = pendingRecords.get(id);
			// The inner map is created only once a record is built, so no eid maps to an empty
			// map.
			if (idMap == null) {
				Event r = createRecord(type, j);
				if (r != null) {
					idMap = new HashMap<String, Event>();
					idMap.put(dateStr, r);
					pendingRecords.put(id, idMap);
				}
			} else {
				Event existingRec = idMap.get(dateStr);
				if (existingRec != null) {
					// A later record for the same eid and day is merged whatever its ty, so the
					// first record fixes the type.
					existingRec.merge(j);
				} else {
					Event r = createRecord(type, j);
					if (r != null) {
						idMap.put(dateStr, r);
					}
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Returns null for null JSON, an empty eid, a ty other than 1 or 2, or a parse failure.
	 */
	private Event createRecord(int type, JSONObject json) {
		if (null == json) {
			return null;
		}

		Event record = null;
		try {
			if (TextUtils.isEmpty(json.getString("eid"))) {
				return null;
			}

			switch (type) {
				case TYPE_EVENT:
					record = CountEvent.fromJson(json);
					// Every new record is also added here, and the list is never cleared, so
					// records stay in later payloads.
					customRecords.add(record);
					break;
				case TYPE_PAGE:
					record = SegmentEvent.fromJson(json);
					pageRecords.add(record);
					break;
			}
		} catch (JSONException e) {}
		return record;
	}

	/**
	 * Returns null rather than an empty array when no record yields JSON, which prepareSync takes
	 * as nothing to send.
	 */
	public JSONArray collectCustomRecords() {
		JSONArray records = null;
		for (Event rd : customRecords) {
			if (null != rd) {
				JSONObject j = rd.toJson();
				if (null != j) {
					if (null == records) {
						records = new JSONArray();
					}
					records.put(j);
				}
			}
		}
		return records;
	}

	public JSONArray collectPageRecords() {
		JSONArray records = null;
		for (Event rd : pageRecords) {
			if (null != rd) {
				JSONObject j = rd.toJson();
				if (null != j) {
					if (null == records) {
						records = new JSONArray();
					}
					records.put(j);
				}
			}
		}
		return records;
	}

	//
	// 本地数据库操作
	//
	@Override
	public JSONArray loadStoredCounts(SQLiteDatabase db) {
		JSONArray catalogs = new JSONArray();

		storedCounts = new HashMap<String, Integer>();
		Cursor c = null;
		try {
			// select eid, count(eid) from <table> where ty = 1
			// group by eid limit 100
			c = db.rawQuery(
					"SELECT " + "eid" + ", count(" + "eid" + ")" + " from "
							+ catalog.tableName + " WHERE " + "ty" + " = "
							+ TYPE_EVENT + " GROUP BY " + "eid" + " LIMIT "
							+ 100, null);

			if (c != null && c.getCount() > 0) {
				JSONObject statics = new JSONObject();
				while (c.moveToNext()) {
					statics.put(c.getString(0), c.getInt(1));
					// Event and page counts share one map keyed by eid; the page query below adds
					// its count to this one.
					storedCounts.put(c.getString(0), c.getInt(1));
				}

				JSONObject o = new JSONObject();
				o.put("catalog", catalog.eventCatalog);
				o.put("stored", statics);
				catalogs.put(o);
			}

		} catch (Exception e) {
			DroiLog.w(TAG, e);
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}

		try {
			c = db.rawQuery(
					"SELECT " + "eid" + ", count(" + "eid" + ")" + " from "
							+ catalog.tableName + " WHERE " + "ty" + " = "
							+ TYPE_PAGE + " GROUP BY " + "eid" + " LIMIT "
							+ 100, null);
			if (c != null && c.getCount() > 0) {
				JSONObject statics = new JSONObject();
				while (c.moveToNext()) {
					statics.put(c.getString(0), c.getInt(1));
					// Counts add across types, e.g. 3 event rows and 2 page rows for one eid store
					// 5.
					Integer events = storedCounts.get(c.getString(0));
					storedCounts.put(c.getString(0), c.getInt(1) + (events == null ? 0 : events));
				}

				JSONObject o = new JSONObject();
				o.put("catalog", catalog.pageCatalog);
				o.put("stored", statics);
				catalogs.put(o);
			}

		} catch (Exception e) {
			DroiLog.w(TAG, e);
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}

		return catalogs;
	}

	@Override
	public void prepareSync(SQLiteDatabase db, AnalyticsModule.SyncBeat beat) {
		try {
			for (Map.Entry<String, Integer> entry : sendCounts.entrySet()) {
				String name = entry.getKey();

				int count = entry.getValue();
				// Zero removes the counted rows for the eid, of both types; a negative count
				// matches neither branch and is skipped.
				if (count == 0) {
					// 需要删除所有记录
					Integer num = storedCounts.get(name);
					// 只有待删除的内容多余0
					if (num != null && num > 0) {
						deleteIgnoredEvents(db, catalog.tableName, name, num);
					}
					continue;
				} else if (count > 0) {
					// The rows read are fed back through ingestEvent, so they join pendingRecords
					// and the record lists.
					sendRecords(db, name, count);
				}

			}
		} catch (Exception e) {
			// An exception ends the method before the payloads are built, so eventPayload and
			// pageViewPayload keep whatever they held.
			DroiLog.w(TAG, e);
			return;
		}

		// 自定义事件
		JSONArray customs = collectCustomRecords();
		if (null != customs) {
			eventPayload = buildPayload(customs, beat);
		}

		// 页面访问统计
		JSONArray pages = collectPageRecords();
		if (null != pages) {
			pageViewPayload = buildPayload(pages, beat);
		}
	}

	private void sendRecords(SQLiteDatabase db, String name, int count) {
		Cursor c = null;
		try {
			// Rows of both types for the eid share one limit, oldest delay_date first; the limit
			// is passed as text.
			c = db.query(catalog.tableName, null, "eid = ?", new String[] { name },
					null, null, "delay_date asc", count + "");
			if (c == null || c.getCount() == 0)
				return;

			DroiLog.d(TAG, "send(" + name + ":" + c.getCount() + ")");
			if (c.moveToFirst()) {
				//update sending key for page and event
				long minDate = c.getLong(c.getColumnIndex("delay_date"));
				// The type of the first row decides whether the range is kept as an event range or
				// a page range.
				int type = c.getInt(c.getColumnIndex("ty"));
				do {
					String content = c.getString(c.getColumnIndex("content"));
					ingestEvent(content);
				} while (c.moveToNext());
				// After the loop the cursor is past the end, so one step back reaches the last row
				// for the largest date.
				c.moveToPrevious();
				long maxDate = c.getLong(c.getColumnIndex("delay_date"));
				if (type == TYPE_EVENT){
					sentEventRanges.put(name, new Pair(minDate,maxDate));
				}else if (type == TYPE_PAGE){
					sentPageRanges.put(name, new Pair(minDate,maxDate));
				}
			}
		} catch (Exception e) {
			DroiLog.w(TAG, e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private JSONObject buildPayload(JSONArray records, AnalyticsModule.SyncBeat beat) {
		if (null == records)
			return null;

		JSONObject payload = new JSONObject();
		try {
			payload.put("os", 1);
			payload.put("version", "v2.0.0");
			payload.put("ipv6", beat.mIPV6);
			payload.put("ipv4", beat.mIPV4);

			// Missing ids go out as empty strings, e.g. before any record has supplied did.
			payload.put("did", (null == deviceId) ? "" : deviceId);
			payload.put("a03", (null == extraA03) ? "" : extraA03);
			payload.put("a04", (null == appKey) ? "" : appKey);
			payload.put("a05", (null == extraA05) ? "" : extraA05);

			payload.put("datas", records);
		} catch (JSONException e) {
		}
		return payload;
	}

	private void deleteIgnoredEvents(SQLiteDatabase db, String table,
			String eid, int num) {
		DroiLog.d(TAG, "ignore_event (" + eid + ":" + num + ")");
		try {

			// Both placeholders bind the eid, so the subquery and the delete see only this eid's
			// rows; rows of this eid sharing a delay_date with the oldest ones go too.
			String sql = "DELETE FROM " + table + " WHERE " + "eid" + " = ? AND " + "delay_date"
					+ " IN (SELECT " + "delay_date" + " FROM " + table
					+ " WHERE " + "eid" + " = ? ORDER BY "
					+ "delay_date" + " ASC LIMIT " + num + ")";

			db.execSQL(sql, new Object[] { eid, eid });
		} catch (Exception e) {
			DroiLog.w(TAG, e);
		}
	}


	//
	// 远程接口操作
	//
	@Override
	public void upload(SQLiteDatabase db) {
		//Hardcode for M11, no events will send if appId is empty
		if (catalog == CatalogType.M11 && TextUtils.isEmpty(appId)){
			return;
		}
		// Events and page views are posted separately, and each catalog's rows are deleted only
		// after its own post succeeds.
		if (eventPayload != null) {
			DroiError err = new DroiError();
			String json = eventPayload.toString();

			DroiLog.d(TAG, "send " + catalog.eventCatalog + ": " + json);

			String url = catalog.eventUrl; 
			DroiCloud.callRestApi(appId, url, DroiCloud.Method.POST, json, err);
			if (err.isOk()) {
				// 删除已发送数据
				deleteCatalog(db, catalog.eventCatalog);
			} else {
				DroiLog.d(TAG, "send " + catalog.eventCatalog + " error: "
						+ err.toString());
			}
		}

		if (pageViewPayload != null) {
			DroiError err = new DroiError();
			String json = pageViewPayload.toString();

			DroiLog.d(TAG, "send " + catalog.pageCatalog + ": " + json);

			String url = catalog.pageUrl;
			DroiCloud.callRestApi(appId, url, DroiCloud.Method.POST, json, err);
			if (err.isOk()) {
				// 删除已发送数据
				deleteCatalog(db, catalog.pageCatalog);
			} else {
				DroiLog.d(TAG, "send " + catalog.pageCatalog + " error: "
						+ err.toString());
			}
		}
	}

	@Override
	public boolean deleteCatalog(SQLiteDatabase db, String catalog) {
		if(db == null || TextUtils.isEmpty(catalog)){
			DroiLog.d(TAG, "Delete analytics logs failed: invalid parameter");
			return false;
		}
		DroiError err;
		if (this.catalog.eventCatalog.equals(catalog)) {
			err = deleteRanges(db, sentEventRanges);
		} else {
			// Any catalog name other than the event catalog deletes the page ranges.
			err = deleteRanges(db, sentPageRanges);
		}
		DroiLog.d(TAG, "deleteCatalog_" + catalog + ": " + err.toString());

		return err.isOk();

	}
	
	public DroiError deleteRanges(SQLiteDatabase db, Map<String, Pair<Long, Long>> ranges){
		if(db == null || ranges == null){
			return new DroiError(1070001, "invalid parameter");
		}
		
		DroiError err = new DroiError();
		try {
			// 删除已发送成功的数据
			for (Map.Entry<String, Pair<Long, Long>> entry : ranges
					.entrySet()) {
				String eventId = entry.getKey();
				Pair<Long, Long> dateRange = entry.getValue();
				if (TextUtils.isEmpty(eventId) || null == dateRange) {
					continue;
				}

				// A null first or second throws on unboxing; the outer catch then stops the
				// remaining entries.
				long fromDate = dateRange.first;
				long toDate = dateRange.second;

				try {
					// Rows are deleted by eid and an inclusive delay_date range, so stored rows
					// for that eid in the range that were not sent are removed too.
					db.delete(catalog.tableName, String.format(
							"%s = ? AND %s>=%d AND %s<=%d", "eid",
							"delay_date", fromDate, "delay_date",
							toDate), new String[] { eventId });
				} catch (Exception e) {
					DroiLog.w(TAG, e);
				}
			}
		} catch (Exception e) {
			DroiLog.w(TAG, e);
		}

		// Failed deletes are only logged, so this is always a success error object.
		return err;
	}
}
