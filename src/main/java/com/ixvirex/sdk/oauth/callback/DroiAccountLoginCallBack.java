package com.ixvirex.sdk.oauth.callback;

/**
 * 登陆动作回调
 */

public interface DroiAccountLoginCallBack {

    /**
     * 登录成功
     */
    public void onSuccess(String result);

    /**
     * 登录失败
     */
    public void onError(String error);
}
