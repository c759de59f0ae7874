/*
 * Second registration step. The user enters the SMS code and a password, and a SignAndLoginTask of
 * type "randreg" registers and logs in with the stored token. The account name and token arrive as
 * intent extras, and the token is also saved across recreation. A 60-second resend countdown
 * starts on create and restarts on each resend, which also issues a new GetRandCodeTask.
 * handleRegisterResult turns the JSON reply into an activity result or a toast. onDestroy stops
 * the timer, both tasks and the dialog.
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

import com.ixvirex.sdk.account.request.GetRandCodeTask;
import com.ixvirex.sdk.account.request.SignAndLoginTask;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.AccountUtils;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.account.util.SingleToast;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterVeriCodeActivity extends Activity implements TextWatcher {
	
	/**
	 * Must be non-empty for onRegisterClicked to submit; an empty value shows the resend prompt
	 * instead.
	 */
	String randCodeToken = "";
	private CheckBox passwordToggle;
	AutoCompleteTextView passwordEdit;
	private AutoCompleteTextView veriCodeEdit;
	private String appId;
	TextView resendView;
	/**
	 * Counts down 60000 ms in 1000 ms ticks; each resend cancels and restarts it.
	 */
	RegisterVeriCodeTimer resendTimer;
	
	private View registerButton;
	
	private String accountName;
	AsyncTask<Void, Void, String> smsTask;
	private AsyncTask<Void, Void, String> registerTask;
	private TextView titleView;
	private boolean passwordEntered = false;
	private boolean veriCodeEntered = false;
	/**
	 * Shown and hidden only through runOnUiThread, so background callbacks may call showProgress
	 * and hideProgress.
	 */
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, hence before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    }
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(getApplicationContext(),
				"layout_droi_account_sdk_register_vericode"));
		resendTimer = new RegisterVeriCodeTimer(this, 60000L, 1000L);
		
		initViews();
		// Started after initViews, so every view field is assigned before the first tick.
		resendTimer.start();
		initProgressDialog();
		passwordEntered = false;
		veriCodeEntered = false;
		
		AccountAnalytics.getInstance().onEvent(this.getApplicationContext(),
				"droi_account_sdk_register_vericode", "enter register vericode page");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("randcode_token", randCodeToken);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so a saved token replaces the one initViews read from the intent.
		randCodeToken = savedInstanceState.getString("randcode_token");
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		accountName = getIntent().getStringExtra("account_name");
		// The token arrives under "verify_code" and the phone number under "account_name".
		randCodeToken = getIntent().getStringExtra("verify_code");
		appId = DroiAccountSDKCoreHelper.getAppId();
		
		passwordEdit = (AutoCompleteTextView) findViewById(ResourceUtil.getViewId(getApplicationContext(),
				"droi_account_sdk_register_password_edit"));
		passwordEdit.addTextChangedListener(this);
		passwordEdit.setOnFocusChangeListener(new RegisterVeriCodePasswordFocusListener(this));

		titleView = (TextView) findViewById(ResourceUtil.getViewId(getApplicationContext(), "droi_account_sdk_register_vericode_title"));
		// The title resource is a format string; Html.fromHtml renders any markup it contains
		// around the formatted phone number.
		titleView.setText(Html.fromHtml(String.format(
				getString(ResourceUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_vericode_title")), 
				AccountUtils.formatPhoneNumber(accountName))));
		
		passwordToggle = (CheckBox) findViewById(ResourceUtil.getViewId(getApplicationContext(),
				"droi_account_sdk_register_passwd_switch"));
		passwordToggle.setOnCheckedChangeListener(new PasswordVisibilityListener(passwordEdit));
		
		veriCodeEdit = (AutoCompleteTextView) findViewById(ResourceUtil.getViewId(getApplicationContext(),
				"droi_account_sdk_register_vericode_edit"));
		veriCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		veriCodeEdit.addTextChangedListener(this);
		veriCodeEdit.setOnFocusChangeListener(new RegisterVeriCodeFocusListener(this));
		
		resendView = (TextView) findViewById(ResourceUtil.getViewId(getApplicationContext(),
				"droi_account_sdk_register_vericode_again"));
		resendView.setOnClickListener(new RegisterVeriCodeResendClickListener(this));
		
		registerButton = findViewById(ResourceUtil.getViewId(getApplicationContext(), "droi_account_sdk_register_btn"));
		registerButton.setEnabled(false);
		registerButton.setOnClickListener(new RegisterVeriCodeSubmitClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 is checked, and nothing else is handled.
		if (requestCode == 1) {
			return;
		}
	}
	
	public void afterTextChanged(Editable s) {
		String password = passwordEdit.getText().toString();
		String vericode = veriCodeEdit.getText().toString().trim();
		
		// Both fields must be non-empty. The code is trimmed but the password is not, so a
		// password of spaces still counts as entered.
		if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(vericode)) {
			registerButton.setEnabled(true);
		} else {
			registerButton.setEnabled(false);
		}
		
		if( !passwordEntered 
				&& !TextUtils.isEmpty(password)
				) {
			passwordEntered = true;
		}
		
		if( !veriCodeEntered
				&& !TextUtils.isEmpty(vericode)
				) {
			veriCodeEntered = true;
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
	    int after) {
		
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	public void onBack(View v) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		AccountAnalytics.getInstance().onEvent(this.getApplicationContext(),
				"droi_account_sdk_register_vericode", "click back btn");
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
	    if(progressDialog != null && progressDialog.isShowing()) {
	    	progressDialog.dismiss();
	    }
	    if (resendTimer != null) {
	    	resendTimer.cancel();
	    }
	    if(smsTask != null) {
	    	smsTask.cancel(true);
	    	smsTask = null;
	    }
	    if(registerTask != null) {
	    	registerTask.cancel(true);
	    	registerTask = null;
	    }
	}

	
	public void showProgress() {
		// runOnUiThread runs the task at once on the UI thread, otherwise it posts it there.
		runOnUiThread(new ShowProgressTask(progressDialog));
	}
	
	public void hideProgress() {
		runOnUiThread(new HideProgressTask(progressDialog));
	}
	
	/**
	 * A reply is handled by code: 0 returns RESULT_OK with the raw reply and the password; -10041
	 * shows the wrong-code toast; any other code shows a generic hint. Each of these returns
	 * early.
	 */
	final void handleRegisterResult(String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject resultObject = new JSONObject(result);
				// getInt throws JSONException when "result" is missing or not numeric, which falls
				// through to the unknown-error path below.
				int code = resultObject.getInt("result");
				if (code == 0) {
					AccountAnalytics.getInstance().onEvent(this.getApplicationContext(),
							"droi_account_sdk_register_vericode", "register result 0");
					
					// set result
					Intent intent = new Intent();
					// The caller receives the raw reply under "register_result" and the trimmed
					// password under "password".
					intent.putExtra("register_result", result);
					intent.putExtra("password", passwordEdit.getText().toString().trim());
					setResult(RESULT_OK, intent);
					
					finish();
					return;
				} else if (code == -10041) {
					
					// 校验验证码不正确
					AccountLog.logError("RegisterFailed: " + result);
					SingleToast.show(getApplicationContext(), ResourceUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_vericode_error"));
					AccountAnalytics.getInstance().onEvent(this.getApplicationContext(),
							"droi_account_sdk_register_vericode", "register result error invalid randcode");
					return;
					
				} else {
					// 其他登录错误，给出提示即可
					AccountLog.logError("RegisterFailed: " + result);
					SingleToast.show(getApplicationContext(), ResourceUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_wrong_hint"));
					AccountAnalytics.getInstance().onEvent(this.getApplicationContext(),
							"droi_account_sdk_register_vericode", "register result " + code);
					return;
				}
			} catch (JSONException e) {
			}
		}
		// 返回信息有误
		AccountAnalytics.getInstance().onEvent(this.getApplicationContext(),
				"droi_account_sdk_register_vericode", "register result unknown error");
		// Reached for an empty or null reply, malformed JSON or a missing result code.
		AccountLog.logError("RegisterFailed: " + result);
		SingleToast.show(getApplicationContext(),
				ResourceUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_wrong_hint"));
	}
	
	/**
	 * 注册逻辑处理
	 */
	final void onRegisterClicked() {
		// The checks run in order: password format, empty code, network, token. The first failure
		// stops submission.
		String password = passwordEdit.getText().toString();
		if (!AccountUtils.isValidPassword(password)) {
			passwordEdit.requestFocus();
			passwordEdit.setError(getString(ResourceUtil.getStringId(getApplicationContext(), "droi_account_sdk_password_format_error")));
			return;
		}
		
		String vericode = veriCodeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(vericode)) {
			veriCodeEdit.requestFocus();
			veriCodeEdit.setError(getString(ResourceUtil.getStringId(getApplicationContext(), "droi_account_sdk_register_empty_code_error")));
			return;
		}
		
		if (!AccountUtils.isNetworkAvailable(this)) {
			SingleToast.show(getApplicationContext(), ResourceUtil.getStringId(getApplicationContext(),
					"droi_account_sdk_network_error"));
			return;
		}
		
		if (TextUtils.isEmpty(randCodeToken)) {
			SingleToast.show(getApplicationContext(), ResourceUtil.getStringId(getApplicationContext(),
					"droi_account_sdk_register_resend_vericode_text"));
			return;
		}
		
		AccountAnalytics.getInstance().onEvent(this.getApplicationContext(),
				"droi_account_sdk_register_vericode", "click register btn");
		
		// The progress dialog is shown before the task starts and is not hidden in this method.
		showProgress();
	
		// 使用randomCode注册和登录
		String appId = DroiAccountSDKCoreHelper.getAppId();
		String packageName = this.getPackageName();
		// The earlier task is cancelled and then overwritten by the new one.
		if(registerTask != null && !registerTask.isCancelled()) {
			registerTask.cancel(true);
		}
		// "randreg" registers and logs in with the token, password and code in one request;
		// RegisterVeriCodeSubmitCallback gets the result.
		registerTask = new SignAndLoginTask(
				randCodeToken, 
				password,
				"randreg",
				appId, 
				packageName, 
				vericode,
				new RegisterVeriCodeSubmitCallback(this))
		.execute();
	}
	
	final void resendVeriCode() {
		if (!AccountUtils.isNetworkAvailable(getApplicationContext())) {
			SingleToast.show(getApplicationContext(), ResourceUtil.getStringId(getApplicationContext(),
					"droi_account_sdk_network_error"));
			return;
		}
		AccountAnalytics.getInstance().onEvent(this.getApplicationContext(),
				"droi_account_sdk_register_vericode",
				"send verification sms");
		// Cancelling before start resets the countdown to the full 60 seconds, and the resend view
		// stays disabled meanwhile.
		resendView.setEnabled(false);
		resendTimer.cancel();
		resendTimer.start();
		
		if(smsTask != null && !smsTask.isCancelled()) {
			smsTask.cancel(true);
			smsTask = null;
		}
		
		// Repeats the first screen's "userreg" request for the same account; the reply goes to
		// RegisterVeriCodeResendCallback.
		smsTask = new GetRandCodeTask(
				accountName, 
				"userreg", 
				appId, 
				getPackageName(), 
				null, 
				AccountUtils.getDeviceInfo(this)[1],
				new RegisterVeriCodeResendCallback(this)).execute();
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
