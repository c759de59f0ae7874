/*
 * First registration screen. It collects a numeric username, validates it and starts a
 * GetRandCodeTask with the "userreg" type to request a verification SMS. RegisterSmsVerifyCallback
 * receives the reply. A TextWatcher keeps the Next button enabled only while the trimmed username
 * is non-empty. A later step reports back under request code 10002, and a RESULT_OK there is
 * forwarded to this activity's caller before finishing. onDestroy dismisses the dialog and cancels
 * any pending request.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;

import com.ixvirex.sdk.account.request.GetRandCodeTask;
import com.ixvirex.sdk.account.util.AccountUtils;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.account.util.SingleToast;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

public class RegisterActivity extends Activity implements TextWatcher {
	
	/**
	 * The pending SMS request; a new request cancels the old one, and onDestroy cancels it and
	 * clears the field.
	 */
	AsyncTask<Void, Void, String> registerTask;
	/**
	 * Survives recreation through onSaveInstanceState and onRestoreInstanceState under
	 * "randcode_token".
	 */
	String randCodeToken = "";
	AutoCompleteTextView usernameEdit;
	private View nextButton;
	private boolean usernameEntered = false;
	private String appId;
	private ProgressDialog progressDialog;
	private View policyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window setup and the soft input mode are applied before super.onCreate and before any
		// content view exists.
		AccountUtils.setupWindow(this);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    }
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(getApplicationContext(),
				"layout_droi_account_sdk_register"));
		initViews();
		initProgressDialog();
		usernameEntered = false;
		AccountAnalytics.getInstance().onEvent(this.getApplicationContext(),
				"droi_account_sdk_register", "enter register page");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("randcode_token", randCodeToken);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Bundle.getString returns null when the key is absent, so the token can become null here.
		randCodeToken = savedInstanceState.getString("randcode_token");
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		appId = DroiAccountSDKCoreHelper.getAppId();
		usernameEdit = (AutoCompleteTextView) findViewById(ResourceUtil.getViewId(getApplicationContext(),
				"droi_account_sdk_register_username_edit"));
		// Restricts the keyboard to digits, matching a phone-number username.
		usernameEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		usernameEdit.addTextChangedListener(this);
		usernameEdit.setOnFocusChangeListener(new RegisterUsernameFocusListener(this));
		usernameEdit.setOnKeyListener(new RegisterEnterKeyListener(this));
		
		policyView = findViewById(ResourceUtil.getViewId(getApplicationContext(), "droi_account_sdk_register_policy_text"));
		nextButton = findViewById(ResourceUtil.getViewId(getApplicationContext(), "droi_account_sdk_register_next"));
		nextButton.setEnabled(false);
		nextButton.setOnClickListener(new RegisterClickListener(this));
		
		// 支持点击跳转

		if (policyView != null) {
			policyView.setClickable(true);
			policyView.setOnClickListener(new RegisterPrivacyClickListener(this));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is ignored. For 10002, RESULT_OK passes the returned data to this activity's
		// caller and closes the screen, while cancel leaves the user here.
		if (requestCode == 1) {
			return;
		} else if (requestCode == 10002) {
			switch (resultCode) {
			case RESULT_OK:
				setResult(RESULT_OK, data);
				finish();
				break;
			case RESULT_CANCELED:
				break;
			default:
				break;
			}
		} else {}
	}
	
	public void afterTextChanged(Editable s) {
		// Reads the field rather than the Editable argument and trims it; for example "  " becomes
		// empty and keeps Next disabled.
		String username = usernameEdit.getText().toString().trim();
		
		if (!TextUtils.isEmpty(username)) {
			nextButton.setEnabled(true);
		} else {
			nextButton.setEnabled(false);
		}
		
		if( !usernameEntered 
				&& !TextUtils.isEmpty(username)
				) {
			usernameEntered = true;
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
	    int after) {
		
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	public void onBack(View v) {
		AccountUtils.hideSoftInput(getApplicationContext(), v);
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		AccountAnalytics.getInstance().onEvent(this.getApplicationContext(),
				"droi_account_sdk_register", "click back btn");
		// The result is set before super finishes the activity, so the caller sees
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
	    if(progressDialog != null && progressDialog.isShowing()) {
	    	progressDialog.dismiss();
	    }
	    // cancel(true) may interrupt the running request, and AsyncTask then calls onCancelled
	    // instead of onPostExecute, so the callback is not run on the destroyed activity.
	    if(registerTask != null) {
	    	registerTask.cancel(true);
	    	registerTask = null;
	    }
	}

	/**
	 * 点击进入后面步骤的点击事件
	 */
	void onNextClicked(View v) {
		AccountAnalytics.getInstance().onEvent(this.getApplicationContext(),
				"droi_account_sdk_register", "click next btn");

		AccountUtils.hideSoftInput(getApplicationContext(), v);
		// Same emptiness and format checks as requestVerificationSms, but here they run before the
		// network check, so an invalid name is flagged even offline.
		String username = usernameEdit.getEditableText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			usernameEdit.requestFocus();
			usernameEdit.setError(getString(ResourceUtil.getStringId(getApplicationContext(),
					"droi_account_sdk_register_username_none")));
			return;
		}
		
		if (!AccountUtils.isValidUsername(username)) {
			usernameEdit.requestFocus();
			usernameEdit.setError(getString(ResourceUtil.getStringId(getApplicationContext(),
					"droi_account_sdk_register_username_error")));
			return;
		}
		requestVerificationSms(username);
	}

	/**
	 * 请求发送验证码短信
	 */
	private void requestVerificationSms(String accountName) {
		// Offline input gets a toast only; the field is not marked with an error.
		if (!AccountUtils.isNetworkAvailable(getApplicationContext())) {
			SingleToast.show(getApplicationContext(), ResourceUtil.getStringId(getApplicationContext(),
					"droi_account_sdk_network_error"));
			return;
		}
		
		if (TextUtils.isEmpty(accountName)) {
			usernameEdit.requestFocus();
			usernameEdit.setError(getString(ResourceUtil.getStringId(getApplicationContext(),
					"droi_account_sdk_register_username_none")));
			return;
		}
		
		if (!AccountUtils.isValidUsername(accountName)) {
			usernameEdit.requestFocus();
			usernameEdit.setError(getString(ResourceUtil.getStringId(getApplicationContext(),
					"droi_account_sdk_register_username_error")));
			AccountAnalytics.getInstance().onEvent(this.getApplicationContext(),
					"droi_account_sdk_register", "check account result username format error");
			return;
		}
		
		AccountAnalytics.getInstance().onEvent(this.getApplicationContext(),
				"droi_account_sdk_register",
				"send verification sms");
		
		// Cancelling the earlier request keeps its result from arriving after the new one.
		if(registerTask != null && !registerTask.isCancelled()) {
			registerTask.cancel(true);
			registerTask = null;
		}
		
		// The name is sent with the "userreg" type, a null fifth argument and the second entry of
		// getDeviceInfo; the callback is bound to the account name it was started for.
		registerTask = new GetRandCodeTask(
				accountName, 
				"userreg", 
				appId, 
				getPackageName(), 
				null, 
				AccountUtils.getDeviceInfo(this)[1],
				new RegisterSmsVerifyCallback(this, accountName)).execute();
	}
	
	private void initProgressDialog() {
		// The dialog can be dismissed with back but not by touching outside it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(ResourceUtil.getStringId(getApplicationContext(),
				"droi_account_sdk_on_process")));
		progressDialog.setIndeterminate(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
	}
}
