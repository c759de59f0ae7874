/*
 * Stand-in, with AccountStandIn, for the account (sign-in) server's account data, which can't be
 * had here: an account's info as last updated, its balance and trade records, and whether it can
 * be bound to a phone number, answered from what it holds per account. It is no part of the SDK;
 * the README names it.
 */
package com.ixvirex.stubs;

import com.ixvirex.sdk.account.util.AccountUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AccountDataRoutes {

    /** What the server keeps for one account besides its name and password. */
    public static class Data {
        /** The profile fields as last updated (nickname, gender, age, birthday). */
        public final JSONObject info = new JSONObject();
        public long balance;
        /** Trade records: orderno, dealtype, source, amount and time (ms) each. */
        public final List<JSONObject> trades = new ArrayList<>();
    }

    private static final Map<AccountStandIn.Account, Data> DATA = Collections.synchronizedMap(new WeakHashMap<>());

    /** The data the server keeps for an account. */
    public static Data data(AccountStandIn.Account a) {
        synchronized (DATA) {
            Data d = DATA.get(a);
            if (d == null) DATA.put(a, d = new Data());
            return d;
        }
    }

    /** A route's work on the request's form fields; returns the reply's JSON. */
    interface FormRoute {
        JSONObject handle(Map<String, String> form) throws JSONException;
    }

    static void register(AccountStandIn server) {
        formRoute(server, "/account/userinfo", form -> {
            AccountStandIn.Account a = signedIn(server, form);
            if (a == null) return AccountStandIn.reply(-1).put("desc", "invalid openid or token");
            JSONObject info = new JSONObject(data(a).info.toString())
                    .put("username", a.username == null ? "" : a.username).putOpt("anonym", a.anonym);
            return AccountStandIn.reply(0).put("openid", a.openid).put("userinfo", info);
        });
        formRoute(server, "/account/userinfo/edit", form -> {
            AccountStandIn.Account a = signedIn(server, form);
            if (a == null) return AccountStandIn.reply(-1).put("desc", "invalid openid or token");
            JSONObject changes = new JSONObject(form.containsKey("data") ? form.get("data") : "{}");
            for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data(a).info.put(key, changes.get(key));
            }
            return AccountStandIn.reply(0);
        });
        formRoute(server, "/account/balance", form -> {
            AccountStandIn.Account a = server.account(form.get("openid"));
            if (a == null) return AccountStandIn.reply(-10010);
            return AccountStandIn.reply(0).put("openid", a.openid).put("balance", data(a).balance);
        });
        formRoute(server, "/account/trades", form -> {
            AccountStandIn.Account a = server.account(form.get("userid"));
            if (a == null) return AccountStandIn.reply(-10010);
            JSONArray found = new JSONArray();
            for (JSONObject t : data(a).trades) {
                if (matches(form, "orderno", t.optString("orderno")) && matches(form, "dealtype", t.optString("dealtype"))
                        && matches(form, "source", t.optString("source"))
                        && t.optLong("time") >= Long.parseLong(value(form, "starttime", "0"))
                        && t.optLong("time") <= Long.parseLong(value(form, "endtime", String.valueOf(Long.MAX_VALUE)))) {
                    found.put(t);
                }
            }
            int size = Integer.parseInt(value(form, "pagesize", "20"));
            int first = (Integer.parseInt(value(form, "page", "1")) - 1) * size;
            JSONArray page = new JSONArray();
            for (int i = Math.max(first, 0); i < found.length() && i < first + size; i++) page.put(found.get(i));
            return AccountStandIn.reply(0).put("total", found.length()).put("trades", page);
        });
        // An account can be bound to a phone number while it has none as its name.
        server.jsonRoute("/account/canbind", req -> {
            AccountStandIn.Account a = server.account(req.optString("username"));
            if (a == null) return AccountStandIn.reply(-10010);
            return AccountStandIn.reply(0).put("canbind", !AccountUtils.isValidUsername(a.username));
        });
    }

    /** The account whose openid and token the form carries, or null. */
    private static AccountStandIn.Account signedIn(AccountStandIn server, Map<String, String> form) {
        AccountStandIn.Account a = server.account(form.get("openid"));
        return a != null && a.openid.equals(form.get("openid")) && a.token != null && a.token.equals(form.get("token")) ? a : null;
    }

    private static boolean matches(Map<String, String> form, String field, String value) {
        return !form.containsKey(field) || form.get(field).equals(value);
    }

    private static String value(Map<String, String> form, String field, String otherwise) {
        return form.containsKey(field) ? form.get(field) : otherwise;
    }

    /** Adds a route whose request is a posted form and whose reply is JSON; a bad form is answered 400. */
    private static void formRoute(AccountStandIn server, String path, FormRoute route) {
        server.route(path, (method, p, headers, body) -> {
            try {
                Map<String, String> form = new HashMap<>();
                for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                synchronized (server) {
                    return new StandInServer.Answer(200, route.handle(form).toString());
                }
            } catch (Exception e) {
                return new StandInServer.Answer(400, "{\"result\":400}");
            }
        });
    }
}
