package com.ixvirex.sdk.analytics.priv;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.Core;
import com.ixvirex.sdk.core.DroiCloud;
import com.ixvirex.sdk.core.TaskDispatcher;
import com.ixvirex.sdk.core.priv.CorePriv;
import com.ixvirex.sdk.internal.DroiLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps analytics events in the analytics database and syncs them on its own dispatcher once
 * events are recorded: the stores' counts go to the analytics server, whose answer gives the sync
 * beat and the send limits; then each store sends its rows and deletes what was sent.
 */
public class AnalyticsModule extends SQLiteOpenHelper {
	public static final String TAG = "AnalyticsModule";
	public static final String DB_NAME = "droi_analytics.db";
	public static final String DISPATCHER = "droi_analytics";
	public static final String SYNC_URL = "/droianalytics/v2/sync";

	/** The device's addresses as the analytics server saw them, sent with every payload. */
	public static class SyncBeat {
		public String mIPV4 = "";
		public String mIPV6 = "";
	}

	private static AnalyticsModule instance;

	private final Context context;
	private long lastDate = 0;
	private boolean syncQueued = false;

	public static synchronized AnalyticsModule getInstance(Context context) {
		Context app = context != null ? context.getApplicationContext() : CorePriv.getContext();
		// A null context falls back to CorePriv.getContext(). A different application context
		// object builds a new helper, which starts again with lastDate 0 and no sync queued.
		if (instance == null || instance.context != app) {
			instance = new AnalyticsModule(app);
		}
		return instance;
	}

	private AnalyticsModule(Context context) {
		// Schema version 1 with an empty onUpgrade, so raising the version alone leaves existing
		// tables unchanged.
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// m05, m06 and m11 keep one row per event with its id and type. m01 and m02 keep header
		// rows. Every row carries delay_date for ordering and deletion.
		for (String table : new String[] { "m05", "m06", "m11" }) {
			db.execSQL("CREATE TABLE " + table + " (eid TEXT, ty INTEGER, content TEXT, delay_date INTEGER)");
		}
		for (String table : new String[] { "m01", "m02" }) {
			db.execSQL("CREATE TABLE " + table + " (header TEXT, content TEXT, delay_date INTEGER)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Records one occurrence of a custom event with one key and value, then queues a sync.
	 */
	public void recordEvent(final String eventId, final String key, final String value) {
		// The time is taken on the calling thread, so it marks when the event was recorded, not
		// when the queued task runs.
		final long time = Core.getTimestamp().getTime();
		final TaskDispatcher dispatcher = TaskDispatcher.getDispatcher(DISPATCHER);
		dispatcher.enqueueTask(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject content = new JSONObject();
					content.put("eid", eventId);
					content.put("t", time);
					content.put("ty", EventLogModule.TYPE_EVENT);
					content.put("num", 1);
					content.put("kv", new JSONArray().put(new JSONObject().put(key, value)));
					// JSONObject.put drops a key whose value is null, and EventCache.addEvent
					// reads did, a04 and a05 with getString. Null ids are therefore stored as
					// empty strings so the keys stay present.
					content.put("did", orEmpty(Core.getDroiDeviceId()));
					content.put("a03", context.getPackageName());
					content.put("a04", orEmpty(Core.getDroiAppId()));
					content.put("a05", orEmpty(context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0).versionName));
					ContentValues row = new ContentValues();
					row.put("eid", eventId);
					row.put("ty", EventLogModule.TYPE_EVENT);
					row.put("content", content.toString());
					// delay_date tells rows apart: the stores delete by it
					lastDate = Math.max(System.currentTimeMillis(), lastDate + 1);
					// Example: two inserts in millisecond 1000 get 1000 and 1001. A clock that
					// steps back still gives rising values.
					row.put("delay_date", lastDate);
					getWritableDatabase().insert(EventLogModule.CatalogType.M5.tableName, null, row);
				} catch (Exception e) {
					// A failed insert returns before a sync is queued.
					DroiLog.w(TAG, e);
					return;
				}
				// At most one sync waits in the queue. A burst of events queues one sync. The flag
				// clears as that sync starts, so events recorded during it queue the next one.
				if (!syncQueued) {
					syncQueued = true;
					dispatcher.enqueueTask(new Runnable() {
						@Override
						public void run() {
							syncQueued = false;
							sync();
						}
					});
				}
			}
		});
	}

	private void sync() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			String appId = orEmpty(Core.getDroiAppId());
			EventStore[] stores = { new StoredCountModule(), new EventLogModule(EventLogModule.CatalogType.M5),
					new EventLogModule(EventLogModule.CatalogType.M11, appId), new EventCache(EventCache.Catalog.M6) };
			Map<String, EventStore> owners = new HashMap<String, EventStore>();
			JSONArray catalogs = new JSONArray();
			for (EventStore store : stores) {
				JSONArray counts = store.loadStoredCounts(db);
				for (int i = 0; i < counts.length(); i++) {
					// Each catalog name maps to the store that reported it. If two stores report
					// the same name, the later store wins.
					owners.put(counts.getJSONObject(i).getString("catalog"), store);
					catalogs.put(counts.getJSONObject(i));
				}
			}
			// With nothing stored, no request is made.
			if (catalogs.length() == 0) {
				return;
			}
			DroiError err = new DroiError();
			String answer = DroiCloud.callRestApi(null, SYNC_URL, DroiCloud.Method.POST,
					new JSONObject().put("catalogs", catalogs).toString(), err);
			// On failure nothing is sent or deleted. The rows wait until another recorded event
			// queues a sync.
			if (!err.isOk() || answer == null) {
				DroiLog.d(TAG, "sync failed: " + err.toString());
				return;
			}
			JSONObject json = new JSONObject(answer);
			SyncBeat beat = new SyncBeat();
			beat.mIPV4 = json.optString("ipv4");
			beat.mIPV6 = json.optString("ipv6");
			JSONArray configs = json.optJSONArray("configs");
			for (int i = 0; configs != null && i < configs.length(); i++) {
				JSONObject config = configs.getJSONObject(i);
				String catalog = config.optString("catalog");
				EventStore store = owners.get(catalog);
				if (store == null) {
					continue;
				}
				// A sendCounts object goes to setLimits under the catalog name. Any other config
				// goes whole to applyConfig.
				Object limits = config.opt("sendCounts");
				if (limits instanceof JSONObject) {
					store.setLimits(catalog, (JSONObject) limits);
				} else {
					store.applyConfig(config);
				}
			}
			// Limits are set before prepareSync, which reads them to pick the rows to send or
			// delete.
			for (EventStore store : stores) {
				store.prepareSync(db, beat);
				store.upload(db);
			}
		} catch (Exception e) {
			DroiLog.w(TAG, e);
		}
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
