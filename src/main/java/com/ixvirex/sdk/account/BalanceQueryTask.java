package com.ixvirex.sdk.account;

import com.ixvirex.sdk.DroiCallback;

/**
 * Queries the account balance for one open id through the "/account/balance" path.
 */
class BalanceQueryTask extends AccountQuery {
    BalanceQueryTask(AccountManagerImpl manager, String openId, DroiCallback<String> callback) {
        super(manager, "/account/balance", callback);
        form.put("openid", openId);
    }
}
