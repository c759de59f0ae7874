package com.ixvirex.sdk.oauth.callback;

import com.ixvirex.sdk.oauth.OauthError;

/**
 * 获取droi账户信息回调
 */
public interface GetAccountInfoCallBack {
    /**
     * 获取droi账户信息回调
     *
     * @see OauthError
     */
    public void onGetAccountInfo(OauthError error, String message);
}
