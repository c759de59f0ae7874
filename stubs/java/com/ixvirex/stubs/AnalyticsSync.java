/*
 * Stand-in for the analytics server's sync call, a route of the cloud stand-in: for each catalog
 * whose stored counts the SDK reports it answers how many rows to send (all of them, or 0 for an
 * event id the server ignores, named even where the device stored none of it) and the address it
 * saw the device at (the stand-in listens on 127.0.0.1 only). It is no part of the SDK; the README
 * names it.
 */
package com.ixvirex.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsSync implements StandInServer.Route {
    public static final String PATH = "/droianalytics/v2/sync";
    private static final Map<CloudStandIn, AnalyticsSync> ATTACHED = new WeakHashMap<>();

    private final Set<String> ignored = ConcurrentHashMap.newKeySet();

    /** Serves the sync call on the cloud stand-in. */
    public static void attach(CloudStandIn cloud) {
        AnalyticsSync sync = new AnalyticsSync();
        cloud.route(PATH, sync);
        synchronized (ATTACHED) {
            ATTACHED.put(cloud, sync);
        }
    }

    public static AnalyticsSync of(CloudStandIn cloud) {
        synchronized (ATTACHED) {
            return ATTACHED.get(cloud);
        }
    }

    /** From now on the server wants none of this event's rows. */
    public AnalyticsSync ignore(String eventId) {
        ignored.add(eventId);
        return this;
    }

    @Override
    public StandInServer.Answer handle(String method, String path, Map<String, String> headers, String body) {
        try {
            JSONArray catalogs = new JSONObject(body).getJSONArray("catalogs");
            JSONArray configs = new JSONArray();
            for (int i = 0; i < catalogs.length(); i++) {
                JSONObject counts = catalogs.getJSONObject(i);
                JSONObject config = new JSONObject().put("catalog", counts.getString("catalog"));
                JSONObject stored = counts.optJSONObject("stored");
                if (stored == null) {
                    config.put("sendCounts", counts.getInt("storedCounts"));
                } else {
                    JSONObject send = new JSONObject();
                    for (String eventId : ignored) {
                        send.put(eventId, 0);
                    }
                    for (Iterator<String> it = stored.keys(); it.hasNext(); ) {
                        String eventId = it.next();
                        send.put(eventId, ignored.contains(eventId) ? 0 : stored.getInt(eventId));
                    }
                    config.put("sendCounts", send);
                }
                configs.put(config);
            }
            return CloudStandIn.ok(new JSONObject().put("ipv4", "127.0.0.1").put("ipv6", "")
                    .put("configs", configs).toString());
        } catch (JSONException e) {
            return new StandInServer.Answer(400, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }
}
