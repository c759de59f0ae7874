/*
 * Presenter between SmsView and the DroiSms background API. sendSmsCode and verifySmsCode each
 * show a progress dialog, read the inputs from the view and start a background request. When the
 * callback arrives, they hide the progress and either report success or map the error code to a
 * localized message. A successful send starts a 60-second countdown that drives the get-code
 * button through the view, and a successful verification passes the verified values back to the
 * host.
 */
package com.ixvirex.sdk.sms;

import android.os.CountDownTimer;

import com.ixvirex.sdk.DroiError;

/**
 * MVP模式中的Presenter实现
 */
class SmsCodePresenter {
    /**
     * The only view this presenter talks to, set in the constructor.
     */
    private SmsView view;

    SmsCodePresenter(SmsView view) {
        this.view = view;
    }

    void sendSmsCode() {
        // Progress is shown before the request starts and hidden as the first step of the
        // callback, on success and failure alike.
        view.showGetCodeProgress();

        // Inputs are read at tap time; an empty country code from the view falls back to the SDK
        // default in DroiSms.
        DroiSms.getSMSCodeInBackground(view.getCountryCode(), view.getPhoneNum(), view.getTemplateName(), new DroiSmsCallback() {
            @Override
            public void onResult(DroiError droiError) {
                if (view == null) {
                    return;
                }
                view.hideGetCodeProgress();

                if (droiError.isOk()) {
                    view.showGetSMSCodeSuccessToast();
                    view.showCountdown();
                } else {
                    String errorString;
                    // Send-related codes get their own string, e.g. -10002 (OVER_LIMIT) shows
                    // droi_sms_error_over_limit; any other code, SMS_CODE_NOT_MATCH included,
                    // shows the generic droi_sms_error.
                    switch (droiError.getCode()) {
                        case DroiSmsError.ILLEGAL_PHONE_NO:
                            errorString = view.getStringValue("droi_sms_error_illegal_phone_num");
                            break;
                        case DroiSmsError.REQ_INTERVAL_TOO_SHORT:
                            errorString = view.getStringValue("droi_sms_error_req_interval_to_short");
                            break;
                        case DroiSmsError.OVER_LIMIT:
                            errorString = view.getStringValue("droi_sms_error_over_limit");
                            break;
                        case DroiSmsError.ERROR:
                            errorString = view.getStringValue("droi_sms_error");
                            break;
                        default:
                            errorString = view.getStringValue("droi_sms_error");
                    }

                    view.showErrorToast(errorString);
                }
            }
        });
    }

    void verifySmsCode() {
        view.showInValidationProgress();

        final String countryCode = view.getCountryCode();
        final String phoneNum = view.getPhoneNum();
        DroiSms.verifySMSCodeInBackground(countryCode, phoneNum, view.getCode(), new DroiSmsCallback() {
            @Override
            public void onResult(DroiError droiError) {
                if (view == null) {
                    return;
                }
                view.hideInValidationProgress();

                // The host gets the values that were sent and verified, not what the view holds now.
                if (droiError.isOk()) {
                    view.showVerifySMSCodeSuccessToast();
                    view.back(countryCode, phoneNum, true);
                } else {
                    String errorString;
                    // Verification codes map to their own strings, e.g. -10003 shows
                    // droi_sms_error_code_not_match and the locally set SMS_CODE_EMPTY shows
                    // droi_sms_error_code_empty; others show droi_sms_error.
                    switch (droiError.getCode()) {
                        case DroiSmsError.ILLEGAL_PHONE_NO:
                            errorString = view.getStringValue("droi_sms_error_illegal_phone_num");
                            break;
                        case DroiSmsError.SMS_CODE_NOT_MATCH:
                            errorString = view.getStringValue("droi_sms_error_code_not_match");
                            break;
                        case DroiSmsError.SMS_CODE_OVER_TRIES:
                            errorString = view.getStringValue("droi_sms_error_code_retry");
                            break;
                        case DroiSmsError.ERROR:
                            errorString = view.getStringValue("droi_sms_error");
                            break;
                        case DroiSmsError.SMS_CODE_EMPTY:
                            errorString = view.getStringValue("droi_sms_error_code_empty");
                            break;
                        default:
                            errorString = view.getStringValue("droi_sms_error");
                    }

                    view.showErrorToast(errorString);
                }

            }
        });
    }

    void startCountdown() {
        // 60s倒计时
        CodeCountdownTimer timer = new CodeCountdownTimer(60 * 1000, 1000);
        // Ticks every 1000 ms, so the button label counts down about once a second until onFinish
        // restores it; no reference to the timer is kept.
        timer.start();
    }

    private class CodeCountdownTimer extends CountDownTimer {
        CodeCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (view == null) {
                return;
            }
            // Forwards the remaining milliseconds, which the view converts to whole seconds.
            view.changeCountdownState(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            if (view == null) {
                return;
            }
            view.showNormalButton();
        }
    }
}
