/*
 * Turns the outcome of an authorization request into the login screen's final state. A reply
 * arrives through result or handleResult, which stores the error and the text, saves the account
 * and checks the JSON. onAuthComplete then hides progress. On success it passes the reply to the
 * DroiAuthorizeResponse and finishes the activity; otherwise it shows a failure toast. The
 * activity is held only through a weak reference, so a pending reply does not keep it alive, and
 * AuthDismissListener routes a dialog dismissal back into onAuthComplete.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.account.request.CanBindTask;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.AccountUtils;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.account.util.SingleToast;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

class AuthResultHandler implements DroiCallback<String> {

    /**
     * Last error passed to handleResult, or the 480002 error that replaces it. It stays null until
     * a result arrives, and onAuthComplete logs a warning and shows the failure toast in that
     * case.
     */
    private DroiError droiError;
    /**
     * Application context, so that saving and toasts still work after the activity is gone.
     */
    private Context context;
    /**
     * get() returns null once the activity has been collected, and both places that read it check
     * for that.
     */
    private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
    private DialogInterface.OnDismissListener dismissListener = new AuthDismissListener(this);
    /**
     * Raw reply text from the last handleResult. onAuthComplete parses it again instead of
     * receiving it as a parameter.
     */
    private String responseText;
    DroiAuthorizeResponse response;
    private CanBindTask task;

    /**
     * Takes the application context once, so later work does not depend on the activity reference.
     */
    public AuthResultHandler(Activity activity, DroiAuthorizeResponse res) {
		context = activity.getApplicationContext();
		activityRef = new WeakReference<Activity>(activity);
		response = res;
	}

	/**
	 * A non-empty reply under an OK error is saved first. It succeeds only when "result" is 0 and
	 * "openid" is non-empty; any other reply is marked failed. Every path ends in onAuthComplete.
	 */
	public void handleResult(String result, DroiError droiError){
		// Stored before any other step, because onAuthComplete reads these fields rather than the
		// parameters.
		this.droiError = droiError;
		this.responseText = result;
		if(droiError.isOk()){
			if(!TextUtils.isEmpty(result)){
				// The account is saved before the reply is checked, so a reply with a nonzero
				// result is still stored, together with AuthActivity.lastPassword.
				AccountUtils.saveAccount(context, result, AuthActivity.lastPassword);
                try {
                    JSONObject json = new JSONObject(responseText);
                    int code = json.getInt("result");
                    // getString throws when "openid" is absent, which is caught and printed, so
                    // the reply is marked failed below.
                    String openId = json.getString("openid");
                    if(code == 0 && !TextUtils.isEmpty(openId)){
                        onAuthComplete();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Replaces the caller's error with code 480002 and the raw reply, and
                // onAuthComplete then logs that instead of the original error. For example,
                // {"result":0,"openid":""} ends up here.
                this.droiError = new DroiError(480002, "Authorize failed: " + result);
                onAuthComplete();
			} else {
				// An OK error with an empty reply skips saving. onAuthComplete then finds no text
				// and shows the failure toast.
				onAuthComplete();
			}
		} else {
			// A non-OK error goes straight to completion, which logs its code and message and
			// shows the failure toast.
			onAuthComplete();
		}
	}

	/**
	 * Also called directly through AuthDismissListener. Only an OK error with "result" 0 counts as
	 * success here, and "openid" is not checked again. Every other case, including text that
	 * cannot be parsed, ends in the failure toast.
	 */
	public void onAuthComplete() {
		Activity activity = activityRef.get();
		// Casts the referenced activity to AuthActivity and hides progress before any outcome is
		// reported.
		if(activity != null){
			((AuthActivity) activity).hideProgress();
		}

		if(droiError != null && droiError.isOk()){
			if(!TextUtils.isEmpty(responseText)){
                try{
                    JSONObject jsonObject = new JSONObject(responseText);
                    int code = jsonObject.getInt("result");
                    if (code == 0) {
                        if(response != null){
                            // The response object receives the full reply text, not only the
                            // openid.
                            response.notifyResult(true, responseText);
                        }
                        Activity current = activityRef.get();
                        // If the activity has been collected, only the response notification
                        // happens.
                        if (current != null) {
                            current.finish();
                        }
                        // Returning here skips the failure toast below.
                        return;
                    }
                }catch (Exception e){
                    // A parse error is logged, and control falls through to the failure toast.
                    AccountLog.logError(e);
                }
			}
		} else {
			if(droiError == null){
				AccountLog.logWarning("mDroiError is null...");
			} else {
				AccountLog.logWarning(droiError.getCode() + " : " + droiError.getAppendedMessage());
			}
		}

		// Reached on every outcome except success. It uses the application context, so it works
		// without the activity.
		SingleToast.show(context, ResourceUtil.getStringId(context, "droi_account_sdk_login_fail_error"));
	}

	/**
	 * Cancels and clears the held task, so a second call does nothing.
	 */
	public void cancelRequest() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	/**
	 * DroiCallback entry point; it passes both arguments unchanged to handleResult.
	 */
	@Override
	public void result(String obj, DroiError error) {
		handleResult(obj, error);
	}
}
