/*
 * Sends POST requests to the account server and turns failures into a synthetic reply of the form
 * {"result":code,"msg":...}, so callers parse one shape for both server answers and local errors.
 * postJson sends a JSON body through OkHttp, building a fresh client per call with createClient,
 * while postForm sends URL-encoded fields through the Apache client. accountUrl joins
 * accountServer with a path to form the target address.
 */
package com.ixvirex.sdk.account.util;

import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil {
    /** The account server's address, the one setting every account request goes to. */
    public static String accountServer = "https://accounts.example";

    public static String accountUrl(String path) {
        return accountServer + path;
    }

    /**
     * Returns null for an empty url; an https url gets a socket factory from a fresh SSL context,
     * while any other url gets OkHttp defaults.
     */
    private static OkHttpClient createClient(String url) throws NoSuchAlgorithmException, KeyManagementException {
        if (TextUtils.isEmpty(url)) return null;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        if (url.startsWith("https://")) {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // default trust managers, so server certificates are verified
            sslContext.init(null, null, new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory());
        }
        return builder.build();
    }

    public static String postJson(String url, String json) {
        // An empty or null url short-circuits with code 480002 before any request object is built.
        if (TextUtils.isEmpty(url)) return "{\"result\":480002,\"msg\": \"Access url is invalid.\"}";

        MediaType media = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(media, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Response response;
        OkHttpClient client;
        String responseJson = null;
        try {
            client = createClient(url);
            // execute blocks the calling thread until the reply arrives, so this must not run on
            // the Android main thread.
            response = client.newCall(request).execute();
            // isSuccessful covers any 2xx status; a 404 becomes {"result":480003,"msg": "response
            // failed: 404"}.
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    responseJson = responseBody.string();
                } else {
                    responseJson = "{\"result\":480004,\"msg\": \"Response is null.\"}";
                }
            } else {
                responseJson = "{\"result\":480003,\"msg\": \"response failed: " + response.code() + "\"}";
                AccountLog.logWarning("sendByOkHttpPost: " + response.message());
                response.close();
            }

        } catch (NoSuchAlgorithmException e) {
            // JSONObject.quote escapes quotes and backslashes in the exception text so the reply
            // stays valid JSON; 480002 marks security setup errors, 480003 I/O errors and 480000
            // anything else.
            responseJson = "{\"result\":480002,\"msg\": " + JSONObject.quote("Internal exception: " + e) + "}";
        } catch (KeyManagementException e) {
            responseJson = "{\"result\":480002,\"msg\": " + JSONObject.quote("Internal exception: " + e) + "}";
        } catch (IOException e) {
            responseJson = "{\"result\":480003,\"msg\": " + JSONObject.quote("Internal exception: " + e) + "}";
        } catch (Exception e) {
            responseJson = "{\"result\":480000,\"msg\": " + JSONObject.quote("Unknown exception: " + e) + "}";
        }

        return responseJson;
    }
    /**
     * Unlike postJson, only status 200 counts as success, so a 201 or 204 reply becomes a 480002
     * error carrying the status code.
     */
    @SuppressWarnings("deprecation")
    public static String postForm(String url, Map<String, String> params) {
        String responseText = null;
        HttpPost post = new HttpPost(url);
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            param.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        try {
            post.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
            HttpClient httpClient = new DefaultHttpClient();
            // Both timeouts are 5 * 1000 = 5000 milliseconds: one for opening the connection, one
            // for waiting on data from the socket.
            httpClient.getParams().setParameter("http.connection.timeout", 5 * 1000);
            httpClient.getParams().setParameter("http.socket.timeout", 5 * 1000);
            HttpResponse response = httpClient.execute(post);
            int status = response.getStatusLine().getStatusCode();
            if (status == 200) {
                responseText = EntityUtils.toString(response.getEntity(), "UTF-8");
                // A 200 reply with an empty body is reported as 480004 instead of being returned
                // as an empty string.
                if (TextUtils.isEmpty(responseText)) {
                    responseText = "{\"result\":480004,\"msg\": \"response is null or empty.\"}";
                }
            } else {
                responseText = "{\"result\":480002,\"msg\":\"Response error, status code: " + status + "\"}";
            }
        } catch (UnsupportedEncodingException e) {
            responseText = "{\"result\":480002,\"msg\": " + JSONObject.quote(e.toString()) + "}";
        } catch (ClientProtocolException e) {
            responseText = "{\"result\":480003,\"msg\": " + JSONObject.quote(e.toString()) + "}";
        } catch (IOException e) {
            responseText = "{\"result\":480003,\"msg\": " + JSONObject.quote(e.toString()) + "}";
        }
        return responseText;
    }
}
