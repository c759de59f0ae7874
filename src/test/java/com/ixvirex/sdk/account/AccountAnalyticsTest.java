package com.ixvirex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixvirex.sdk.analytics.priv.AnalyticsModule;
import com.ixvirex.sdk.analytics.priv.Event;
import com.ixvirex.sdk.analytics.priv.StoredCountModule;
import com.ixvirex.sdk.core.Core;
import com.ixvirex.sdk.core.TaskDispatcher;
import com.ixvirex.stubs.AnalyticsSync;
import com.ixvirex.stubs.CloudStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccountAnalyticsTest {
    private static final String LOGIN = "droi_account_sdk_login";
    private Application app;
    private CloudStandIn cloud;
    /**
     * A process-wide instance, so work queued by one test can reach the next. setUp drains it
     * first.
     */
    private final AccountAnalytics analytics = AccountAnalytics.getInstance();

    @Before
    public void setUp() throws InterruptedException {
        // Analytics work an earlier test left queued would post into this test's stand-in.
        drain();
        app = RuntimeEnvironment.getApplication();
        Core.initialize(app);
        cloud = new CloudStandIn().start().pointSdkHere();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Runs the analytics dispatcher through the recordings and the sync they queue. */
    private void drain() throws InterruptedException {
        // Two passes: the first waits for the recordings already queued, the second for the sync
        // those recordings queued behind them.
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            TaskDispatcher.getDispatcher(AnalyticsModule.DISPATCHER).enqueueTask(done::countDown);
            // The 30 s cap fails a stuck dispatcher instead of hanging the run.
            assertTrue(done.await(30, TimeUnit.SECONDS));
        }
    }

    private long storedRows() {
        // m05 holds events waiting for a successful sync, so 0 means everything was sent or
        // dropped.
        return DatabaseUtils.queryNumEntries(AnalyticsModule.getInstance(app).getReadableDatabase(), "m05");
    }

    /** The posts to m51, each one's records by event id. */
    private Map<String, JSONObject> posted(int post) throws Exception {
        List<String> posts = cloud.analyticsData("m51");
        JSONObject payload = new JSONObject(posts.get(post));
        assertEquals("127.0.0.1", payload.getString("ipv4"));
        JSONArray datas = payload.getJSONArray("datas");
        Map<String, JSONObject> byEvent = new HashMap<>();
        for (int i = 0; i < datas.length(); i++) {
            // Records are keyed by eid, so a repeated eid within one post keeps only the last
            // record.
            byEvent.put(datas.getJSONObject(i).getString("eid"), datas.getJSONObject(i));
        }
        return byEvent;
    }

    @Test
    public void eventsArriveCountedPerEventAndDayAndLeaveTheStore() throws Exception {
        analytics.initToken(app);
        analytics.onEvent(app, LOGIN, "enter login page");
        analytics.onEvent(app, LOGIN, "enter login page");
        analytics.onEvent(app, LOGIN, "click login btn");
        analytics.onEventWithValue(app, "droi_account_sdk_forget_passwd", "send verification mail", "0");
        drain();

        assertEquals(1, cloud.analyticsData("m51").size());
        Map<String, JSONObject> sent = posted(0);
        // Four calls on two event ids give two records: login with 3 events and the mail event
        // with 1.
        assertEquals(2, sent.size());
        JSONObject login = sent.get(LOGIN);
        assertEquals(3, login.getInt("evc"));
        assertEquals(Event.formatDate(System.currentTimeMillis()), login.getString("dt"));
        // The labels are counted per event, 2 and 1. The key order is part of the text compared.
        assertEquals("{\"enter login page\":2,\"click login btn\":1}",
                login.getJSONObject("kv").getJSONObject("label").toString());
        JSONObject mail = sent.get("droi_account_sdk_forget_passwd");
        assertEquals(1, mail.getInt("evc"));
        assertEquals(1, mail.getJSONObject("kv").getJSONObject("send verification mail").getInt("0"));
        assertEquals(0, storedRows());

        // server down: the event stays in the store and goes with the next sync
        cloud.stop();
        analytics.onEvent(app, LOGIN, "enter login page");
        drain();
        // The failed send leaves the one event stored.
        assertEquals(1, storedRows());
        cloud = new CloudStandIn().start().pointSdkHere();
        analytics.onEvent(app, LOGIN, "enter login page");
        drain();
        assertEquals(2, posted(0).get(LOGIN).getInt("evc"));
        assertEquals(0, storedRows());
    }

    @Test
    public void limitZeroDeletesTheEventUnsent() throws Exception {
        // An ignored event is sent with a limit of zero, so both register records are deleted
        // instead of posted.
        AnalyticsSync.of(cloud).ignore("droi_account_sdk_register");
        analytics.onEvent(app, "droi_account_sdk_register", "click register btn");
        analytics.onEvent(app, "droi_account_sdk_register", "click register btn");
        analytics.onEvent(app, LOGIN, "enter login page");
        drain();

        assertEquals(1, cloud.analyticsData("m51").size());
        assertEquals("[" + LOGIN + "]", posted(0).keySet().toString());
        assertEquals(0, storedRows());
    }

    @Test
    public void limitZeroForAnEventNotStoredStopsNoSend() throws Exception {
        AnalyticsSync.of(cloud).ignore("droi_account_sdk_register").ignore("never_recorded");
        SQLiteDatabase db = AnalyticsModule.getInstance(app).getWritableDatabase();
        // m06 is filled by other writers: one row of an event the server wants, one it ignores
        long date = 0;
        for (String eventId : new String[]{LOGIN, "droi_account_sdk_register"}) {
            ContentValues row = new ContentValues();
            row.put("eid", eventId);
            row.put("ty", 1);
            row.put("content", new JSONObject().put("eid", eventId).put("t", System.currentTimeMillis())
                    .put("ty", 1).put("num", 1).put("did", "").put("a03", "").put("a04", "").put("a05", "").toString());
            row.put("delay_date", ++date);
            db.insert("m06", null, row);
        }
        analytics.onEvent(app, LOGIN, "enter login page");
        drain();

        assertEquals("[" + LOGIN + "]", posted(0).keySet().toString());
        // The m06 rows go to m61. Only the login row is sent, the ignored row is dropped, and m06
        // ends empty.
        assertEquals(1, cloud.analyticsData("m61").size());
        JSONArray m61 = new JSONObject(cloud.analyticsData("m61").get(0)).getJSONArray("datas");
        assertEquals(1, m61.length());
        assertEquals(LOGIN, m61.getJSONObject(0).getString("eid"));
        assertEquals(0, storedRows());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "m06"));
    }

    @Test
    public void activeRecordsGoOnceAndASendCountOfZeroTrimsThem() throws Exception {
        List<String> posts = new CopyOnWriteArrayList<>();
        cloud.route("/droianalytics/v2/data", (method, path, headers, body) -> {
            posts.add(body);
            return CloudStandIn.ok("{\"Code\":0}");
        });
        SQLiteDatabase db = AnalyticsModule.getInstance(app).getWritableDatabase();
        StoredCountModule store = new StoredCountModule();
        // one store through two syncs: the first sends its record, the second is told to send none
        for (int sendCount : new int[]{1, 0}) {
            // sendCount 1 inserts delay_date 9 and sendCount 0 inserts 10, so the two rows differ.
            db.execSQL("INSERT INTO m01 (header, content, delay_date) VALUES ('h', '{}', ?)", new Object[]{10 - sendCount});
            store.applyConfig(new JSONObject().put("catalog", "m01").put("sendCounts", sendCount));
            store.loadStoredCounts(db);
            store.prepareSync(db, new AnalyticsModule.SyncBeat());
            store.upload(db);
        }
        // Only the first sync posts. The second, with a send count of 0, removes its row unsent,
        // leaving m01 empty.
        assertEquals(1, posts.size());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "m01"));
    }
}
