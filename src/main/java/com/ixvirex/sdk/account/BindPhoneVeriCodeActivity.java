/*
 * Screen where the user enters an SMS verification code and a password to bind a phone number to
 * the current account. It reads the account name and a code token from its intent, and keeps the
 * submit button enabled only while both fields have text. On submit it runs BindMobileTask in the
 * background behind a progress dialog. handleBindResult parses the JSON reply: on success it
 * stores the reply and returns it with the password as RESULT_OK, and otherwise it shows a toast
 * and stays open. The resend link requests a fresh code with GetRandCodeTask and restarts the
 * countdown timer.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvirex.sdk.account.request.BindMobileTask;
import com.ixvirex.sdk.account.request.GetRandCodeTask;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.AccountUtils;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.account.util.SingleToast;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

import org.json.JSONObject;

public class BindPhoneVeriCodeActivity extends Activity implements
		TextWatcher {

	AutoCompleteTextView passwordEdit;
	private AutoCompleteTextView codeEdit;
	private CheckBox passwordSwitch;
	private View submitButton;
	TextView resendView;
	private TextView titleView;

	private boolean passwordEntered = false;
	private boolean codeEntered = false;

	BindPhoneVeriCodeTimer codeTimer;
	ProgressDialog progressDialog;

	AsyncTask<Void, Void, String> sendCodeTask;
	private AsyncTask<Void, Void, String> bindTask;

	private String accountName;

	private String appId;

	/**
	 * Token sent with the bind request. It starts from the "verify_code" extra and survives
	 * recreation through the saved state; an empty value blocks submit.
	 */
	String randCodeToken = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, so it precedes super.onCreate
		// and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// In portrait the window resizes for the soft keyboard so the fields stay visible.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "layout_droi_account_sdk_register_vericode"));

		// Built before initViews and started at once, so the resend countdown runs from the moment
		// the page opens; sendVerifyCode cancels and restarts this same instance.
		codeTimer = new BindPhoneVeriCodeTimer(this, 60000, 1000);
		initViews();
		codeTimer.start();
		initProgressDialog();

		passwordEntered = false;
		codeEntered = false;
		
		AccountAnalytics.getInstance().onEvent(getApplicationContext(), "droi_account_sdk_bind_phone_vericode", "enter bind phone vericode page");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The token from the code request is saved under "randcode_token" so
		// that a bind after recreation still has it to send.
		outState.putString("randcode_token", randCodeToken);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so a saved token replaces the one initViews read from the intent;
		// it is null if the key is absent.
		randCodeToken = savedInstanceState.getString("randcode_token");
	}

	private void initViews() {
		// Either extra may be missing, leaving the field null; a null token later makes submit ask
		// for a resend.
		accountName = getIntent().getStringExtra("account_name");
		randCodeToken = getIntent().getStringExtra("verify_code");
		
		appId = DroiAccountSDKCoreHelper.getAppId();

		passwordEdit = (AutoCompleteTextView) findViewById(ResourceUtil.getViewId(getApplicationContext(), "droi_account_sdk_register_password_edit"));
		passwordEdit.addTextChangedListener(this);
		passwordEdit.setOnFocusChangeListener(new BindPhoneVeriCodePasswordFocusListener(this));

		titleView = (TextView) findViewById(ResourceUtil.getViewId(getApplicationContext(), "droi_account_sdk_register_vericode_title"));
		// The string resource is used as a format filled with the formatted phone number, then
		// rendered as HTML.
		titleView.setText(Html.fromHtml(String.format(
				getString(ResourceUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_vericode_title")),
				AccountUtils.formatPhoneNumber(accountName))));

		passwordSwitch = (CheckBox) findViewById(ResourceUtil.getViewId(getApplicationContext(), "droi_account_sdk_register_passwd_switch"));
		passwordSwitch.setOnCheckedChangeListener(new PasswordVisibilityListener(passwordEdit));
		passwordSwitch.setChecked(false);

		codeEdit = (AutoCompleteTextView) findViewById(ResourceUtil.getViewId(getApplicationContext(), "droi_account_sdk_register_vericode_edit"));
		codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeEdit.addTextChangedListener(this);
		codeEdit.setOnFocusChangeListener(new BindPhoneVeriCodeFocusListener(this));

		resendView = (TextView) findViewById(ResourceUtil.getViewId(getApplicationContext(), "droi_account_sdk_register_vericode_again"));
		resendView.setOnClickListener(new BindPhoneVeriCodeResendClickListener(this));

		submitButton = findViewById(ResourceUtil.getViewId(getApplicationContext(), "droi_account_sdk_register_btn"));
		// Stays disabled until afterTextChanged sees text in both fields.
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(new BindPhoneVeriCodeSubmitClickListener(this));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			return;
		}

	}

	/**
	 * Shared by both edit fields. Example: password "abc123" and code " " give an empty trimmed
	 * code, so the button stays disabled. The password is not trimmed, so a spaces-only password
	 * still enables the button and is left to submit's isValidPassword check.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String password = passwordEdit.getText().toString();
		String code = codeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(password) || TextUtils.isEmpty(code)) {
			submitButton.setEnabled(false);
		} else {
			submitButton.setEnabled(true);
		}

		if (!passwordEntered && !TextUtils.isEmpty(password)) {
			passwordEntered = true;
		}

		if (!codeEntered && !TextUtils.isEmpty(code)) {
			codeEntered = true;
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void onBack(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		AccountAnalytics.getInstance().onEvent(getApplicationContext(), "droi_account_sdk_bind_phone_vericode", "click back btn");
		
		// RESULT_CANCELED tells the caller that no binding happened.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissing here keeps the dialog's window from staying attached to the destroyed
		// activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (codeTimer != null) {
			codeTimer.cancel();
		}

		// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so these
		// requests deliver no result to this finished activity.
		if (sendCodeTask != null) {
			sendCodeTask.cancel(true);
			sendCodeTask = null;
		}

		if (bindTask != null) {
			bindTask.cancel(true);
			bindTask = null;
		}
	}

	/**
	 * Checks run in order: password format, non-empty code, network, code token. The first failure
	 * focuses a field or shows a toast and returns without sending a request.
	 */
	final void submit() {
		String password = passwordEdit.getText().toString();
		if (!AccountUtils.isValidPassword(password)) {
			passwordEdit.requestFocus();
			passwordEdit.setError(getString(ResourceUtil.getStringId(
					getApplicationContext(), "droi_account_sdk_password_format_error")));
			return;
		}

		String code = codeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			codeEdit.requestFocus();
			codeEdit.setError(getString(ResourceUtil.getStringId(
					getApplicationContext(), "droi_account_sdk_register_empty_code_error")));
			return;
		}

		if (!AccountUtils.isNetworkAvailable(this)) {
			SingleToast.show(getApplicationContext(), ResourceUtil.getStringId(
					getApplicationContext(), "droi_account_sdk_network_error"));
			return;
		}
		
		// Without a token the bind cannot be sent, so the toast asks the user to request the code
		// again.
		if (TextUtils.isEmpty(randCodeToken)) {
			SingleToast.show(getApplicationContext(), ResourceUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_resend_vericode_text"));

			return;
		}
		
		AccountAnalytics.getInstance().onEvent(getApplicationContext(), "droi_account_sdk_bind_phone_vericode", "click submit btn");

		// The app id is read fresh here instead of from the appId field set in initViews.
		String appId = DroiAccountSDKCoreHelper.getAppId();
		String pkgName = getPackageName();

		showProgress();
		// Only one bind runs at a time: an earlier task that is still active is cancelled before
		// the field is replaced.
		if (bindTask != null && !bindTask.isCancelled()) {
			bindTask.cancel(true);
		}
		bindTask = new BindMobileTask(accountName, password, code, randCodeToken, appId,
				pkgName, new BindPhoneVeriCodeSubmitCallback(this)).execute();
	}

	/**
	 * Expects a JSON reply whose integer "result" is the outcome. {"result":0,...} saves the
	 * reply, returns it with the trimmed password and finishes. {"result":-10041} shows the
	 * verification-code error, and any other code shows the generic bind failure. An empty reply,
	 * bad JSON or a missing "result" key falls through the catch to the unknown-error path.
	 */
	final void handleBindResult(String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				int errorCode = object.getInt("result");
				if (errorCode == 0) {
					AccountAnalytics.getInstance().onEvent(getApplicationContext(), "droi_account_sdk_bind_phone_vericode", "bind phone result 0");
					
					AccountUtils.saveOpenIdToken(getApplicationContext(),
							result);
					Intent intent = new Intent();
					intent.putExtra("bind_phone_result", result);
					intent.putExtra("password", passwordEdit.getText()
							.toString().trim());

					// setResult has to come before finish for the caller to receive the intent.
					setResult(RESULT_OK, intent);

					finish();

					return;
				} else if (errorCode == -10041) {
					AccountAnalytics.getInstance().onEventWithValue(getApplicationContext(), "droi_account_sdk_bind_phone_vericode", "bind phone result error invalid randcode", "-10041");
					
					AccountLog.logWarning("BindPhoneFailed: " + result);

					SingleToast.show(getApplicationContext(), ResourceUtil
							.getStringId(getApplicationContext(),
									"droi_account_sdk_register_vericode_error"));
					return;
				}
				
				AccountAnalytics.getInstance().onEvent(getApplicationContext(), "droi_account_sdk_bind_phone_vericode", "bind phone result " + errorCode);

				AccountLog.logWarning("BindPhoneFailed: " + result);

				SingleToast.show(getApplicationContext(), ResourceUtil.getStringId(
						getApplicationContext(), "droi_account_sdk_bind_mobile_fail_text"));
				return;
			} catch (Exception e) {
				// an unparsable response is reported as an unknown error below
			}
		}

		AccountAnalytics.getInstance().onEvent(getApplicationContext(), "droi_account_sdk_bind_phone_vericode", "bind phone result unknown error");
		
		AccountLog.logWarning("BindPhoneFailed: " + result);

		SingleToast.show(getApplicationContext(), ResourceUtil.getStringId(
				getApplicationContext(), "droi_account_sdk_bind_mobile_fail_text"));
	}

	/**
	 * Asks for a new code for the same account name with purpose "userreg", passing entry 1 of the
	 * stored open-id token array. The resend view is disabled and the timer restarted before the
	 * request, so further taps are ignored until the view is enabled again.
	 */
	final void sendVerifyCode() {
		if (!AccountUtils.isNetworkAvailable(this.getApplicationContext())) {
			SingleToast.show(getApplicationContext(), ResourceUtil.getStringId(
					getApplicationContext(), "droi_account_sdk_network_error"));
			return;
		}
		
		AccountAnalytics.getInstance().onEvent(getApplicationContext(), "droi_account_sdk_bind_phone_vericode", "send verification sms");

		resendView.setEnabled(false);
		codeTimer.cancel();
		codeTimer.start();

		// A previous send that is still active is cancelled, so at most one send is running.
		if (sendCodeTask != null && !sendCodeTask.isCancelled()) {
			sendCodeTask.cancel(true);
			sendCodeTask = null;
		}
		
		sendCodeTask = new GetRandCodeTask(accountName, "userreg",
				appId, getPackageName(), null,
				AccountUtils.getStoredOpenIdToken(this)[1], new BindPhoneVeriCodeResendCallback(this)).execute();
	}

	/**
	 * The dialog is indeterminate; back can cancel it, but a touch outside cannot.
	 */
	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(ResourceUtil.getStringId(
				getApplicationContext(), "droi_account_sdk_on_process")));
		progressDialog.setIndeterminate(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
	}

	/**
	 * Posted with runOnUiThread so background callbacks can call it; both helpers receive the
	 * single dialog built in initProgressDialog.
	 */
	public void showProgress() {
		runOnUiThread(new ShowProgressTask(progressDialog));
	}

	public void hideProgress() {
		runOnUiThread(new HideProgressTask(progressDialog));
	}

}
