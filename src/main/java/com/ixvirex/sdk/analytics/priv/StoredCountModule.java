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

/**
 * Analytics store for the m01 and m02 tables: counts rows, reads the oldest records up to a
 * requested count, uploads them in one payload and deletes the uploaded date range on success.
 */
public class StoredCountModule extends EventStore {
	public static final String TAG = "AnalyticsModule";
	private JSONObject syncPayload;
	/**
	 * Filled by loadStoredCounts; prepareSync unboxes the value for a zero send count, so
	 * loadStoredCounts must run first for that catalog.
	 */
	private Map<String, Integer> storedCounts = new HashMap<String, Integer>();
	private Map<String, Integer> sendCounts = new HashMap<String, Integer>();
	private Map<String, Pair<Long, Long>> sentRanges = new HashMap<String, Pair<Long, Long>>();

	@Override
	public JSONArray loadStoredCounts(SQLiteDatabase db) {
		JSONArray catalogs = new JSONArray();
		Cursor c = null;
		try {
			// 计算M01表的行数
			c = db.query("m01", null, null, null, null, null, null);
			if (c != null) {
				// A zero count is stored too, so the trim step in prepareSync reads zero and skips
				// deleting rather than getting no value.
				storedCounts.put("m01", c.getCount());
				if (c.getCount() > 0) {
					JSONObject o = new JSONObject();
					o.put("catalog", "m01");
					// The key here is storedCounts, while EventLogModule uses stored.
					o.put("storedCounts", c.getCount());
					catalogs.put(o);

					DroiLog.d(TAG, "q_m01: " + c.getCount());
				}
				c.close();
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
			// 计算M02表的行数
			c = db.query("m02", null, null, null, null, null, null);
			if (c != null) {
				storedCounts.put("m02", c.getCount());
				if (c.getCount() > 0) {
					JSONObject o = new JSONObject();
					o.put("catalog", "m02");
					o.put("storedCounts", c.getCount());
					catalogs.put(o);

					DroiLog.d(TAG, "q_m02: " + c.getCount());
				}
				c.close();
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
		JSONArray catalogs = new JSONArray();
		// Reset first so that when no catalog is read, upload has no payload to post.
		syncPayload = null;
		try {
			// sendCounts only holds entries added by applyConfig, so with no config nothing is
			// read or trimmed.
			for (Map.Entry<String, Integer> entry : sendCounts.entrySet()) {
				String catalog = entry.getKey();
				int count = entry.getValue();

				// 过滤非法参数
				if (("m01".equals(catalog) || "m02".equals(catalog))
						&& count >= 0) {

					// 小于0的不处理
					// 等于0的删除所有记录
					if (count == 0) {
						// 只裁剪当时保存的那么多数量
						int num = storedCounts.get(catalog);

						// 只有待删除的内容多余0
						if (num > 0) {
							// A send count of zero means the server wants none of these rows, so
							// the oldest rows counted earlier are deleted without being sent.
							trimOldestRecords(db, catalog, num);
						}
						continue;
					} else {
						JSONObject catalogJson = readCatalogRecords(db,
								catalog, count);
						// The object is added even when no rows were read, so catalogs is not
						// empty and a payload is still built.
						catalogs.put(catalogJson);
					}
				}
			}

			// With no catalog to send, syncPayload stays null and upload posts nothing.
			if (catalogs.length() == 0) {
				// 如果为空则不发送
				return;
			}

			syncPayload = new JSONObject();
			syncPayload.put("os", 1);
			syncPayload.put("ipv6", beat.mIPV6);
			syncPayload.put("ipv4", beat.mIPV4);
			syncPayload.put("version", "v2.0.0");
			syncPayload.put("datas", catalogs);
		} catch (JSONException e) {
			DroiLog.w(TAG, e);
		}
	}

	private void trimOldestRecords(SQLiteDatabase db, String catalog, int count) {
		DroiLog.d(TAG, "ignore (" + catalog + ":" + count + ")");

		try {
			// Rows are picked by delay_date, so rows sharing a delay_date with one of the oldest
			// are deleted as well, even beyond the limit.
			String sql = "DELETE FROM " + catalog + " WHERE " + "delay_date"
					+ " IN (SELECT " + "delay_date" + " FROM " + catalog
					+ " ORDER BY " + "delay_date" + " ASC LIMIT " + count + ")";

			db.execSQL(sql);
		} catch (Exception e) {
			DroiLog.w(TAG, e);
		}
	}

	/**
	 * Returns an object with catalog and records, or an empty object when reading fails before
	 * records is created.
	 */
	private JSONObject readCatalogRecords(SQLiteDatabase db, String catalog,
			int count) {
		JSONObject catalogJson = new JSONObject();
		JSONArray records = null;
		Cursor c = null;
		try {
			c = db.query(catalog, null, null, null, null, null, "delay_date asc", count + "");
			if (c != null) {
				DroiLog.d(TAG, "send(" + catalog + ":" + c.getCount() + ")");

				records = new JSONArray();
				if (c.moveToFirst()) {
					// The range starts from the first row and widens with each row, so it covers
					// every row read even if the order were not ascending.
					Long minDate = c.getLong(c.getColumnIndex("delay_date"));
					Long maxDate = minDate;
					do {
						String header = c.getString(c.getColumnIndex("header"));
						String content = c.getString(c.getColumnIndex("content"));
						Long delay_date = c.getLong(c.getColumnIndex("delay_date"));
						if (delay_date < minDate) {
							minDate = delay_date;
						} else if (delay_date > maxDate) {
							maxDate = delay_date;
						}
						JSONObject jobj = null;
						try{
							jobj = new JSONObject(content);
							// The header column is added as hd, e.g. content {"a":1} with header h
							// becomes {"a":1,"hd":"h"}.
							jobj.put("hd", header);
						}catch (Exception e){
						}
						// A record whose content is not valid JSON is left out of the payload, but
						// its date still counts toward the sent range and is deleted after a
						// successful upload.
						if (jobj != null) {
							records.put(jobj);
						}
					} while (c.moveToNext());
					//保存已发送的数据日期区间
					sentRanges.put(catalog, new Pair(minDate, maxDate));
				}

				c.close();
			}
		} catch (Exception e) {
			DroiLog.w(TAG, e);
		}

		if (records != null) {
			try {
				catalogJson.put("catalog", catalog);
				catalogJson.put("records", records);
			} catch (JSONException e) {
				DroiLog.w(TAG, e);
			}
		}
		return catalogJson;
	}

	@Override
	public void upload(SQLiteDatabase db) {
		if(syncPayload != null){
			/* special handling for m01: add extra fields to each record */
			try {
				JSONArray cataArr = syncPayload.optJSONArray("datas");
				if(cataArr != null){
					for(int i = 0; i < cataArr.length(); i++){
						JSONObject cataObj = cataArr.getJSONObject(i);
						// Only m01 records get the a08 and a09 fields; m02 records are sent as
						// stored.
						if(cataObj.optString("catalog", "").equals("m01")){
							JSONArray records = cataObj.optJSONArray("records");
							for(int j = 0; j < records.length(); j++){
								JSONObject record = records.getJSONObject(j);
								record.put("a08", Core.getCoreServiceVersion());
								record.put("a09", 12);
							}
						}
					}
				}
			}catch (Exception e){
			}

			// Reached even if adding a08 and a09 failed part way, so some m01 records may go
			// without them.
			DroiLog.i(TAG, "send_active: " + syncPayload.toString());

			DroiError err = new DroiError();
			// Posted with an empty appId to the base data path, unlike EventLogModule, which adds
			// the catalog name.
			DroiCloud.callRestApi("", "/droianalytics/v2/data", DroiCloud.Method.POST,
					syncPayload.toString(), err);
			if (err.isOk()) {
				// The catalog argument is not used here; every range in sentRanges is deleted.
				deleteCatalog(db, null);
			} else {
				DroiLog.d(TAG, "send active failed: " + err.toString());
			}
		}
	}

	@Override
	public boolean deleteCatalog(SQLiteDatabase db, String catalog) {
		DroiError err = new DroiError();
		try {
			// Ranges are never cleared after deletion, so a later call deletes the same delay_date
			// range again, including rows written into it since.
			if (sentRanges != null) {
				// 删除已发送成功的数据区域
				for (Map.Entry<String, Pair<Long, Long>> entry : sentRanges
						.entrySet()) {
					String name = entry.getKey();
					Pair<Long, Long> dateRange = entry.getValue();
					if (TextUtils.isEmpty(name) || null == dateRange) {
						continue;
					}

					long fromDate = dateRange.first;
					long toDate = dateRange.second;

					try {
						// The map key is the table name, m01 or m02, as stored by
						// readCatalogRecords.
						db.delete(
								name,
								String.format("%s>=%d AND %s<=%d", "delay_date",
										fromDate, "delay_date", toDate), null);
					} catch (Exception e) {
						DroiLog.w(TAG, e);
					}
				}
			}
		} catch (Exception e) {
			DroiLog.w(TAG, e);
		}
		// err is never set by the deletes, so this reports success even when a delete failed.
		return err.isOk();
	}

	@Override
	public void applyConfig(JSONObject config) {
		super.applyConfig(config);
		if (null != config) {
			try {
				String name = config.getString("catalog");
				int counts = config.getInt("sendCounts");
				DroiLog.d(TAG, "need(" + name + ":" + counts + ")");
				// Negative counts and configs missing catalog or sendCounts are dropped without a
				// log.
				if (!TextUtils.isEmpty(name) && counts >= 0) {
					sendCounts.put(name, counts);
				}
			} catch (JSONException e) {
			}
		}
	}
}
