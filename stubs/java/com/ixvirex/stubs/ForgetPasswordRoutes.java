/*
 * Stand-in, with AccountStandIn, for the account (sign-in) server's forgotten-password part, which
 * can't be had here: it resets a password with an SMS code that AccountStandIn issued, and keeps the
 * reset mails it is asked to send (it sends none) so a run can read them. It is no part of the SDK;
 * the README names it.
 */
package com.ixvirex.stubs;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ForgetPasswordRoutes {
    /** The mails asked for, oldest first: each the request, with "username" the address and "type". */
    public final List<JSONObject> mails = Collections.synchronizedList(new ArrayList<>());

    ForgetPasswordRoutes(AccountStandIn server) {
        server.jsonRoute("/account/resetpasswd", req -> {
            String name = server.checkCode(req.optString("randtoken"), req.optString("randcode"));
            AccountStandIn.Account a = server.account(name);
            if (a == null) return AccountStandIn.reply(-10081);
            a.password = req.optString("passwd");
            return AccountStandIn.reply(0);
        });
        server.jsonRoute("/account/mail", req -> {
            if (server.account(req.optString("username")) == null) return AccountStandIn.reply(-10010);
            mails.add(req);
            return AccountStandIn.reply(0);
        });
    }
}
