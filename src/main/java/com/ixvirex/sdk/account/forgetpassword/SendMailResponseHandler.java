/*
 * Handles the reply to a mail request made from ForgetPasswordFragment, using that fragment's
 * context field for toasts and resource lookups. It hides the progress dialog, then on a JSON
 * result of 0 replaces the forget-password container with a SendMailFragment for the same email
 * and adds it to the back stack. A nonzero result, an empty reply or unreadable JSON shows the
 * send-mail-failed toast, logs a warning and records the outcome for analytics.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.ixvirex.sdk.account.AccountAnalytics;
import com.ixvirex.sdk.account.ActionCallback;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.account.util.SingleToast;

import org.json.JSONException;
import org.json.JSONObject;

class SendMailResponseHandler implements ActionCallback {

    final ForgetPasswordFragment fragment;
    final String email;

    SendMailResponseHandler(ForgetPasswordFragment fragment, String email) {
        this.fragment = fragment;
        this.email = email;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onResult(String response) {
        // Hidden first, so the dialog closes on every path, the early return included.
        fragment.hideProgress();
        if (TextUtils.isEmpty(response)) {
            AccountLog.logWarning("SendMailFailed: " + response);
            SingleToast.show(fragment.context, ResourceUtil.getStringId(fragment.context, "droi_account_sdk_send_mail_fail"));
            AccountAnalytics.getInstance().onEventWithValue(fragment.getActivity(), "droi_account_sdk_forget_passwd", "send verification mail", "unknown error");
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // A missing or non-numeric result throws here and is treated like malformed JSON.
            int result = json.getInt("result");
            if (result == 0) {
                AccountAnalytics.getInstance().onEventWithValue(fragment.getActivity(), "droi_account_sdk_forget_passwd", "send verification mail", "0");
                SendMailFragment fragmentFetchPsw = SendMailFragment.newInstance(email);
                FragmentTransaction transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(ResourceUtil.getViewId(fragment.context, "droi_account_sdk_forget_passwd_container"), fragmentFetchPsw);
                // Kept on the back stack, so back returns from the mail page to the previous page.
                transaction.addToBackStack(null);
                transaction.commit();
            }else {
                // The event value is the code as text; an empty or unreadable reply records
                // "unknown error" instead.
                AccountAnalytics.getInstance().onEventWithValue(fragment.getActivity(), "droi_account_sdk_forget_passwd", "send verification mail", result + "");
                AccountLog.logWarning("SendMailFailed: " + response);
                SingleToast.show(fragment.context, ResourceUtil.getStringId(fragment.context, "droi_account_sdk_send_mail_fail"));
            }
        } catch (JSONException e) {
            AccountLog.logWarning("SendMailFailed: " + response);
            SingleToast.show(fragment.context, ResourceUtil.getStringId(fragment.context, "droi_account_sdk_send_mail_fail"));
            AccountAnalytics.getInstance().onEventWithValue(fragment.getActivity(), "droi_account_sdk_forget_passwd", "send verification mail", "unknown error");
        }
    }

    @Override
    public void onCancel() {
    }
}
