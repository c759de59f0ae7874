/*
 * Aggregates the stored rows of one catalog table into upload payloads and removes the rows the
 * server accepted. loadStoredCounts counts rows per event id and fills dbCounts. With limits from
 * setLimits, prepareSync then deletes rows (limit 0) or loads the oldest rows (positive limit)
 * through addEvent, which merges them per id and day into CountEvent or SegmentEvent objects.
 * prepareSync builds countPayload and segmentPayload from those objects; upload posts each one
 * and, on success, deleteCatalog removes the delay_date ranges recorded while loading. The calls
 * depend on this order, because each step reads fields that the step before it filled.
 */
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

public class EventCache extends EventStore {

    public static final String TAG = "AnalyticsModule";
    /**
     * Values of the ty field in stored rows and in records.
     */
    public static final int TYPE_COUNT = 1;
    public static final int TYPE_SEGMENT = 2;

    /**
     * Maps the table name to the two server catalogs and their upload paths, e.g. M6 reads table
     * m06 and posts counts to /droianalytics/v2/data/m61 and segments to
     * /droianalytics/v2/data/m62.
     */
    public enum Catalog {
        M6("m06", "m61", "m62");

        Catalog(String catalogName, String countCatalog, String segmentCatalog) {
            this.catalogName = catalogName;
            this.countCatalog = countCatalog;
            this.segmentCatalog = segmentCatalog;
            this.countUrl = "/droianalytics/v2/data/" + this.countCatalog;
            this.segmentUrl = "/droianalytics/v2/data/" + this.segmentCatalog;
        }

        public final String catalogName;
        public final String countCatalog;
        public final String segmentCatalog;
        public final String countUrl;
        public final String segmentUrl;
    }

    private Catalog catalog;

    /**
     * With this constructor appId stays empty, and that empty value is passed to both REST calls
     * in upload.
     */
    public EventCache(Catalog catalog) {
        this.catalog = catalog;
    }

    /**
     * Stored rows per event id, with count and segment rows summed. It is null until
     * loadStoredCounts runs; if prepareSync meets a zero limit before then, the resulting
     * exception ends prepareSync before any payload is built.
     */
    public Map<String, Integer> dbCounts = null;

    public EventCache(Catalog catalog, String appId) {
        this.catalog = catalog;
        this.appId = appId;
    }

    /**
     * Row limit per event id: 0 deletes that id's stored rows unsent, a positive value is how many
     * of the oldest rows are sent, and negative values are ignored.
     */
    public Map<String, Integer> limits = new HashMap<String, Integer>();
    /**
     * First and last delay_date of the rows loaded per event id, split by type, so a successful
     * upload deletes only the rows that were sent.
     */
    public Map<String, Pair<Long, Long>> countRanges = new HashMap<String, Pair<Long, Long>>();
    public Map<String, Pair<Long, Long>> segmentRanges = new HashMap<String, Pair<Long, Long>>();

    @Override
    public void setLimits(String eventId, JSONObject limits) {
        Iterator<String> it = limits.keys();
        while (it.hasNext()) {
            String key = it.next();
            try {
                int limit = limits.getInt(key);
                this.limits.put(key, limit);
            } catch (JSONException e) {
                continue;
            }

        }
    }

    /**
     * Device fields taken from the first record that carries them and echoed in every payload
     * header.
     */
    private String extraA04 = null;
    private String deviceId = null;
    private String extraA03 = null;
    private String extraA05 = null;
    private String appId = "";

