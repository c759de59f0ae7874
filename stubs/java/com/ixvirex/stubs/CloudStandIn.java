/*
 * Stand-in for the SDK's cloud server, which can't be had here: a small HTTP server on 127.0.0.1
 * doing the real work for the paths the SDK calls. Each area adds its paths as a Route.
 * It is no part of the SDK; the README names it.
 */
package com.ixvirex.stubs;

import com.ixvirex.sdk.core.priv.PersistSettings;
import com.teltaria.aidlservice.internal.ServerConfig;
import com.teltaria.aidlservice.internal.ServiceConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudStandIn extends StandInServer {

    /** What was posted to each analytics data catalog, in order. */
    private final Map<String, List<String>> analyticsData = new LinkedHashMap<>();

    public CloudStandIn() {
        route("/droianalytics/v2/data/", (method, path, headers, body) -> {
            String catalog = path.substring("/droianalytics/v2/data/".length());
            synchronized (analyticsData) {
                analyticsData.computeIfAbsent(catalog, k -> new ArrayList<>()).add(body);
            }
            return ok("{\"Code\":0}");
        });
        ImageStandIn.addTo(this);
        AnalyticsSync.attach(this);
        SmsStandIn.addTo(this);
    }

    /** An ok answer, carrying the server time that calibrates the SDK's clock. */
    public static Answer ok(String body) {
        return new Answer(200, body).header(ServiceConstants.HEADER_TIMESTAMP,
                String.valueOf(System.currentTimeMillis()));
    }

    /** The bodies posted to an analytics data catalog. */
    public List<String> analyticsData(String catalog) {
        synchronized (analyticsData) {
            return new ArrayList<>(analyticsData.getOrDefault(catalog, new ArrayList<>()));
        }
    }

    /**
     * Points the SDK at this server: the "iplist" entry of the "dev_config" settings, which
     * CoreService.onCreate reads, and the setting it fills. Core.initialize must have run.
     */
    public CloudStandIn pointSdkHere() {
        PersistSettings.instance("dev_config").setString("iplist", hostAndPort());
        ServerConfig.ipList = hostAndPort();
        return this;
    }

    @Override
    public CloudStandIn start() {
        super.start();
        return this;
    }
}
