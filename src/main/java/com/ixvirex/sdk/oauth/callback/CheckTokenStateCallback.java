package com.ixvirex.sdk.oauth.callback;

import com.ixvirex.sdk.oauth.OauthError;

/**
 * 检查token状态回调
 */


public interface CheckTokenStateCallback {

    /**
     * 检查token结果
     */
    void onTokenCheckResult(OauthError error, String userId);
}
