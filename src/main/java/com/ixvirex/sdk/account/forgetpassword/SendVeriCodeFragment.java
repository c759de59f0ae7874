/*
 * Runs the second page of phone-based password reset, where the user types a new password and the
 * SMS code. The reset button is enabled only while both fields have text. The arguments carry the
 * username and the token from the previous page. sendVeriCode requests a fresh code, and its
 * callback replaces token and restarts the countdown. submitResetPassword validates the input and
 * sends the token, password and code in a ResetPasswordTask. Both tasks are held in fields, so a
 * repeat request cancels the earlier one, and onDestroy stops the timer and any task still
 * running.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvirex.sdk.account.AccountAnalytics;
import com.ixvirex.sdk.account.DroiAuthorizeResponse;
import com.ixvirex.sdk.account.request.GetRandCodeTask;
import com.ixvirex.sdk.account.request.ResetPasswordTask;
import com.ixvirex.sdk.account.util.AccountUtils;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.account.util.SingleToast;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

public class SendVeriCodeFragment extends Fragment implements TextWatcher{
	private String accountName= "";
	private View backArrow;
	Button resetButton;
	TextView sendCodeView;
	AutoCompleteTextView passwordInput;
	AutoCompleteTextView veriCodeInput;
	private CheckBox passwordVisibleCheck;
	private boolean hasPasswordInput = false;
	private boolean hasVeriCodeInput = false;
    /**
     * Server token for the reset. It starts from the "verifyCode" argument and is replaced when a
     * resend succeeds, and submitResetPassword refuses to send while it is empty.
     */
    String token;

    /**
     * The send callback clears sendTask on a result or a cancel. The reset callback clears
     * resetTask only on a cancel.
     */
    AsyncTask<Void, Void, String> sendTask;
    AsyncTask<Void, Void, String> resetTask;
    DroiAuthorizeResponse authorizeResponse;

    SendVeriCodeCountDownTimer countDownTimer;
    Context context;
    ProgressDialog progressDialog;
	/**
	 * The username and token go into the arguments Bundle, while authorizeResponse is set directly
	 * on the field.
	 */
	public static SendVeriCodeFragment newInstance(String accountName,
                                                   String token, DroiAuthorizeResponse authorizeResponse){
		SendVeriCodeFragment fragment= new SendVeriCodeFragment();
		Bundle bundle= new Bundle();
		bundle.putString("username", accountName);
		bundle.putString("verifyCode", token);
		fragment.setArguments(bundle);
        fragment.authorizeResponse = authorizeResponse;
		return fragment;
	}

	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The application context is used for resource lookups, toasts and the input method
        // service.
        this.context = getActivity().getApplicationContext();
		this.accountName= getArguments().getString("username");
		this.token = getArguments().getString("verifyCode");

        // An empty or invalid username pops this page off the back stack and returns early, so
        // countDownTimer and progressDialog stay null. buildView checks the timer for that case.
        if (TextUtils.isEmpty(this.accountName) || !AccountUtils.isValidUsername(this.accountName)) {
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }

        // 60,000 ms in 1,000 ms steps gives a 60-second countdown, which matches the 60 that
        // sendVeriCode shows at once.
        this.countDownTimer = new SendVeriCodeCountDownTimer(this, 60000, 1000);
        initProgressDialog();

        hasPasswordInput = false;
		hasVeriCodeInput = false;

        AccountAnalytics.getInstance().onEvent(
                getActivity(),
                "droi_account_sdk_forget_passwd_vericode",
                "enter phone verify page");
	}

    private void initProgressDialog(){
        this.progressDialog = new ProgressDialog(this.getActivity());
        this.progressDialog.setMessage(this.getString(ResourceUtil.getStringId(context,
                "droi_account_sdk_on_process")));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setCancelable(true);
    }

    public void showProgress(){
        this.getActivity().runOnUiThread(new SendVeriCodeShowProgressRunnable(this));
    }

    public void hideProgress(){
        this.getActivity().runOnUiThread(new SendVeriCodeDismissProgressRunnable(this));
    }
	@Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return buildView(inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-derives the reset button state from the current field text on each resume, using the
        // same rule as afterTextChanged.
        String password = this.passwordInput.getText().toString();
        String vericode = this.veriCodeInput.getText().toString().trim();
        if(TextUtils.isEmpty(password) || TextUtils.isEmpty(vericode)){
            this.resetButton.setEnabled(false);
        }else{
            this.resetButton.setEnabled(true);
        }
    }

	private View buildView(LayoutInflater inflater) {
		View rootView=inflater.inflate(ResourceUtil.getLayoutId(context, "layout_droi_account_sdk_send_vericode"), null);

        TextView viewtitle =(TextView)rootView.findViewById(
                ResourceUtil.getViewId(this.context, "droi_account_sdk_title_view"));
        viewtitle.setText(getString(ResourceUtil.getStringId(context,
                "droi_account_sdk_reset_password")));

        this.backArrow = rootView.findViewById(ResourceUtil.getViewId(
                this.context, "droi_account_sdk_back_arrow"));
        this.backArrow.setOnClickListener(new BackArrowListener(this));


        // The tip string is parsed as HTML, so markup in the string resource is rendered.
        TextView tipsView = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "droi_account_sdk_send_vericode_tip"));
        tipsView.setText(Html.fromHtml(getString(ResourceUtil.getStringId(context,
                "droi_account_sdk_send_verify_code_tip"))));

        this.resetButton = (Button)rootView.findViewById(ResourceUtil.getViewId(context,
                "droi_account_sdk_reset_password"));
        this.sendCodeView = (TextView) rootView.findViewById(ResourceUtil.getViewId(context, "droi_account_sdk_send_vericode"));
        this.passwordInput = (AutoCompleteTextView) rootView.findViewById(ResourceUtil.getViewId(context,
                "droi_account_sdk_password_editview"));
        this.passwordInput.addTextChangedListener(this);
        this.passwordInput.setOnFocusChangeListener(new SendVeriCodePasswordFocusListener(this));
        this.passwordVisibleCheck = (CheckBox)rootView.findViewById(ResourceUtil.getViewId(context,
                "droi_account_sdk_passwd_visible_switch"));
        this.passwordVisibleCheck.setOnCheckedChangeListener(new SendVeriCodePasswordVisibleListener(this));
        // Starts masked, and the listener swaps the transformation whenever the box is toggled.
        this.passwordVisibleCheck.setChecked(false);
        this.veriCodeInput = (AutoCompleteTextView) rootView.findViewById(ResourceUtil.getViewId(
                context, "droi_account_sdk_vericode_editview"));
        // Numeric keyboard for the SMS code.
        this.veriCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.veriCodeInput.addTextChangedListener(this);
        this.veriCodeInput.setOnFocusChangeListener(new SendVeriCodeFocusListener(this));
        this.sendCodeView.setOnClickListener(new SendVeriCodeSendCodeClickListener(this));
        this.resetButton.setOnClickListener(new SendVeriCodeResetClickListener(this));

        this.passwordInput.setOnKeyListener(new SendVeriCodeEnterKeyListener(this));

		// Starts the countdown as the view is built, since a code was already sent on the previous
		// page; there is none when onCreate left this page.
		if (countDownTimer != null) {
			countDownTimer.start();
		}
		return rootView;
	}

	@Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
    public void afterTextChanged(Editable s) {
        // Reset is enabled only when the password is non-empty and the code is non-empty after
        // trimming. For example, a code of three spaces keeps it disabled, while a password of
        // only spaces counts as text.
        String password = this.passwordInput.getText().toString();
        String vericode = this.veriCodeInput.getText().toString().trim();
        if(TextUtils.isEmpty(password) || TextUtils.isEmpty(vericode)){
            this.resetButton.setEnabled(false);
        }else{
            this.resetButton.setEnabled(true);
        }
        if(!this.hasPasswordInput && !TextUtils.isEmpty(password)){
            this.hasPasswordInput = true;
        }
        if(!this.hasVeriCodeInput && !TextUtils.isEmpty(vericode)){
            this.hasVeriCodeInput = true;
        }
    }

	final void sendVeriCode(){
        // When offline, shows a toast and returns before anything else changes, so the send view
        // stays enabled.
        if(!AccountUtils.isNetworkAvailable(this.context)){
            SingleToast.show(this.context, ResourceUtil.getStringId(this.context, "droi_account_sdk_network_error"));
            return ;
        }
        AccountAnalytics.getInstance().onEvent(
                getActivity(),
                "droi_account_sdk_forget_passwd_vericode",
                "send verification sms");
        String appId = DroiAccountSDKCoreHelper.getAppId();
        String packageName = getActivity().getPackageName();
        // Disables the send view and shows the countdown text with 60 right away, before the
        // server answers. The callback starts the timer only on success.
        sendCodeView.setEnabled(false);
        sendCodeView.setText(getString(ResourceUtil.getStringId(this.context,
                "droi_account_sdk_register_vericode_countdown_text"), 60));

        if(this.sendTask != null && !this.sendTask.isCancelled()){
            this.sendTask.cancel(true);
        }
        // The action is "resetpasswd", and the device id at index 1 of getDeviceInfo goes in the
        // same slot as in ForgetPasswordFragment.sendVeriCode.
        this.sendTask = new GetRandCodeTask(this.accountName, "resetpasswd", appId, packageName
                ,null, AccountUtils.getDeviceInfo(this.context)[1],
                new SendVeriCodeSendCodeCallback(this)).execute();
    }

	final void submitResetPassword(){
		// Checks run in this order: password format, empty code, empty token, then network. The
		// first failure returns with focus and an error on the field, or with a toast, and nothing
		// is sent. Unlike afterTextChanged, the code is read here untrimmed and sent as typed.
		String password = this.passwordInput.getText().toString();
		String vericode = this.veriCodeInput.getText().toString();
        String appId = DroiAccountSDKCoreHelper.getAppId();
        String packageName = getActivity().getPackageName();

		if(!AccountUtils.isValidPassword(password)){
			this.passwordInput.requestFocus();
			this.passwordInput.setError(this.getString(ResourceUtil
                    .getStringId(this.context, "droi_account_sdk_password_format_error")));
            return ;
        }else if(TextUtils.isEmpty(vericode)){
			this.veriCodeInput.requestFocus();
			this.veriCodeInput.setError(this.getString(ResourceUtil.
                    getStringId(this.context,"droi_account_sdk_register_empty_code_error")));
            return ;
        }else if(TextUtils.isEmpty(this.token)){
			// The token is empty when the previous page passed none and no resend has succeeded
			// since.
			SingleToast.show(this.context, ResourceUtil
                    .getStringId(this.context, "droi_account_sdk_register_resend_vericode_text"));
            return ;
        }

        if(!AccountUtils.isNetworkAvailable(this.context)){
            SingleToast.show(this.context, ResourceUtil.getStringId(this.context, "droi_account_sdk_network_error"));
            return ;
        }

        AccountAnalytics.getInstance().onEvent(
                getActivity(),
                "droi_account_sdk_forget_passwd_vericode",
                "click reset btn");

        // The dialog is shown before the task starts; SendVeriCodeResetPasswordCallback hides it on result.
        showProgress();
        // A reset that is still active is cancelled, so only one request runs.
        if(this.resetTask != null && !this.resetTask.isCancelled()){
            this.resetTask.cancel(true);
        }
        // The callback receives the submitted password so it can save it after a successful reset.
        this.resetTask = new ResetPasswordTask(this.token, password, vericode,
                appId, packageName, new SendVeriCodeResetPasswordCallback(this, password)).execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog, stops the countdown and cancels any task still held, so pending
        // work stops with the page.
        if(this.progressDialog!=null && this.progressDialog.isShowing()){
            this.progressDialog.dismiss();
        }

        if(this.countDownTimer != null){
            this.countDownTimer.cancel();
        }

        if(this.sendTask != null){
            this.sendTask.cancel(true);
        }
        if(this.resetTask != null) {
            this.resetTask.cancel(true);
        }
    }
}