    /**
     * Merges one stored JSON record into pendingEvents under its id and the day of its t, so
     * records of one id on one day become one Event. For example, two count records for the same
     * id and day with num 2 and 3 become one CountEvent with count 5. Any parse failure drops the
     * record.
     */
    public void addEvent(String eventStr) {
        if (TextUtils.isEmpty(eventStr))
            return;
        try {
            JSONObject event = new JSONObject(eventStr);
            String eid = event.getString("eid");
            long time = event.getLong("t");
            // ty 1 creates a CountEvent and ty 2 a SegmentEvent. Any other type creates nothing,
            // so that record is dropped.
            int type = event.getInt("ty");

            String date = Event.formatDate(time);
            // While a field is still unset, a record that lacks it throws here and is dropped
            // before aggregation. Once the field is set, later records need not carry it.
            if (this.extraA04 == null)
                this.extraA04 = event.getString("a04");
            if (this.deviceId == null)
                this.deviceId = event.getString("did");
            if (this.extraA03 == null)
                this.extraA03 = event.getString("a03");
            if (this.extraA05 == null)
                this.extraA05 = event.getString("a05");

            HashMap<String, Event> mEventMap = pendingEvents.get(eid);
            if (mEventMap == null) {
                Event mEvent = createEvent(type, event);
                if (mEvent != null) {
                    mEventMap = new HashMap<String, Event>();
                    mEventMap.put(date, mEvent);
                    pendingEvents.put(eid, mEventMap);
                }
            } else {
                Event mEvent = mEventMap.get(date);
                if (mEvent == null) {
                    mEvent = createEvent(type, event);
                    if (mEvent != null) {
                        mEventMap.put(date, mEvent);
                    }
                } else {
                    // merge does not look at ty, so the record is folded into whichever kind the
                    // first record of this id and day created.
                    mEvent.merge(event);
                }
            }
        } catch (Exception e) {
        }
    }

    // Events keyed by event id, then by formatted date
    HashMap<String, HashMap<String, Event>> pendingEvents = new HashMap<String, HashMap<String, Event>>();

    /**
     * Also adds the new event to countEvents or segmentEvents, which the build methods serialize.
     * pendingEvents holds the same instances, so later merges show in the payload. A null from
     * fromJson is still added, and the build methods skip it.
     */
    private Event createEvent(int type, JSONObject mEventJson) {
        if (mEventJson == null)
            return null;
        Event mEvent = null;
        try {
            String eid = mEventJson.getString("eid");
            if (TextUtils.isEmpty(eid))
                return mEvent;
            if (type == TYPE_COUNT) {
                mEvent = CountEvent.fromJson(mEventJson);
                countEvents.add(mEvent);
            } else if (type == TYPE_SEGMENT) {
                mEvent = SegmentEvent.fromJson(mEventJson);
                segmentEvents.add(mEvent);
            }
        } catch (JSONException e) {

        }
        return mEvent;
    }

    /**
     * Returns null rather than an empty array when no count event serializes, and prepareSync then
     * skips building countPayload.
     */
    public JSONArray buildCountArray() {
        JSONArray result = null;
        for (Event mEvent : countEvents) {
            if (mEvent == null)
                continue;
            JSONObject mEventJSON = mEvent.toJson();
            if (mEventJSON == null)
                continue;
            if (result == null)
                result = new JSONArray();
            result.put(mEventJSON);
        }
        return result;
    }

    /**
     * Works like buildCountArray. Here toJson returns null for an event that holds no segments,
     * and that event is skipped.
     */
    public JSONArray buildSegmentArray() {
        JSONArray result = null;
        for (Event mEvent : segmentEvents) {
            if (mEvent == null)
                continue;
            JSONObject mEventJSON = mEvent.toJson();
            if (mEventJSON == null)
                continue;
            if (result == null)
                result = new JSONArray();
            result.put(mEventJSON);
        }
        return result;
    }

    /**
     * Built by prepareSync and posted by upload; null means there is nothing of that type to send.
     */
    JSONObject countPayload = null;
    JSONObject segmentPayload = null;
    /**
     * Every event that createEvent made, in creation order. These lists, not pendingEvents, are
     * what go into the payloads.
     */
    final List<Event> countEvents = new ArrayList<Event>();
    final List<Event> segmentEvents = new ArrayList<Event>();

