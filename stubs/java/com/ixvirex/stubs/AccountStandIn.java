/*
 * Stand-in for the account (sign-in) server, which can't be had here: a small HTTP server on
 * 127.0.0.1 holding accounts in memory and answering the account requests from what it holds.
 * It is no part of the SDK; the README names it.
 */
package com.ixvirex.stubs;

import com.ixvirex.sdk.account.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AccountStandIn extends StandInServer {

    /** One account as the server holds it. */
    public static class Account {
        public final String openid = UUID.randomUUID().toString().replace("-", "");
        public String username;
        public String password;
        /** The generated name of an anonymous account, or null. */
        public String anonym;
        public String token;
    }

    /** A route's work on the request's JSON body; returns the reply's JSON. */
    public interface JsonRoute {
        JSONObject handle(JSONObject request) throws JSONException;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The SMS codes issued, by account name: the last one counts. */
    private final Map<String, String> codes = new LinkedHashMap<>();
    /** The account name each SMS code's token was issued for. */
    private final Map<String, String> randTokens = new LinkedHashMap<>();
    /** The openid of the logged-in account that asked for each SMS code's token, if one did. */
    private final Map<String, String> codeOwners = new LinkedHashMap<>();
    public final ForgetPasswordRoutes forgetPassword = new ForgetPasswordRoutes(this);

    public AccountStandIn() {
        jsonRoute("/account/login", req -> {
            Account a = account(req.optString("username"));
            if (a == null) return reply(-10010);
            if (a.anonym != null && a.anonym.equals(req.optString("username")) && a.username != null) {
                return reply(1).put("username", a.username);
            }
            if (!a.password.equals(req.optString("passwd"))) return reply(-10052);
            return loginReply(a);
        });
        jsonRoute("/account/anonymous", req -> {
            Account a = addAnonymAccount("guest" + (100000 + accounts.size()), UUID.randomUUID().toString().substring(0, 8));
            return loginReply(a).put("anonym", a.anonym).put("passwd", a.password);
        });
        jsonRoute("/account/exists", req -> reply(0).put("exists", account(req.optString("username")) != null));
        jsonRoute("/account/randcode", req -> {
            String name = req.optString("username"), type = req.optString("type");
            // A name to register or a phone to bind must be free; a bind is asked for by a logged-in
            // account with its openid and login token (a resent code by the login token alone).
            if (("userreg".equals(type) || "bindmobile".equals(type)) && account(name) != null) return reply(-10011);
            Account owner = null;
            for (Account a : accounts.values()) {
                if (req.optString("token").equals(a.token) && (!req.has("openid") || a.openid.equals(req.optString("openid")))) owner = a;
            }
            if ("bindmobile".equals(type) && (owner == null || !req.has("openid"))) return reply(-10020);
            String token = UUID.randomUUID().toString();
            codes.put(req.optString("username"), String.valueOf(100000 + (int) (Math.random() * 900000)));
            randTokens.put(token, req.optString("username"));
            if (owner != null) codeOwners.put(token, owner.openid);
            return reply(0).put("token", token);
        });
        OauthRoutes.register(this, accounts);
        AccountDataRoutes.register(this);
        RegisterRoutes.register(this);
    }

    /** Adds a route whose request and reply are JSON; a body that isn't JSON is answered 400. */
    public void jsonRoute(String path, JsonRoute route) {
        route(path, (method, p, headers, body) -> {
            try {
                JSONObject reply;
                synchronized (this) {
                    reply = route.handle(new JSONObject(body));
                }
                return new Answer(200, reply.toString());
            } catch (JSONException e) {
                return new Answer(400, "{\"result\":400}");
            }
        });
    }

    public static JSONObject reply(int result) throws JSONException {
        return new JSONObject().put("result", result);
    }

    /** A successful login's reply for an account, with a new token. */
    public synchronized JSONObject loginReply(Account a) throws JSONException {
        a.token = UUID.randomUUID().toString().replace("-", "");
        JSONObject info = new JSONObject().put("username", a.username == null ? "" : a.username);
        if (a.anonym != null) info.put("anonym", a.anonym);
        return reply(0).put("openid", a.openid).put("token", a.token).put("userinfo", info);
    }

    /** Adds an account with a phone number or email as its name. */
    public synchronized Account addAccount(String username, String password) {
        Account a = new Account();
        a.username = username;
        a.password = password;
        accounts.put(a.openid, a);
        return a;
    }

    /** Adds an anonymous account under a generated name. */
    public synchronized Account addAnonymAccount(String anonym, String password) {
        Account a = addAccount(null, password);
        a.anonym = anonym;
        return a;
    }

    /** The account with this name (or anonymous name or openid), or null. */
    public synchronized Account account(String name) {
        if (name == null || name.isEmpty()) return null;
        if (accounts.containsKey(name)) return accounts.get(name);
        for (Account a : accounts.values()) {
            if (name.equals(a.username) || name.equals(a.anonym)) return a;
        }
        return null;
    }

    /** The last SMS code issued for an account name, or null. */
    public synchronized String issuedCode(String name) {
        return codes.get(name);
    }

    /** Whether a code and its token were issued together; returns the account name they were issued for, or null. */
    public synchronized String checkCode(String token, String code) {
        String name = randTokens.get(token);
        return name != null && code != null && code.equals(codes.get(name)) ? name : null;
    }

    /** The openid of the logged-in account that asked for the code of this token, or null. */
    public synchronized String codeOwner(String token) {
        return codeOwners.get(token);
    }

    /** Points the SDK's account server setting at this server. */
    public AccountStandIn pointSdkHere() {
        HttpUtil.accountServer = "http://" + hostAndPort();
        return this;
    }

    @Override
    public AccountStandIn start() {
        super.start();
        return this;
    }
}
