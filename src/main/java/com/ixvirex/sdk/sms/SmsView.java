/*
 * View contract that SmsCodePresenter drives: the getters supply the inputs and template, the show
 * and hide pairs bracket each request, and the countdown and back methods report results.
 */
package com.ixvirex.sdk.sms;

interface SmsView {
    String getTemplateName();

    String getStringValue(String name);

    String getCountryCode();

    String getPhoneNum();

    String getCode();

    void showGetCodeProgress();

    void hideGetCodeProgress();

    void showGetSMSCodeSuccessToast();

    void showInValidationProgress();

    void hideInValidationProgress();

    void showErrorToast(String text);

    void showVerifySMSCodeSuccessToast();

    void showCountdown();

    void back(String countryCode, String phoneNum, boolean isVerified);

    void changeCountdownState(long millisUntilFinished);

    void showNormalButton();
}