    @Override
    public JSONArray loadStoredCounts(SQLiteDatabase db) {
        JSONArray result = new JSONArray();
        Cursor cursor = null;
        dbCounts = new HashMap<String, Integer>();
        try {
            String sql = "SELECT eid, count(eid) from " + catalog.catalogName + " WHERE ty = " + TYPE_COUNT + " GROUP BY eid LIMIT 100";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                JSONObject stored = new JSONObject();
                while (cursor.moveToNext()) {
                    stored.put(cursor.getString(0), cursor.getInt(1));
                    // Count and segment rows share this map; the segment query below adds its
                    // count to this one.
                    dbCounts.put(cursor.getString(0), cursor.getInt(1));
                }
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("catalog", catalog.countCatalog);
                jsonObj.put("stored", stored);
                result.put(jsonObj);
            }
        } catch (Exception e) {
            DroiLog.w(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        // This query has its own try block, so a failed count query does not stop the segment
        // query.
        try {
            String sql = "SELECT eid, count(eid) from " + catalog.catalogName + " WHERE ty = " + TYPE_SEGMENT + " GROUP BY eid LIMIT 100";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                JSONObject stored = new JSONObject();
                while (cursor.moveToNext()) {
                    stored.put(cursor.getString(0), cursor.getInt(1));
                    Integer counts = dbCounts.get(cursor.getString(0));
                    dbCounts.put(cursor.getString(0), cursor.getInt(1) + (counts == null ? 0 : counts));
                }
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("catalog", catalog.segmentCatalog);
                jsonObj.put("stored", stored);
                result.put(jsonObj);
            }
        } catch (Exception e) {
            DroiLog.w(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    @Override
    public void prepareSync(SQLiteDatabase db, AnalyticsModule.SyncBeat mSyncBeat) {
        try {
            for (Map.Entry<String, Integer> item : limits.entrySet()) {
                String eid = item.getKey();
                int limit = item.getValue();
                if (limit == 0) {
                    Integer count = dbCounts.get(eid);
                    if (count != null && count > 0) {
                        deleteEvents(db, catalog.catalogName, eid, count);
                    }
                } else if (limit > 0) {
                    loadEvents(db, eid, limit);
                }
            }
        } catch (Exception e) {
            DroiLog.w(TAG, e);
            return;
        }
        JSONArray datas = buildCountArray();
        if (datas != null) {
            countPayload = buildPayload(datas, mSyncBeat);
        }
        datas = buildSegmentArray();
        if (datas != null) {
            segmentPayload = buildPayload(datas, mSyncBeat);
        }
    }

    /**
     * Reads up to limit rows of eid in ascending delay_date order and passes each content string
     * to addEvent. The first and last delay_date form the range deleted after a successful upload.
     * The range is filed by the ty of the first row only; e.g. rows at 10, 20 and 30 with limit 2
     * store (10, 20).
     */
    private void loadEvents(SQLiteDatabase db, String eid, int limit) {
        Cursor cursor = null;
        try {
            // The row limit is passed as text because query takes its LIMIT clause as a string.
            cursor = db.query(catalog.catalogName, null, "eid = ?", new String[]{eid}, null, null, "delay_date asc", "" + limit);
            if (cursor != null && cursor.getCount() != 0) {
                DroiLog.d(TAG, "send(" + eid + ":" + cursor.getCount() + ")");
                if (cursor.moveToFirst()) {
                    long start = cursor.getLong(cursor.getColumnIndex("delay_date"));
                    int type = cursor.getInt(cursor.getColumnIndex("ty"));
                    do {
                        String eventStr = cursor.getString(cursor.getColumnIndex("content"));
                        addEvent(eventStr);
                    } while (cursor.moveToNext());
                    // The loop leaves the cursor past the end, so stepping back lands on the last
                    // row read.
                    cursor.moveToPrevious();
                    long end = cursor.getLong(cursor.getColumnIndex("delay_date"));
                    if (type == TYPE_COUNT) {
                        countRanges.put(eid, new Pair<Long, Long>(start, end));
                    } else if (type == TYPE_SEGMENT) {
                        segmentRanges.put(eid, new Pair<Long, Long>(start, end));
                    }
                }
            }
        } catch (Exception e) {
            DroiLog.w(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Wraps one data array with fixed header fields (os 1, version v2.0.0), the beat's addresses
     * and the device fields. A device field that never arrived is sent as an empty string.
     */
    private JSONObject buildPayload(JSONArray datas, AnalyticsModule.SyncBeat mSyncBeat) {
        if (datas == null)
            return null;
        JSONObject result = new JSONObject();
        try {
            result.put("os", 1);
            result.put("version", "v2.0.0");
            result.put("ipv6", mSyncBeat.mIPV6);
            result.put("ipv4", mSyncBeat.mIPV4);
            result.put("did", deviceId == null ? "" : deviceId);
            result.put("a03", extraA03 == null ? "" : extraA03);
            result.put("a04", extraA04 == null ? "" : extraA04);
            result.put("a05", extraA05 == null ? "" : extraA05);
            result.put("datas", datas);

        } catch (JSONException e) {

        }
        return result;
    }

    /**
     * Deletes the oldest count rows of key by delay_date. With count taken from dbCounts, that
     * means every row of key that loadStoredCounts saw.
     */
    private void deleteEvents(SQLiteDatabase db, String catalogName, String key,
                              int count) {
        DroiLog.d(TAG, "ignore_event (" + key + ":" + count + ")");
        try {
            final String sqlDel = "DELETE FROM " + catalogName + " WHERE eid = ? AND delay_date IN " + "(SELECT delay_date FROM " + catalogName
                    + " WHERE eid " + "= ?" + " ORDER BY " + "delay_date " + "ASC LIMIT " + count + ")";
            db.execSQL(sqlDel, new Object[]{key, key});
        } catch (Exception e) {
            DroiLog.w(TAG, e);
        }
    }

    @Override
    public void upload(SQLiteDatabase db) {
        if (countPayload != null) {
            DroiError mDroiError = new DroiError();
            String payLoad = countPayload.toString();
            DroiLog.d(TAG, "send " + catalog.countCatalog + ": " + payLoad);
            String url = catalog.countUrl;
            DroiCloud.callRestApi(appId, url, DroiCloud.Method.POST, payLoad, mDroiError);
            if (mDroiError.isOk()) {
                deleteCatalog(db, catalog.countCatalog);
            } else {
                DroiLog.d(TAG, "send " + catalog.countCatalog + " error: " + mDroiError.toString());
            }
        }

        if (segmentPayload != null) {
            DroiError mDroiError = new DroiError();
            String payLoad = segmentPayload.toString();
            DroiLog.d(TAG, "send " + catalog.segmentCatalog + ": " + payLoad);
            String url = catalog.segmentUrl;
            DroiCloud.callRestApi(appId, url, DroiCloud.Method.POST, payLoad, mDroiError);
            if (mDroiError.isOk()) {
                deleteCatalog(db, catalog.segmentCatalog);
            } else {
                DroiLog.d(TAG, "send " + catalog.segmentCatalog + " error: " + mDroiError.toString());
            }
        }
    }

    @Override
    public boolean deleteCatalog(SQLiteDatabase db, String catalog) {
        DroiError mDroiError = null;
        if (db == null || TextUtils.isEmpty(catalog)) {
            DroiLog.d(TAG, "Delete analytics logs failed: invalid parameter");
            return false;
        }
        if (this.catalog.countCatalog.equals(catalog)) {
            mDroiError = deleteRanges(db, countRanges);
        } else {
            mDroiError = deleteRanges(db, segmentRanges);
        }
        DroiLog.d(TAG, "deleteCatalog_" + catalog + ": " + mDroiError.toString());
        return mDroiError.isOk();
    }

    /**
     * Deletes, per event id, the rows whose delay_date lies inside that id's inclusive range. The
     * bounds are written into the clause as numbers, while the id is bound as a parameter.
     * Failures are only logged, so the result reports success whenever db and ranges are non-null.
     */
    public DroiError deleteRanges(SQLiteDatabase db, Map<String, Pair<Long, Long>> ranges) {
        if (db == null || ranges == null) {
            return new DroiError(1070001, "invalid parameter");
        }
        DroiError mDroiError = new DroiError();
        try {
            for (Map.Entry<String, Pair<Long, Long>> range : ranges.entrySet()) {
                String eventId = range.getKey();
                Pair<Long, Long> timeRange = range.getValue();
                if (TextUtils.isEmpty(eventId) || timeRange == null)
                    continue;
                long firstTime = timeRange.first;
                long lastTime = timeRange.second;
                try {
                    final String whereClause = String.format("%s = ? AND %s>=%d AND %s<=%d", "eid", "delay_date", firstTime, "delay_date", lastTime);
                    db.delete(catalog.catalogName, whereClause, new String[]{eventId});
                } catch (Exception e) {
                    DroiLog.w(TAG, e);
                }
            }
        } catch (Exception e) {
            DroiLog.w(TAG, e);
        }
        return mDroiError;
    }
}
