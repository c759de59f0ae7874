/*
 * Stand-in, with AccountStandIn, for the account (sign-in) server's oauth part, which can't be had
 * here: its authorize page (the part a signed-in user's page posts to), account info and token
 * checks, answered from the accounts AccountStandIn holds. It is no part of the SDK; the README
 * names it.
 */
package com.ixvirex.stubs;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class OauthRoutes {

    static void register(AccountStandIn server, Map<String, AccountStandIn.Account> accounts) {
        // The authorize page: the user's name and password come as the JSON body, the SDK's
        // authorize parameters in the query; the reply is what the page hands to the SDK.
        server.route("/oauth/ui_authorize", (method, path, headers, body) -> {
            try {
                Map<String, String> query = query(path);
                if (!"token".equals(query.get("response_type")) || query.get("app_id") == null) {
                    return new StandInServer.Answer(400, "{\"result\":400}");
                }
                JSONObject req = new JSONObject(body);
                synchronized (server) {
                    AccountStandIn.Account a = server.account(req.optString("username"));
                    JSONObject reply = a == null ? AccountStandIn.reply(-10010)
                            : !a.password.equals(req.optString("passwd")) ? AccountStandIn.reply(-10052)
                            : server.loginReply(a).put("state", query.get("state"));
                    return new StandInServer.Answer(200, reply.toString());
                }
            } catch (Exception e) {
                return new StandInServer.Answer(400, "{\"result\":400}");
            }
        });
        server.jsonRoute("/oauth/userinfo", req -> {
            AccountStandIn.Account a = server.account(req.optString("openid"));
            if (a == null || !req.optString("token").equals(a.token)) {
                return AccountStandIn.reply(-1).put("desc", "invalid openid or token");
            }
            JSONObject reply = AccountStandIn.reply(0).put("openid", a.openid);
            for (String scope : req.optString("scope").split(",")) {
                if (!"userinfo".equals(scope)) {
                    return AccountStandIn.reply(-1).put("desc", "unknown scope: " + scope);
                }
                reply.put("userinfo", new JSONObject().put("username", a.username == null ? "" : a.username)
                        .putOpt("anonym", a.anonym));
            }
            return reply;
        });
        server.jsonRoute("/oauth/checktoken", req -> {
            for (AccountStandIn.Account a : accounts.values()) {
                if (a.token != null && a.token.equals(req.optString("token"))) {
                    return AccountStandIn.reply(0).put("openid", a.openid);
                }
            }
            return AccountStandIn.reply(-1).put("desc", "token expired or unknown");
        });
    }

    private static Map<String, String> query(String path) throws Exception {
        Map<String, String> query = new HashMap<>();
        int start = path.indexOf('?');
        List<String> pairs = start < 0 ? Arrays.<String>asList() : Arrays.asList(path.substring(start + 1).split("&"));
        for (String pair : pairs) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return query;
    }
}
