/*
 * Stand-in, with AccountStandIn, for the account server's registering and phone binding, which
 * can't be had here: both take an SMS code AccountStandIn issued and answer from the accounts it
 * holds. It is no part of the SDK; the README names it.
 */
package com.ixvirex.stubs;

import static com.ixvirex.stubs.AccountStandIn.reply;

class RegisterRoutes {

    static void register(AccountStandIn server) {
        // Registers the phone number the code was sent to, with the password, and logs it in.
        server.jsonRoute("/account/register", req -> {
            String name = server.checkCode(req.optString("randtoken"), req.optString("randcode"));
            if (name == null) return reply(-10041);
            if (server.account(name) != null) return reply(-10011);
            return server.loginReply(server.addAccount(name, req.optString("passwd")));
        });
        // Binds the phone number the code was sent to, with the password, to the account that
        // asked for the code, and logs it in.
        server.jsonRoute("/account/bindmobile", req -> {
            String token = req.optString("randtoken");
            String phone = server.checkCode(token, req.optString("randcode"));
            if (phone == null || !phone.equals(req.optString("username"))) return reply(-10041);
            AccountStandIn.Account a = server.account(server.codeOwner(token));
            if (a == null) return reply(-10020);
            if (server.account(phone) != null) return reply(-10011);
            a.username = phone;
            a.password = req.optString("passwd");
            return server.loginReply(a);
        });
    }
}
