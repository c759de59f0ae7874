/*
 * Host activity receives the country code, number and verification result here.
 */
package com.ixvirex.sdk.sms;

public interface OnDroiSmsFragmentInteractionListener {
    // 取得用户输入内容
    void onFragmentInteraction(String countryCode, String phoneNum, boolean isVerified);
}
