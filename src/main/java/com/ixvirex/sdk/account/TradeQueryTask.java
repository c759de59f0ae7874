package com.ixvirex.sdk.account;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.account.data.TradeQueryCondition;

class TradeQueryTask extends AccountQuery {
    TradeQueryTask(AccountManagerImpl manager, TradeQueryCondition condition, DroiCallback<String> callback) {
        super(manager, "/account/trades", callback);
        // Every entry of the condition's parameter map becomes a form field.
        form.putAll(condition.getParamMap());
    }
}
