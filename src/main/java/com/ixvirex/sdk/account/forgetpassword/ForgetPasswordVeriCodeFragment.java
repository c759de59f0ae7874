/*
 * Second step of password reset: the user enters the verification code and a new password, and the
 * fragment sends both with a server token to reset the password. newInstance packs the username
 * and token into arguments. onCreate reads them and builds the 60-second timer and the progress
 * dialog, and createView wires the listeners and starts the countdown. The send-code path runs
 * GetRandCodeTask and refreshes the token through ForgetPasswordVeriCodeSendCodeCallback, while
 * the reset path validates the inputs and runs ResetPasswordTask. Both tasks are held in fields so
 * a new request cancels the old one, and onDestroy cancels both tasks, the timer and the dialog.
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
import com.ixvirex.sdk.account.request.GetRandCodeTask;
import com.ixvirex.sdk.account.request.ResetPasswordTask;
import com.ixvirex.sdk.account.util.AccountUtils;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.account.util.SingleToast;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

// Reset Password
public class ForgetPasswordVeriCodeFragment extends Fragment implements TextWatcher {
    /**
     * Account the code is sent to; read from the arguments and checked in onCreate.
     */
    String username = "";
    /**
     * Server token sent with the reset, set from the arguments and replaced by the send-code
     * callback after each successful resend; resetPassword refuses to run while it is empty.
     */
    String token;

    /**
     * Application context, set in onCreate and used by createView and the listeners to resolve
     * resources, show toasts and get system services.
     */
    Context appContext;
    private View backArrow;
    /**
     * Created once in onCreate and shown or hidden only through the runnables that showProgress
     * and hideProgress post.
     */
    ProgressDialog progressDialog;
    /**
     * Current code request; non-null while one is held, and set back to null by its callback on
     * result or cancel.
     */
    AsyncTask<Void, Void, String> sendCodeTask;

    TextView sendCodeText;
    AutoCompleteTextView passwordInput;
    AutoCompleteTextView verifyCodeInput;
    private CheckBox passwordVisibleSwitch;

    Button resetButton;
    private boolean passwordEntered = false;
    private boolean verifyCodeEntered = false;
    /**
     * Counts down 60 s in 1 s steps and drives the send-code label; it stays null when onCreate
     * popped the screen.
     */
    ResetCountDownTimer vericodeTimer;

    /**
     * Current reset request; cancelled and replaced on each attempt and set to null by its
     * callback's onCancel.
     */
    AsyncTask<Void, Void, String> resetPasswordTask;


    /**
     * Stores the token under the verifyCode key, which onCreate reads back into token.
     */
    public static ForgetPasswordVeriCodeFragment newInstance(String username,
            String token) {
        ForgetPasswordVeriCodeFragment fragment = new ForgetPasswordVeriCodeFragment();
        Bundle args = new Bundle();
        args.putString("username", username);
        args.putString("verifyCode", token);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before createView runs, because createView reads appContext to resolve every
        // resource id.
        appContext = getActivity().getApplicationContext();

        username = getArguments().getString("username");
        token = getArguments().getString("verifyCode");
        // An empty or malformed username pops this fragment and skips the timer and dialog setup,
        // which leaves vericodeTimer null.
        if (TextUtils.isEmpty(username) || !AccountUtils.isValidUsername(username)) {
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }
        // 倒计时60s
        vericodeTimer = new ResetCountDownTimer(ForgetPasswordVeriCodeFragment.this, 60 * 1000, 1000);

        createProgressDialog();
        // Initialize the edit text flag.
        passwordEntered = false;
        verifyCodeEntered = false;

        // Statistical Event: Enter ForgetPasswordVeriCodeFragment
        AccountAnalytics.getInstance().onEvent(getActivity(), "droi_account_sdk_forget_passwd_vericode", "enter phone verify page");

    }


    /**
     * Shows an indeterminate spinner; Back can cancel the dialog, but a touch outside it cannot.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(ResourceUtil.getStringId(appContext, "droi_account_sdk_on_process")));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);        
    }

    /**
     * Posts to the UI thread so task callbacks can call this; the runnable skips a dialog that is
     * already visible.
     */
    public void showProgress() {
        getActivity().runOnUiThread(new ForgetPasswordVeriCodeShowProgressRunnable(this));
    }

    public void hideProgress() {
        getActivity().runOnUiThread(new ForgetPasswordVeriCodeDismissProgressRunnable(this));
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(inflater);
    }

    // resetButton的显示判断
    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the button when the screen resumes, because afterTextChanged only runs on
        // edits. The code is trimmed but the password is not, so a code of only spaces counts as
        // empty.
        String password = passwordInput.getText().toString();
        String veriCode = verifyCodeInput.getText().toString().trim();
        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(veriCode)) {
            resetButton.setEnabled(true);
        } else {
            resetButton.setEnabled(false);
        }
    }

    private View createView(LayoutInflater inflater) {
        // Inflated with a null parent, so the root's layout params from the XML are not resolved
        // against the container.
        View rootView = inflater.inflate(ResourceUtil.getLayoutId(appContext, "layout_droi_account_sdk_send_vericode"), null);
        backArrow = rootView.findViewById(ResourceUtil.getViewId(appContext, "droi_account_sdk_back_arrow"));
        backArrow.setOnClickListener(new BackClickListener(this));

        TextView sendingVeriCodeTip = (TextView)rootView.findViewById(ResourceUtil.getViewId(appContext, "droi_account_sdk_send_vericode_tip"));
        // The tip resource is parsed as HTML, so its markup is rendered as styled text.
        sendingVeriCodeTip.setText(Html.fromHtml(getString(ResourceUtil.getStringId(appContext, "droi_account_sdk_send_verify_code_tip"))));

        resetButton = (Button) rootView.findViewById(ResourceUtil.getViewId(appContext, "droi_account_sdk_reset_password"));
        sendCodeText = (TextView) rootView.findViewById(ResourceUtil.getViewId(appContext, "droi_account_sdk_send_vericode"));
        passwordInput = (AutoCompleteTextView)rootView.findViewById(ResourceUtil.getViewId(appContext, "droi_account_sdk_password_editview"));
        passwordInput.addTextChangedListener(this);

        // 焦点的监听，返回焦点的时候需要记录统计
        passwordInput.setOnFocusChangeListener(new ForgetPasswordVeriCodePasswordFocusListener(this));

        passwordVisibleSwitch = (CheckBox) rootView.findViewById(ResourceUtil.getViewId(appContext, "droi_account_sdk_passwd_visible_switch"));
        passwordVisibleSwitch.setOnCheckedChangeListener(new ForgetPasswordVeriCodePasswordVisibleListener(this));
        // Starting unchecked lets the visibility listener keep the password masked.
        passwordVisibleSwitch.setChecked(false);

        verifyCodeInput = (AutoCompleteTextView)rootView.findViewById(ResourceUtil.getViewId(appContext, "droi_account_sdk_vericode_editview"));
        // 输入类型限定了用户输入的内容；我们限定了他应该输入一个整数，所以会弹出来数字键盘。
        verifyCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        verifyCodeInput.addTextChangedListener(this);

        verifyCodeInput.setOnFocusChangeListener(new ForgetPasswordVeriCodeFocusListener(this));


        sendCodeText.setOnClickListener(new ForgetPasswordVeriCodeSendCodeClickListener(this));
        resetButton.setOnClickListener(new ForgetPasswordVeriCodeResetClickListener(this));


        // Only the password field gets the Enter handler; pressing Enter there clicks the reset
        // button.
        passwordInput.setOnKeyListener(new ResetEnterKeyListener(this));

        // The timer starts with the view, assuming a code was already sent before this screen
        // opened; there is none when onCreate popped this screen.
        if (vericodeTimer != null) {
            vericodeTimer.start();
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
        // Both fields share this watcher, so it runs after an edit in either one. The button is
        // enabled only when both are non-empty; for example, password abc with a code of two
        // spaces leaves it disabled.
        String password = passwordInput.getText().toString();
        String veriCode = verifyCodeInput.getText().toString().trim();
        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(veriCode)) {
            resetButton.setEnabled(true);
        } else {
            resetButton.setEnabled(false);
        }
        // Change edit text flag once user enter some input.
        if (!passwordEntered && !TextUtils.isEmpty(password)) {
            passwordEntered = true;
        }
        if (!verifyCodeEntered && !TextUtils.isEmpty(veriCode)) {
            verifyCodeEntered = true;
        }
    }

    /**
     * Disables the label and shows 60 at once, before any reply arrives, and cancels any task
     * still held before storing the new one. The countdown itself only restarts when the callback
     * sees result 0; on failure the callback restores the label.
     */
    final void sendVeriCode() {
        if (!AccountUtils.isNetworkAvailable(appContext)) {
            SingleToast.show(appContext, ResourceUtil.getStringId(appContext, "droi_account_sdk_network_error"));
            return;
        }
        // 统计用户发送验证码事件
        AccountAnalytics.getInstance().onEvent(getActivity(), "droi_account_sdk_forget_passwd_vericode", "send verification sms");
        final String appId = DroiAccountSDKCoreHelper.getAppId();
        final String packageName = getActivity().getPackageName();
        sendCodeText.setEnabled(false);
        sendCodeText.setText(getString(ResourceUtil.getStringId(appContext, "droi_account_sdk_register_vericode_countdown_text"), 60));
        if (sendCodeTask != null && !sendCodeTask.isCancelled()) {
            sendCodeTask.cancel(true);
        }
        // The new task replaces the field; ForgetPasswordVeriCodeSendCodeCallback clears it on result or cancel.
        sendCodeTask = new GetRandCodeTask(username, "resetpasswd", appId, packageName, null, AccountUtils.getDeviceInfo(appContext)[1], new ForgetPasswordVeriCodeSendCodeCallback(this)).execute();
    }

    /**
     * Checks run in this order: password format, non-empty code, token present, network. The first
     * check that fails reports the problem and returns before any analytics event or dialog.
     */
    final void resetPassword() {
        String password = passwordInput.getText().toString();
        String veriCodeInput = verifyCodeInput.getText().toString();
        String appId = DroiAccountSDKCoreHelper.getAppId();
        String packageName = getActivity().getPackageName();
        if (!AccountUtils.isValidPassword(password)) {
            passwordInput.requestFocus();
            passwordInput.setError(getString(ResourceUtil.getStringId(appContext, "droi_account_sdk_password_format_error")));
            return;
        }
        if (TextUtils.isEmpty(veriCodeInput)) {
            verifyCodeInput.requestFocus();
            verifyCodeInput.setError(getString(ResourceUtil.getStringId(appContext, "droi_account_sdk_register_empty_code_error")));
            return;
        }
        if(TextUtils.isEmpty(token)) {
            SingleToast.show(appContext, ResourceUtil.getStringId(appContext, "droi_account_sdk_register_resend_vericode_text"));
            return;
        }
        if (!AccountUtils.isNetworkAvailable(appContext)) {
            SingleToast.show(appContext, ResourceUtil.getStringId(appContext, "droi_account_sdk_network_error"));
            return;
        }
        // Statistical event: Press Reset Button
        AccountAnalytics.getInstance().onEvent(getActivity(), "droi_account_sdk_forget_passwd_vericode", "click reset btn");

        // The dialog shows before the task starts and is hidden in
        // ForgetPasswordVeriCodeResetPasswordCallback.onResult.
        showProgress();
        // Any earlier reset still held is cancelled before the new task replaces the field.
        if (resetPasswordTask != null && !resetPasswordTask.isCancelled()) {
            resetPasswordTask.cancel(true);
        }
        resetPasswordTask = new ResetPasswordTask(token, password, veriCodeInput, appId, packageName, new ForgetPasswordVeriCodeResetPasswordCallback(this, password)).execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down everything that could outlive the view: the dialog, the countdown that writes
        // into sendCodeText, and both pending tasks.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (vericodeTimer != null) {
            vericodeTimer.cancel();
        }
        if (sendCodeTask != null) {
            sendCodeTask.cancel(true);
        }
        if (resetPasswordTask != null) {
            resetPasswordTask.cancel(true);
        }
    }
}
