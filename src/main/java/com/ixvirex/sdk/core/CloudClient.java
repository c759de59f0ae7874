package com.ixvirex.sdk.core;

import android.content.Context;

import com.ixvirex.sdk.core.priv.UidStorage;
import com.ixvirex.sdk.internal.DroiLog;
import com.teltaria.aidlservice.internal.ServerConfig;
import com.teltaria.aidlservice.internal.ServiceConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The cloud connection: device ids, and requests sent over HTTP to the hosts of
 * {@link ServerConfig#ipList}, gzip-compressed unless a request says otherwise.
 */
public class CloudClient {
    private static final String TAG = "CloudClient";

    public CloudClient(Context context) {
    }

    /**
     * Makes a new device id and stores it where {@link UidStorage#readUid()} finds it.
     */
    public long[] generateUid() {
        UUID uuid = UUID.randomUUID();
        long[] uid = new long[]{uuid.getMostSignificantBits(), uuid.getLeastSignificantBits()};
        saveUid(uid[0], uid[1]);
        return uid;
    }

    public boolean saveUid(long high, long low) {
        return UidStorage.writeUid(high, low);
    }

    /**
     * Sends the request to the first host that answers. Never null: a failure to reach any host
     * answers status 0 with {@link ServiceConstants#ERR_NETWORK}.
     */
    public Response send(Request request) {
        // Hosts are tried in list order, and blank entries from doubled or trailing commas are
        // skipped. Only an IOException moves on to the next host, so an HTTP error status from one
        // host is returned without trying the others.
        for (String host : ServerConfig.ipList.split(",")) {
            host = host.trim();
            if (host.isEmpty()) {
                continue;
            }
            try {
                return send(host, request);
            } catch (IOException e) {
                DroiLog.w(TAG, "cannot reach " + host + ": " + e);
            }
        }
        // Status 0 means no host gave an HTTP answer. This also happens when the list holds no
        // usable host.
        return new Response(0, ServiceConstants.ERR_NETWORK, null);
    }

    private Response send(String host, Request request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host + request.path).openConnection();
        try {
            // The read timeout constant bounds both connecting and each read, so one slow host can
            // delay the next attempt by both.
            conn.setConnectTimeout(ServiceConstants.READ_TIMEOUT_MS);
            conn.setReadTimeout(ServiceConstants.READ_TIMEOUT_MS);
            conn.setRequestMethod(request.method);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.body != null) {
                byte[] body = request.body;
                // The gzip header and the compressed body always go together. A null body sends no
                // output at all, but an empty one is still gzipped.
                if (!request.notCompressed) {
                    conn.setRequestProperty(ServiceConstants.HEADER_CONTENT_ENCODING, ServiceConstants.ENCODING_GZIP);
                    body = gzip(body);
                }
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            String ts = conn.getHeaderField(ServiceConstants.HEADER_TIMESTAMP);
            // The time header is optional. A non-numeric value is logged and leaves the clock as
            // it was.
            if (ts != null) {
                try {
                    Core.serverClock.calibrate(Long.parseLong(ts));
                } catch (NumberFormatException e) {
                    DroiLog.w(TAG, "bad server time " + ts);
                }
            }
            // The error code stays 0 without the header. An unparsable value maps to
            // ERR_BAD_STATUS so it cannot read as success.
            int errorCode = 0;
            String droiStatus = conn.getHeaderField(ServiceConstants.HEADER_STATUS);
            if (droiStatus != null) {
                try {
                    errorCode = Integer.parseInt(droiStatus);
                } catch (NumberFormatException e) {
                    errorCode = ServiceConstants.ERR_BAD_STATUS;
                }
            }
            // For status 400 and above the body comes from the error stream. That stream may be
            // null, and then the body is null.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] bytes = in == null ? null : readAll(in);
            // The body is decompressed only when the server declares gzip content encoding.
            if (bytes != null && ServiceConstants.ENCODING_GZIP.equals(
                    conn.getHeaderField(ServiceConstants.HEADER_CONTENT_ENCODING))) {
                bytes = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(bytes)));
            }
            return new Response(status, errorCode, bytes);
        } finally {
            // This runs on failure too, so a host that threw still releases its connection before
            // the next host is tried.
            conn.disconnect();
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bos);
        gz.write(data);
        // Closing writes the gzip trailer, so it must come before toByteArray or the output is cut
        // short.
        gz.close();
        return bos.toByteArray();
    }

    /**
     * The stream is always closed here, on success or failure.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[ServiceConstants.BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bos.write(buffer, 0, n);
            }
            return bos.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * A request defaults to POST and sends its headers in insertion order.
     */
    public static class Request {
        final String path;
        final byte[] body;
        String method = "POST";
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        boolean notCompressed;

        private Request(String path, byte[] body) {
            this.path = path;
            this.body = body;
        }

        public static Request create(String path, byte[] body) {
            return new Request(path, body);
        }

        public void addHeader(String name, String value) {
            // A null value stores no header, so a missing app id or key simply goes unsent.
            if (value != null) {
                headers.put(name, value);
            }
        }

        public void setNotCompressed(boolean notCompressed) {
            this.notCompressed = notCompressed;
        }
    }

    /**
     * Status 0 marks a request that no host answered.
     */
    public static class Response {
        private final int status;
        private final int errorCode;
        private final byte[] body;

        Response(int status, int errorCode, byte[] body) {
            this.status = status;
            this.errorCode = errorCode;
            this.body = body;
        }

        public int getStatus() {
            return status;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public byte[] getBody() {
            return body;
        }
    }
}
