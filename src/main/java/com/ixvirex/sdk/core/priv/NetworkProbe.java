/*
 * Runs a batch of network measurement tasks described by a JSON spec and returns one JSON result
 * object per run. runTasks checks the spec's expiry against the current epoch seconds, then
 * repeats the probe matching each item's Type code as many times as its "Timing" value, keeping
 * the non-null results. Each probe method first builds a result template with -1 placeholders,
 * returning null if that JSON fails. It then fills in durations measured with
 * SystemClock.elapsedRealtime and a ClientStatus code: 0 on success, negative values for timeouts,
 * unknown hosts and other failures. Ping and traceroute run /system/bin/ping through runPing,
 * which reads the process output on a dispatcher thread while the caller polls with a deadline.
 */
package com.ixvirex.sdk.core.priv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;

import com.ixvirex.sdk.dns.DnsMessage;
import com.ixvirex.sdk.dns.DnsName;
import com.ixvirex.sdk.dns.DnsRecord;
import com.ixvirex.sdk.dns.DnsResolver;
import com.ixvirex.sdk.dns.DnsResolvers;
import com.ixvirex.sdk.dns.SpecifiedDnsResolver;
import com.ixvirex.sdk.core.TaskDispatcher;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkProbe {
    /**
     * Type codes are shared by the incoming item "Type" and the result "Type". The switch in
     * runTasks handles only these seven, so any other code produces no result.
     */
    private static final int TYPE_HTTP = 0x80;
    private static final int TYPE_HTTPS = 0x81;
    private static final int TYPE_TCP = 0x82;
    private static final int TYPE_UDP = 0x83;
    private static final int TYPE_DNS = 0x84;
    private static final int TYPE_PING = 0x85;
    private static final int TYPE_TRACEROUTE = 0x86;

    /**
     * The argument must wrap the spec under "STSpec". A missing STSpec, Expired or Item key, or a
     * missing Type or Timing in any item, throws JSONException to the caller. Returns null when
     * the spec has expired or when no probe produced a result.
     */
    public static JSONArray runTasks(JSONObject stSpec) throws JSONException {
        stSpec = stSpec.getJSONObject("STSpec");

        long expired = stSpec.getLong("Expired");
        // Expired is in epoch seconds and the comparison is inclusive. With Expired 1000 and a
        // current time of 1000.4 s, the integer division gives 1000 and the whole batch is
        // skipped.
        if (new Date().getTime() / 1000 >= expired) {
            return null;
        }

        JSONArray items = stSpec.getJSONArray("Item");
        int itemsLen = items.length();

        JSONArray result = new JSONArray();
        for (int i=0;i<itemsLen;i++) {
            JSONObject item = items.getJSONObject(i);

            int type = item.getInt("Type");
            int times = item.getInt("Timing");
            // Runs take place one after another on the calling thread, and each one blocks for the
            // whole probe. A Timing of 0 or less runs nothing for that item.
            for (int j=0;j<times;++j) {
                JSONObject taskResult = null;
                // With no default branch, an unknown type leaves taskResult null and the run is
                // silently skipped.
                switch (type) {
                    case TYPE_HTTP:
                        taskResult = httpProbe(item, false);
                        break;
                    case TYPE_HTTPS:
                        taskResult = httpProbe(item, true);
                        break;
                    case TYPE_TCP:
                        taskResult = tcpProbe(item);
                        break;
                    case TYPE_UDP:
                        taskResult = udpProbe(item);
                        break;
                    case TYPE_DNS:
                        taskResult = dnsProbe(item);
                        break;
                    case TYPE_PING:
                        taskResult = pingProbe(item);
                        break;
                    case TYPE_TRACEROUTE:
                        taskResult = tracerouteProbe(item);
                        break;
                }
                if (taskResult != null)
                    result.put(taskResult);
            }
        }
        // An empty array is reported as null, so callers get the same value for "expired" and
        // "nothing to report".
        return (result.length() == 0) ? null : result;
    }

    /**
     * useSsl only changes the reported Type and whether an SSL slot is reserved; the URL scheme
     * decides whether TLS is actually used. The required keys are TaskID, URL and Method; Timeout,
     * Payload, Headers, ExpectedSize and MD5 are optional.
     */
    private static JSONObject httpProbe(JSONObject taskInfo, boolean useSsl) {
        JSONObject result;
        try {
            // Every measurement starts at -1, meaning "not measured". A failure path later only
            // adds ClientStatus, so these placeholders remain in the returned object.
            result = new JSONObject();
            result.put("Type", useSsl ? TYPE_HTTPS : TYPE_HTTP);
            result.put("TaskID", taskInfo.getString("TaskID"));
            result.put("IssuedTimestamp", new Date().getTime() / 1000);
            result.put("HttpStatus", -1);
            result.put("Redirect", -1);
            result.put("ULSize", -1);
            result.put("DLSize", -1);
            result.put("IP", "");
            JSONObject time = new JSONObject();
            if (useSsl) {
                time.put("SSL", -1);
            }
            time.put("DNS",-1);
            time.put("R", -1);
            time.put("Connect", -1);
            time.put("Req", -1);
            time.put("TTFB", -1);
            time.put("Res", -1);
            time.put("RTT", -1);
            result.put("Time", time);
        }
        catch (JSONException e) {
            return null;
        }

        // The inner try turns probe failures into ClientStatus codes. The outer try only catches a
        // JSONException thrown by those result.put calls, which discards the run.
        try {
            try {
                URI uri = null;
                // Atomic holders let the anonymous listener, DNS hook and interceptor write values
                // that this method reads after the call. A value of -1 means the event never
                // fired.
                AtomicInteger redirect = new AtomicInteger(0);
                AtomicLong redirectEnd = new AtomicLong(-1);
                AtomicLong sDNS = new AtomicLong(-1), eDNS = new AtomicLong(-1);
                AtomicLong sConnect = new AtomicLong(-1), eConnect = new AtomicLong(-1);
                AtomicLong sSSL = new AtomicLong(-1), eSSL = new AtomicLong(-1);

                String url = taskInfo.getString("URL");
                AtomicReference<String> urlRef = new AtomicReference<>(url);

                // The same listener is given to the plain and the TLS socket factories. If several
                // connections are opened, for example during redirects, later events overwrite
                // earlier ones, so the reported times belong to the last connection.
                TimingHooks.TimingEventListener listener = new TimingHooks.TimingEventListener() {
                    @Override
                    public void onConnectStart() {
                        sConnect.set(SystemClock.elapsedRealtime());
                    }

                    @Override
                    public void onConnectEnd() {
                        eConnect.set(SystemClock.elapsedRealtime());
                    }

                    @Override
                    public void onSslHandshakeStart() {
                        sSSL.set(SystemClock.elapsedRealtime());
                    }

                    @Override
                    public void onSslHandshakeEnd() {
                        eSSL.set(SystemClock.elapsedRealtime());
                    }
                };

                // A null KeyStore initialises the factory with the platform's default trusted
                // certificates.
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                X509TrustManager trustManager = null;
                // The timed TLS factory is installed only when exactly one X509TrustManager is
                // returned. Otherwise OkHttp keeps its own default TLS factory, and the TLS
                // handshake hooks of this listener are not used.
                if (trustManagers.length == 1 && trustManagers[0] instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) trustManagers[0];
                }

                // Timeout is in seconds, defaulting to 60. It is applied separately to connect,
                // read and write, so one request can take longer than this in total.
                int timeout = 60;
                if (taskInfo.has("Timeout")) {
                    timeout = taskInfo.getInt("Timeout");
                }

                OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
                httpBuilder.connectTimeout(timeout, TimeUnit.SECONDS)
                        .readTimeout(timeout, TimeUnit.SECONDS)
                        .writeTimeout(timeout, TimeUnit.SECONDS)
                        .socketFactory(new TimingHooks.TimedSocketFactory(listener))
                        .dns(new Dns() {
                    @Override
                    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                        sDNS.set(SystemClock.elapsedRealtime());
                        List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
                        eDNS.set(SystemClock.elapsedRealtime());
                        return addresses;
                    }
                })
                        .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Response response = chain.proceed(request);
                        if (response.code() == 302) {
                            redirect.set(redirect.get() + 1);
                        } else {
                            if (redirect.get() > 0) {
                                redirectEnd.set(SystemClock.elapsedRealtime());
                            }
                            urlRef.set(request.url().toString());
                        }
                        return response;
                    }
                });
                if (trustManager != null) {
                    httpBuilder.sslSocketFactory(new TimingHooks.TimedSslSocketFactory(listener), trustManager);
                }

                OkHttpClient httpClient = httpBuilder.build();
                // Method is upper-cased, so "post" works. A body is built only for POST with a
                // non-empty Payload. A POST without a payload passes a null body to
                // Request.Builder.method, which OkHttp rejects with an exception that ends up as
                // ClientStatus -2.
                String method = taskInfo.getString("Method").toUpperCase();
                RequestBody requestBody = null;
                byte[] payload = null;
                if (method.equals("POST") && taskInfo.has("Payload")) {
                    String s = taskInfo.getString("Payload");
                    if (s != null && s.length() > 0) {
                        payload = ProbeUtils.decodePayload(s);
                        requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), payload);
                    }
                }

                Request.Builder requestBuilder = new Request.Builder()
                        .url(urlRef.get())
                        .method(method, requestBody);
                // Header values are read as strings. addHeader appends, so a name already set by
                // OkHttp or by the spec is sent twice rather than replaced.
                if (taskInfo.has("Headers")) {
                    JSONObject headers = taskInfo.getJSONObject("Headers");
                    Iterator keys = headers.keys();
                    while (keys.hasNext()) {
                        String name = (String) keys.next();
                        requestBuilder.addHeader(name, headers.getString(name));
                    }
                }
                // Content-Length is set from the decoded payload, not from the Payload string
                // length.
                if (requestBody != null) {
                    requestBuilder.addHeader("Content-Length", String.valueOf(payload.length));
                }

                byte[] dlData = null;
                // sReq is taken before execute and eReq when the response headers arrive. TTFB
                // therefore includes DNS, connect, TLS and every redirect hop.
                long sReq=SystemClock.elapsedRealtime();
                Request request = requestBuilder.build();
                Call call = httpClient.newCall(request);
                Response response = call.execute();
                long eReq = SystemClock.elapsedRealtime();

                ResponseBody responseBody = response.body();
                try {
                    // ExpectedSize caps how much of the body is kept; -1 reads until end of
                    // stream. The ByteArrayOutputStream is pre-sized to the expected length to
                    // avoid regrowth.
                    int expectedSize = -1;
                    if (taskInfo.has("ExpectedSize")) {
                        expectedSize = taskInfo.getInt("ExpectedSize");
                    }
                    ByteArrayOutputStream outStream;
                    if (expectedSize == -1) {
                        outStream = new ByteArrayOutputStream();
                    } else {
                        outStream = new ByteArrayOutputStream(expectedSize);
                    }
                    InputStream inputStream = responseBody.byteStream();
                    byte[] buf = new byte[8*1024];
                    int read;
                    int total = 0;
                    // With ExpectedSize 10000, the first read keeps 8192 bytes and the second is
                    // trimmed to 1808, which makes total 10000 and ends the loop. With
                    // ExpectedSize 0 the loop condition is false at once and nothing is read.
                    while (expectedSize == -1 || total < expectedSize) {
                        read = inputStream.read(buf);
                        if (read <= 0) {
                            break;
                        }
                        int count;
                        if (expectedSize > 0) {
                            int remain = expectedSize - total;
                            count = remain > read ? read : remain;
                        } else {
                            count = read;
                        }
                        outStream.write(buf, 0, count);
                        total += count;
                    }
                    dlData = outStream.toByteArray();
                    // A body shorter than ExpectedSize gives -6, and that length check takes
                    // precedence over MD5. MD5 is compared as an exact string with
                    // ProbeUtils.toHexString's output, so the expected value must use the same
                    // letter case; a mismatch gives -5.
                    if (expectedSize > 0 && (dlData == null || dlData.length != expectedSize)) {
                        result.put("ClientStatus", -6);
                    } else if (taskInfo.has("MD5")) {
                        String dlMd5 = ProbeUtils.toHexString(ProbeUtils.md5(dlData));
                        if (!taskInfo.getString("MD5").equals(dlMd5)) {
                            result.put("ClientStatus", -5);
                        } else {
                            result.put("ClientStatus", 0);
                        }
                    } else {
                        result.put("ClientStatus", 0);
                    }
                } finally {
                    // Closing in finally releases the connection even when reading the body fails
                    // partway.
                    if (responseBody != null)
                        responseBody.close();
                }

                // eRTT follows the full body download, so Res measures the transfer and RTT covers
                // request plus download.
                long eRTT = SystemClock.elapsedRealtime();
                uri = new URI(urlRef.get());
                // The host of the final URL after redirects is resolved again to report an IP.
                // This second lookup is not timed and can throw UnknownHostException, giving -7.
                InetAddress inetAddress = InetAddress.getByName(uri.getHost());

                long timeoutMS = timeout*1000;

                // Without redirects redirectEnd is -1, so R goes negative and is reported as -1.
                // Here and below, any duration above the timeout in milliseconds makes the method
                // return null, which drops this run from the batch.
                long R = redirectEnd.get() - sReq;
                if (R < 0) {
                    R = -1;
                } else if (R > timeoutMS) {
                    return null;
                }

                // This becomes -1 when no connect event fired, for example when OkHttp reuses a
                // pooled connection.
                long Connect = eConnect.get() - sConnect.get();
                if (Connect < 0) {
                    Connect = -1;
                } else if (Connect > timeoutMS) {
                    return null;
                }

                long SSL = eSSL.get() - sSSL.get();
                if (SSL < 0) {
                    SSL = -1;
                } else if (SSL > timeoutMS) {
                    return null;
                }

                // DNS is measured only when OkHttp calls the wrapped resolver. A literal IP host
                // or a reused connection leaves it at -1.
                long DNS = eDNS.get()-sDNS.get();
                if (DNS < 0) {
                    DNS = -1;
                } else if (DNS > timeoutMS) {
                    return null;
                }

                long TTFB = eReq - sReq;
                if (TTFB < 0) {
                    TTFB = -1;
                } else if (TTFB > timeoutMS) {
                    return null;
                }

                // Res and RTT are not checked against the timeout, unlike the durations above.
                long Res = eRTT - eReq;
                if (Res < 0) {
                    Res = -1;
                }

                long RTT = eRTT - sReq;

                result.put("HttpStatus", response.code());
                result.put("Redirect", redirect.get());
                result.put("ULSize", payload == null ? 0 : payload.length);
                result.put("DLSize", dlData == null ? 0 : dlData.length);
                result.put("IP", inetAddress.getHostAddress());
                JSONObject time = new JSONObject();
                // A new Time object replaces the template. SSL is included only when positive, so
                // plain HTTP and zero-millisecond handshakes omit the key. Req is always -1 for
                // HTTP.
                if (SSL > 0) {
                    time.put("SSL", SSL);
                }
                time.put("DNS", DNS);
                time.put("R", R);
                time.put("Connect", Connect);
                time.put("Req", -1);
                time.put("TTFB", TTFB);
                time.put("Res", Res);
                time.put("RTT", RTT);
                result.put("Time", time);
            } catch (JSONException e) {
                result.put("ClientStatus", -8);
            } catch (OutOfMemoryError e) {
                result.put("ClientStatus", -9);
            } catch (NoSuchMethodError e) {
                result.put("ClientStatus", -2);
            } catch (Exception e) {
                if (e instanceof SocketTimeoutException) {
                    result.put("ClientStatus", -1);
                } else if (e instanceof UnknownHostException) {
                    result.put("ClientStatus", -7);
                } else {
                    result.put("ClientStatus", -2);
                }
            }
            // Failed runs are still reported, carrying the template placeholders plus the
            // ClientStatus code.
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * ClientStatus starts at 0 in the template and is overwritten only on an exception. Host,
     * Port, ExpectedSize and Payload are read inside the inner try, so a missing key there becomes
     * ClientStatus -2 rather than a dropped run.
     */
    private static JSONObject tcpProbe(JSONObject taskInfo) {
        JSONObject result;

        try {
            result = new JSONObject();
            result.put("Type", TYPE_TCP);
            result.put("TaskID", taskInfo.getString("TaskID"));
            result.put("IssuedTimestamp", new Date().getTime() / 1000);
            result.put("DLSize", -1);
            result.put("ClientStatus", 0);
            JSONObject time = new JSONObject();
            time.put("DNS", -1);
            time.put("Connect", -1);
            time.put("Req", -1);
            time.put("TTFB", -1);
            time.put("Res", -1);
            time.put("RTT", -1);
            result.put("Time", time);
        } catch (JSONException e) {
            return null;
        }

        try {
            long begin=-1, sReq=-1, sRes=-1;
            long eReq=-1;
            long sDNS=-1, eDNS=-1, Connect=-1, TTFB=-1, Res=-1, RTT=-1;
            // Timeout is converted from seconds to milliseconds and must be present. Because it is
            // read outside the inner try, a missing value throws JSONException to the outer catch
            // and the run returns null.
            int timeout = taskInfo.getInt("Timeout") * 1000;
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            try {
                String s = taskInfo.has("Payload") ? taskInfo.getString("Payload") : null;
                byte[] payload = (s == null ? null : ProbeUtils.decodePayload(s));
                String host = taskInfo.getString("Host");
                int port = taskInfo.getInt("Port");
                int expectedSize = taskInfo.getInt("ExpectedSize");

                Socket so = new Socket();
                // This read timeout applies to each blocking read separately, not to the whole
                // transfer.
                so.setSoTimeout(timeout);

                try {
                    // The IP is put between the two DNS timestamps, so that small JSON cost is
                    // included in the DNS time.
                    sDNS = SystemClock.elapsedRealtime();
                    InetAddress address = InetAddress.getByName(host);
                    result.put("IP", address.getHostAddress());
                    eDNS = SystemClock.elapsedRealtime();
                    // begin is taken after name resolution, so RTT covers connect, send and
                    // receive but not DNS.
                    begin = SystemClock.elapsedRealtime();
                    so.connect(new InetSocketAddress(address, port), timeout);
                    // For now Connect holds a timestamp; after the socket work it is turned into a
                    // duration by subtracting begin.
                    Connect = SystemClock.elapsedRealtime();
                    OutputStream sos = so.getOutputStream();
                    InputStream sis = so.getInputStream();
                    // Without a Payload nothing is written, ULSize stays absent and Req is
                    // reported as -1, but the code still waits for ExpectedSize bytes from the
                    // server.
                    if (payload != null) {
                        result.put("ULSize", payload.length);
                        sReq = SystemClock.elapsedRealtime();
                        sos.write(payload);
                        eReq = SystemClock.elapsedRealtime();
                    }
                    byte[] buf = new byte[8*1024];
                    sRes = SystemClock.elapsedRealtime();
                    int total = 0;
                    int read;
                    // Reading stops once ExpectedSize bytes are counted or the stream ends. Each
                    // write is trimmed to what is still needed. With ExpectedSize 0 no read
                    // happens and TTFB stays -1.
                    while (total < expectedSize && (read = sis.read(buf)) > 0) {
                        // TTFB is measured from after the send to the arrival of the first chunk,
                        // so it excludes the connect and send times.
                        if (TTFB == -1) {
                            TTFB = SystemClock.elapsedRealtime() - sRes;
                        }
                        int remain = expectedSize - total;
                        outStream.write(buf, 0, (remain > read ? read : remain));
                        total += read;
                    }
                    Res = SystemClock.elapsedRealtime() - sRes;
                    RTT = SystemClock.elapsedRealtime() - begin;
                } finally {
                    so.close();
                }
            } catch (Exception e) {
                if (e instanceof SocketTimeoutException) {
                    result.put("ClientStatus", -1);
                } else {
                    result.put("ClientStatus", -2);
                }
            }

            byte[] dlData = outStream.toByteArray();
            result.put("DLSize", dlData == null ? 0 : dlData.length);

            // If the lookup threw, eDNS is still -1 while sDNS is a positive timestamp, so the
            // difference is negative and is reported as -1.
            long DNS = eDNS-sDNS;
            if (DNS < 0) {
                DNS = -1;
            } else if (DNS > timeout) {
                return null;
            }

            // -1 marks a connect that never completed. Otherwise the stored timestamp minus begin
            // gives the connect duration.
            if (Connect == -1) {
                Connect = -1;
            } else {
                Connect = Connect-begin;
                if (Connect < 0) {
                    Connect = -1;
                } else if (Connect > timeout) {
                    return null;
                }
            }

            if (TTFB < 0) {
                TTFB = -1;
            } else if (TTFB > timeout) {
                return null;
            }

            JSONObject time = new JSONObject();
            time.put("DNS", DNS);
            time.put("Connect", Connect);
            time.put("Req", (sReq == -1) ? -1 : (eReq-sReq));
            time.put("TTFB", TTFB);
            time.put("Res", Res);
            time.put("RTT", RTT);
            result.put("Time", time);

            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Unlike TCP, the template holds no ClientStatus. It is set to 0 only after the receive loop
     * finishes, or to an error code in the catch.
     */
    private static JSONObject udpProbe(JSONObject taskInfo) {
        JSONObject result;

        try {
            result = new JSONObject();
            result.put("Type", TYPE_UDP);
            result.put("TaskID", taskInfo.getString("TaskID"));
            result.put("IssuedTimestamp", new Date().getTime() / 1000);
            result.put("DLSize", -1);
            JSONObject time = new JSONObject();
            time.put("DNS", -1);
            time.put("Connect", -1);
            time.put("Req", -1);
            time.put("TTFB", -1);
            time.put("Res", -1);
            time.put("RTT", -1);
            result.put("Time", time);
        } catch (JSONException e) {
            return null;
        }

        try {
            long sReq=-1, sRes=-1;
            long eReq=-1;
            long sDNS=-1, eDNS=-1, TTFB=-1, Res=-1, RTT=-1;
            // As in the TCP probe, a missing Timeout is thrown to the outer catch and the run is
            // dropped.
            int timeout = taskInfo.getInt("Timeout") * 1000;
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // begin is first set here so it has a value if the lookup fails. It is reset after DNS
            // so RTT excludes name resolution.
            long begin = SystemClock.elapsedRealtime();

            try {
                String s = taskInfo.has("Payload") ? taskInfo.getString("Payload") : null;
                byte[] payload = (s == null ? null : ProbeUtils.decodePayload(s));
                String host = taskInfo.getString("Host");
                int port = taskInfo.getInt("Port");
                int expectedSize = taskInfo.getInt("ExpectedSize");

                sDNS = SystemClock.elapsedRealtime();
                InetAddress address = InetAddress.getByName(host);
                result.put("IP", address.getHostAddress());
                eDNS = SystemClock.elapsedRealtime();
                begin = SystemClock.elapsedRealtime();

                // The socket is created unbound so the timeout can be set after an explicit bind
                // to an ephemeral port on any local address.
                DatagramSocket so = new DatagramSocket(null);
                try {
                    so.bind(new InetSocketAddress(0));
                    so.setSoTimeout(timeout);

                    // With no payload nothing is sent, but the loop still waits for datagrams, so
                    // the run normally ends in a timeout unless ExpectedSize is 0 or below.
                    DatagramPacket sos = (payload == null) ? null
                            : new DatagramPacket(payload, payload.length, new InetSocketAddress(address, port));

                    if (sos != null) {
                        result.put("ULSize", payload.length);
                        sReq = SystemClock.elapsedRealtime();
                        so.send(sos);
                        eReq = SystemClock.elapsedRealtime();
                    }

                    byte[] buf = new byte[8*1024];
                    DatagramPacket sis = new DatagramPacket(buf, 8*1024);

                    sRes = SystemClock.elapsedRealtime();
                    int total = 0;
                    int read;
                    // Each receive blocks for up to the timeout. If the peer sends fewer bytes
                    // than ExpectedSize, the next receive times out, giving ClientStatus -1 with
                    // DLSize counting what arrived and Res and RTT left at -1. A datagram larger
                    // than the 8 KB buffer is truncated.
                    while (total < expectedSize) {
                        so.receive(sis);
                        if ((read = sis.getLength()) <= 0) {
                            break;
                        }
                        if (TTFB == -1) {
                            TTFB = SystemClock.elapsedRealtime() - sRes;
                        }
                        int remain = expectedSize - total;
                        outStream.write(buf, 0, (remain > read ? read : remain));
                        total += read;
                    }
                    Res = SystemClock.elapsedRealtime() - sRes;
                    RTT = SystemClock.elapsedRealtime() - begin;
                    result.put("ClientStatus", 0);
                } finally {
                    so.close();
                }
            } catch (Exception e) {
                if (e instanceof SocketTimeoutException) {
                    result.put("ClientStatus", -1);
                } else {
                    result.put("ClientStatus", -2);
                }
            }

            byte[] dlData = outStream.toByteArray();
            result.put("DLSize", dlData == null ? 0 : dlData.length);

            long DNS = eDNS-sDNS;
            if (DNS < 0) {
                DNS = -1;
            } else if (DNS > timeout) {
                return null;
            }

            if (TTFB < 0) {
                TTFB = -1;
            } else if (TTFB > timeout) {
                return null;
            }

            JSONObject time = new JSONObject();
            time.put("DNS", DNS);
            // Connect is reported as 0 because no handshake takes place for UDP.
            time.put("Connect", 0);
            time.put("Req", (sReq == -1) ? -1 : (eReq-sReq));
            time.put("TTFB", TTFB);
            time.put("Res", Res);
            time.put("RTT", RTT);
            result.put("Time", time);

            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Sends one DNS query for Host and reports the answer section. Timeout is in seconds,
     * defaulting to 60, and DNSSerIP optionally selects the server. A missing Host is caught by
     * the generic handler and gives ClientStatus -2.
     */
    private static JSONObject dnsProbe(JSONObject taskInfo) {
        JSONObject result;

        try {
            result = new JSONObject();
            result.put("Type", TYPE_DNS);
            result.put("TaskID", taskInfo.getString("TaskID"));
            result.put("IssuedTimestamp", new Date().getTime() / 1000);
            JSONObject time = new JSONObject();
            time.put("DNS", -1);
            result.put("Time", time);
            result.put("DNSIP", new JSONArray());
            result.put("Ans", new JSONArray());
        } catch (JSONException e) {
            return null;
        }

        try {
            try {
                String domain = taskInfo.getString("Host");
                int timeout = 60;
                if (taskInfo.has("Timeout")) {
                    timeout = taskInfo.getInt("Timeout");
                }

                String dnsServer = null;
                if (taskInfo.has("DNSSerIP")) {
                    dnsServer = taskInfo.getString("DNSSerIP");
                    result.put("DNSSerIP", dnsServer);
                }

                ArrayList<String> dnsList = null;
                // On API 21 and later, the DNS servers of every connected network are gathered, in
                // the order getAllNetworks returns the networks. The first entry becomes the
                // resolver when no explicit server is given.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Context context = CorePriv.getContext();
                    boolean specIPv4 = ProbeUtils.isSpecIPv4(context);
                    String ipAddress;
                    dnsList = new ArrayList<>();
                    ConnectivityManager connManager
                            = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    Network[] networks = connManager.getAllNetworks();
                    for (Network network : networks) {
                        NetworkInfo networkInfo = connManager.getNetworkInfo(network);
                        if (networkInfo.isConnected()) {
                            LinkProperties linkProperties = connManager.getLinkProperties(network);
                            for (InetAddress dns : linkProperties.getDnsServers()) {
                                ipAddress = dns.getHostAddress();
                                if (!specIPv4 || !(ipAddress.startsWith("10.") || ipAddress.startsWith("192."))) {
                                    dnsList.add(ipAddress);
                                } else {
                                    dnsList.add(ipAddress);
                                }
                            }
                        }
                    }
                }

                // Resolver choice follows this order: the task's DNSSerIP, then the first server
                // reported by the system, then the library default.
                DnsResolver res;
                if (dnsServer != null) {
                    res = new SpecifiedDnsResolver(dnsServer);
                } else if (dnsList != null && dnsList.size() != 0) {
                    res = new SpecifiedDnsResolver(dnsList.get(0));
                } else {
                    res = DnsResolvers.getDefaultResolver();
                }

                // The seconds value is passed to the resolver unchanged; zero or negative values
                // keep the resolver's own timeout.
                if (timeout > 0) {
                    res.setTimeout(timeout);
                }

                DnsName name = DnsName.fromString(domain, DnsName.ROOT);
                // A record query in class IN
                DnsRecord question = DnsRecord.newRecord(name, 1, 1);
                DnsMessage req = DnsMessage.newQuery(question);
                // Only the send call is timed, so building the query is not part of the reported
                // DNS time.
                long start = SystemClock.elapsedRealtime();
                DnsMessage resp = res.send(req);
                long end = SystemClock.elapsedRealtime();
                long DNS = end-start;

                // answer section
                DnsRecord[] records = resp.getSection(1);
                // A zero-millisecond answer is dropped as well as one slower than the timeout.
                // With Timeout 5, anything above 5000 ms discards the run.
                if (DNS <= 0 || DNS > (timeout*1000)) {
                    return null;
                }

                JSONObject time = new JSONObject();
                time.put("DNS", DNS);
                result.put("Time", time);

                JSONArray answer = new JSONArray();
                String taskIP = null;
                String aaaaIP = null;
                // Every answer record is listed with readable class and type names. Only the first
                // A (type 1) and first AAAA (type 28) data are kept for the IP.
                for (DnsRecord record : records) {
                    JSONObject ans = new JSONObject();
                    ans.put("Name", record.getName().toString());
                    ans.put("TTL", record.getTtl());
                    ans.put("RData", record.getRdataString());
                    ans.put("Class", dnsClassName(record.getDnsClass()));
                    ans.put("Type", dnsTypeName(record.getType()));
                    answer.put(ans);

                    if (record.getType() == 1 && taskIP == null) {
                        taskIP = record.getRdataString();
                    }
                    if (record.getType() == 28 && aaaaIP == null) {
                        aaaaIP = record.getRdataString();
                    }
                }
                // An A address is preferred. The AAAA address is reported only when no A record
                // came back, and with neither, IP is left out.
                if (aaaaIP != null && taskIP == null) {
                    result.put("IP", aaaaIP);
                } else if (taskIP != null) {
                    result.put("IP", taskIP);
                }

                // DNSIP lists only the system-reported servers. The explicitly requested server is
                // reported under DNSSerIP instead.
                if (dnsList != null && dnsList.size() > 0) {
                    JSONArray dnsArray = new JSONArray();
                    for (String dns : dnsList) {
                        dnsArray.put(dns);
                    }
                    result.put("DNSIP", dnsArray);
                }
                result.put("Ans", answer);
                result.put("ClientStatus", 0);
                return result;
            } catch (SocketTimeoutException e) {
                result.put("ClientStatus", -1);
            } catch (Exception e) {
                result.put("ClientStatus", -2);
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Sends one echo request to Host and reports its round-trip time. A missing Host returns at
     * once with ClientStatus -8. Timeout is the ping wait in seconds, defaulting to 60.
     */
    private static JSONObject pingProbe(JSONObject taskInfo) {
        JSONObject result;

        try {
            result = new JSONObject();
            result.put("Type", TYPE_PING);
            result.put("TaskID", taskInfo.getString("TaskID"));
            result.put("IssuedTimestamp", new Date().getTime() / 1000);
            result.put("IP", "");
            new JSONObject().put("DNS", -1);
        } catch (JSONException e) {
            return null;
        }

        try {
            if (!taskInfo.has("Host")) {
                result.put("ClientStatus", -8);
                return result;
            }
            String ip = taskInfo.getString("Host");
            int timeout = 60;
            if (taskInfo.has("Timeout")) {
                timeout = taskInfo.getInt("Timeout");
            }

            try {
                long sDNS = SystemClock.elapsedRealtime();
                // The host is resolved first so that ping receives a literal address and the
                // lookup can be timed separately. A failed lookup gives -7.
                InetAddress address = InetAddress.getByName(ip);
                long eDNS = SystemClock.elapsedRealtime();
                ip = address.getHostAddress();
                result.put("IP", ip);
                JSONObject time = new JSONObject();
                time.put("DNS", eDNS-sDNS);
                time.put("Error", "");
                result.put("Time", time);

                AtomicInteger status = new AtomicInteger(0);
                // A ttl of -1 leaves out the -t option, so the probe uses the default hop limit.
                String output = runPing(ip, timeout, -1, status);
                int statusCode = status.get();
                // A non-zero status from runPing (-10 when no ping binary exists, -2 on failure)
                // is reported as is. A null output with status 0 is reported as -2.
                if ((statusCode != 0 || output == null)) {
                    result.put("ClientStatus", (statusCode != 0) ? statusCode : -2);
                } else {
                    // DOTALL lets the leading and trailing wildcards span lines, so the whole
                    // output matches when any reply line is present. From "icmp_seq=1 ttl=57
                    // time=12.3 ms", group 1 gives an RTT of 12.3.
                    Pattern pattern = Pattern.compile(".*icmp_seq=\\d+ ttl=\\d+ time=([\\d.]+) ms.*",
                            Pattern.DOTALL);
                    Matcher matcher = pattern.matcher(output);
                    if (matcher.matches()) {
                        double rtt = Double.parseDouble(matcher.group(1));
                        time.put("RTT", rtt);
                        time.put("Error", "");
                    } else if (output.contains("100% packet loss")) {
                        result.put("ClientStatus", -1);
                    } else {
                        time.put("Error", output);
                    }
                }
                result.put("Time", time);
            } catch (UnknownHostException e) {
                result.put("ClientStatus", -7);
                return result;
            } catch (Exception e) {
                result.put("ClientStatus", -2);
                return result;
            }

            // ClientStatus defaults to 0 only when no earlier branch set a code.
            if (!result.has("ClientStatus")) {
                result.put("ClientStatus", 0);
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Finds the route by pinging the target with hop limits 1, 2, 3 and so on, one request per
     * step. Each completed step adds exactly one entry to RTTs, so an entry's position gives its
     * hop number; for example, reaching the target at ttl 3 yields three entries.
     */
    private static JSONObject tracerouteProbe(JSONObject taskInfo) {
        JSONObject result;

        try {
            result = new JSONObject();
            result.put("Type", TYPE_TRACEROUTE);
            result.put("TaskID", taskInfo.getString("TaskID"));
            result.put("IssuedTimestamp", new Date().getTime() / 1000);
            result.put("IP", "");
            JSONObject time = new JSONObject();
            time.put("DNS", -1);
            time.put("RTTs", new JSONArray());
            result.put("Time", time);
        } catch (JSONException e) {
            return null;
        }

        try {
            if (!taskInfo.has("Host")) {
                result.put("ClientStatus", -8);
                return result;
            }
            String ip = taskInfo.getString("Host");
            // WaitTime is the per-ping wait in seconds (default 5). Timeout is the total budget,
            // converted to ms (default 60000). MaxTTL caps the number of hops (default 64).
            int wait = 5;
            int timeout = 60*1000;
            int maxTTL = 64;
            if (taskInfo.has("Timeout")) {
                timeout = taskInfo.getInt("Timeout")*1000;
            }
            if (taskInfo.has("WaitTime")) {
                wait = taskInfo.getInt("WaitTime");
            }
            if (taskInfo.has("MaxTTL")) {
                maxTTL = taskInfo.getInt("MaxTTL");
            }

            try {
                long sDNS = SystemClock.elapsedRealtime();
                InetAddress address = InetAddress.getByName(ip);
                long eDNS = SystemClock.elapsedRealtime();
                ip = address.getHostAddress();
                result.put("IP", ip);
                JSONObject time = new JSONObject();
                time.put("DNS", eDNS-sDNS);

                AtomicInteger ipStatus = new AtomicInteger(0);
                JSONArray ips = new JSONArray();
                Pattern rttPattern = Pattern.compile(".*icmp_seq=\\d+ ttl=\\d+ time=([\\d.]+) ms.*",
                        Pattern.DOTALL);
                Pattern fromPattern = Pattern.compile(".*From .*\\(([\\d.]+)\\):.*",
                        Pattern.DOTALL);
                Pattern fromPattern2 = Pattern.compile(".*From ([\\d.]+):.*",
                        Pattern.DOTALL);
                String matchIP;
                long sTTL = SystemClock.elapsedRealtime();
                // The budget is checked only before each hop, so the last hop can run past it by
                // up to one ping's own limit of wait plus 5 seconds.
                for (int ttl=1;ttl<=maxTTL;++ttl) {
                    if (SystemClock.elapsedRealtime()-sTTL > timeout) {
                        break;
                    }
                    ipStatus.set(0);
                    String output = runPing(ip, wait, ttl, ipStatus);
                    int statusCode = ipStatus.get();
                    matchIP = null;
                    if (output != null && statusCode == 0) {
                        // A "Time to live" message means an intermediate router answered. Its
                        // address is taken from the "From name (address):" form first, then from
                        // "From address:". Both patterns capture only dotted digits, so IPv6
                        // sources are not extracted.
                        if (output.contains("Time to live")) {
                            Matcher matcher = fromPattern.matcher(output);
                            if (matcher.matches()){
                                matchIP = matcher.group(1);
                            } else {
                                matcher = fromPattern2.matcher(output);
                                if (matcher.matches()){
                                    matchIP = matcher.group(1);
                                }
                            }
                        } else {
                            // A normal echo reply means the target itself was reached. Its RTT is
                            // recorded and the loop stops without trying further hops.
                            Matcher matcher = rttPattern.matcher(output);
                            if (matcher.matches()){
                                double rtt = Double.parseDouble(matcher.group(1));
                                JSONObject localIP = new JSONObject();
                                localIP.put("IP", ip);
                                localIP.put("RTT", rtt);
                                ips.put(localIP);
                                break;
                            }
                        }

                        // A hop with no router address becomes an empty object on 100% loss, or an
                        // object carrying the raw output under Error otherwise, so the hop still
                        // occupies a slot.
                        if (matchIP == null) {
                            if (output.contains("100% packet loss")) {
                                JSONObject localIP = new JSONObject();
                                ips.put(localIP);
                            } else {
                                JSONObject localIP = new JSONObject();
                                localIP.put("Error", output);
                                ips.put(localIP);
                            }
                        } else { // Ping matchIP, and get ip, RTT
                            JSONObject localIP = new JSONObject();
                            localIP.put("IP", matchIP);

                            // The found router is pinged again without a hop limit to measure its
                            // own RTT. If it does not reply, the entry keeps only IP.
                            ipStatus.set(0);
                            output = runPing(matchIP, wait, -1, ipStatus);
                            statusCode = ipStatus.get();
                            if (output != null && statusCode == 0) {
                                Matcher matcher = rttPattern.matcher(output);
                                if (matcher.matches()){
                                    double rtt = Double.parseDouble(matcher.group(1));
                                    localIP.put("RTT", rtt);
                                }
                            }
                            ips.put(localIP);
                        }
                    } else if (statusCode == -10) {
                        result.put("ClientStatus", statusCode);
                        break;
                    } else {
                        JSONObject localIP = new JSONObject();
                        ips.put(localIP);
                    }

                }
                // The Time object built here has no RTTs key. When no hop produced an entry, Time
                // is returned with DNS only, because it replaces the template.
                if (ips.length() > 0) {
                    time.put("RTTs", ips);
                }
                result.put("Time", time);
            } catch (UnknownHostException e) {
                result.put("ClientStatus", -7);
                return result;
            } catch (Exception e) {
                result.put("ClientStatus", -2);
                return result;
            }

            if (!result.has("ClientStatus")) {
                result.put("ClientStatus", 0);
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Maps the DNS class codes the probe reports to mnemonics. Codes not listed come back as
     * decimal text, so class 2 becomes "2".
     */
    private static String dnsClassName(int clazz) {
        switch (clazz) {
            case 1:
                return "IN";
            case 254:
                return "NONE";
            case 255:
                return "ANY";
            case 3:
                return "CH";
            case 4:
                return "HS";
        }
        return String.valueOf(clazz);
    }

    /**
     * Only A, AAAA and CNAME get names; any other type is reported as its number, so type 16
     * becomes "16".
     */
    private static String dnsTypeName(int type) {
        switch (type) {
            case 1:
                return "A";
            case 28:
                return "AAAA";
            case 5:
                return "CNAME";
        }
        return String.valueOf(type);
    }


    /**
     * Runs one echo with /system/bin/ping and returns its standard output, or null on failure.
     * status is set to 0, to -10 when the binary is missing, to -7 on UnknownHostException, or to
     * -2 for any other exception. ttl of 0 or less leaves out the hop limit.
     */
    private static String runPing(final String addr, int wait, int ttl, AtomicInteger status) {
        Process ping;

        try {
            status.set(0);
            if (!(new File("/system/bin/ping")).exists()) {
                status.set(-10);
                return null;
            }

            // Hard deadline in ms, five seconds longer than ping's own wait, so a wait of 5 gives
            // 10000 ms before the process is killed.
            int timeout = (wait + 5)*1000;
            // Without a ttl the format leaves an empty slot and a double space, which is harmless
            // because Runtime.exec(String) splits the command on whitespace.
            String ttlString = ttl > 0 ? String.format(Locale.ENGLISH, "-t %d", ttl) : "";
            String command = String.format(Locale.ENGLISH,
                    "/system/bin/ping -c 1 -W %d %s %s", wait, ttlString, addr);

            ping = Runtime.getRuntime().exec(command);

            InputStreamReader streamReader = new InputStreamReader(ping.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(streamReader);

            // Reading on a dispatcher thread keeps readLine from blocking the caller, which can
            // then enforce the deadline by polling.
            TaskDispatcher dispatcher = TaskDispatcher.getDispatcher("a_pm");
            final AtomicBoolean canRead = new AtomicBoolean(false);
            // StringBuffer and the atomic holders are shared between the reader thread and this
            // thread; the caller reads the buffer while the reader may still be appending.
            final AtomicReference<StringBuffer> result = new AtomicReference<>(new StringBuffer());

            dispatcher.enqueueTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        String inline;
                        StringBuffer buffer = result.get();
                        while ((inline = bufferedReader.readLine()) != null) {
                            buffer.append(inline).append("\n");
                        }
                    } catch (Exception ignored) {
                    }
                    // Set after end of stream or after a read error, which signals the polling
                    // loop that no more output is coming.
                    canRead.set(true);
                }
            });

            long begin = SystemClock.elapsedRealtime();

            // Polling every 500 ms means a finished ping can be noticed up to half a second late.
            // The loop also gives up at the deadline even if the reader is still running.
            while ((SystemClock.elapsedRealtime() - begin) < timeout && !canRead.get()) {
                Thread.sleep(500);
            }

            // The process is destroyed in both cases, so a ping still running at the deadline is
            // killed rather than left behind.
            ping.destroy();

            // After a timeout this may be partial or empty output, which the callers then try to
            // match with their patterns.
            return result.get().toString();
        } catch(UnknownHostException e) {
            status.set(-7);
        } catch(Exception e) {
            status.set(-2);
        }
        return null;
    }
}
