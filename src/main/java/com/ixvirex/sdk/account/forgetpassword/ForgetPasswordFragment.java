/*
 * Runs the first page of password recovery, where the user enters an account and the OK button
 * stays disabled until the field has text. findPassword starts a mail request and sendVeriCode an
 * SMS request, and each hands its result to a handler object that is given this fragment.
 * showSendCodePage swaps in SendVeriCodeFragment with the phone number and token it receives, on
 * the back stack. Running tasks are kept in fields, so a repeat request cancels the earlier one
 * and onDestroy cancels whatever is left. showProgress and hideProgress post to the UI thread, so
 * they can be called from any thread.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.ixvirex.sdk.account.AccountAnalytics;
import com.ixvirex.sdk.account.DroiAuthorizeResponse;
import com.ixvirex.sdk.account.request.GetMailTask;
import com.ixvirex.sdk.account.request.GetRandCodeTask;
import com.ixvirex.sdk.account.util.AccountUtils;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.account.util.SingleToast;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

/**
 * Implements TextWatcher itself, so typing in the account field drives the OK button state.
 */
public class ForgetPasswordFragment extends Fragment implements TextWatcher{
	Context context;
    private View backArrow;
    View okButton;

    /**
     * Passed on to SendVeriCodeFragment in showSendCodePage; that page's reset callback reports
     * success on it when it is not null.
     */
    DroiAuthorizeResponse authorizeResponse;
    private boolean hasInput = false;
    AutoCompleteTextView accountInput;
    /**
     * Prefill value from newInstance; a null or empty value leaves the field blank.
     */
    private String account;
    private GetMailTask findPasswordTask;
    AsyncTask<Void,Void,String> sendCodeTask;
    ProgressDialog progressDialog;
    AsyncTask pendingTask;

    public static final ForgetPasswordFragment newInstance( DroiAuthorizeResponse authorizeResponse, String account){
        ForgetPasswordFragment f = new ForgetPasswordFragment();
        f.authorizeResponse = authorizeResponse;
        f.account = account;
        return  f;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The application context is used for resource lookups and toasts, and initProgressDialog
        // and onCreateView read it, so it must be set before either runs.
        this.context = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);

        // The dialog is built with the activity rather than the application context, once per
        // fragment, and is reused by showProgress and hideProgress.
        initProgressDialog();
        this.hasInput = false;

        AccountAnalytics.getInstance().onEvent(getActivity(),
                "droi_account_sdk_forget_passwd",
                "enter forget passwd page");
    }

	@Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the XML root's layout params are not resolved against a
        // container.
        View root=inflater.inflate(ResourceUtil.getLayoutId(context,
                "layout_droi_account_sdk_fetch_password_input"), null);

        TextView viewtitle =(TextView)root.findViewById(
                ResourceUtil.getViewId(this.context, "droi_account_sdk_title_view"));
        viewtitle.setText(getString(ResourceUtil.getStringId(context, "droi_account_sdk_reset_password")));

        this.accountInput = (AutoCompleteTextView)root.findViewById(ResourceUtil.getViewId(context, "droi_account_sdk_account_name"));
        this.accountInput.addTextChangedListener(this);
        // A view holds only one key listener, so the EnterKeyClickListener set further down
        // replaces this one.
        this.accountInput.setOnKeyListener(new ForgetEnterKeyListener(this));
        this.accountInput.setOnFocusChangeListener(new ForgetPasswordUsernameFocusListener(this));

        this.okButton = root.findViewById(ResourceUtil.getViewId(
                this.context, "droi_account_sdk_ok"));
        // Starts disabled. afterTextChanged enables it once the field has text, including text put
        // there by the prefill below, because the watcher is already attached.
        this.okButton.setEnabled(false);
        this.okButton.setOnClickListener(new NextClickListener(this));
        this.backArrow = root.findViewById(ResourceUtil.getViewId(
                this.context, "droi_account_sdk_back_arrow"));
        this.backArrow.setOnClickListener(new BackButtonClickListener(this));

        this.accountInput.setOnKeyListener(new EnterKeyClickListener(this));

        // The prefill places the cursor at the end; for example, an account of "abc" puts the
        // selection at 3.
        if(!TextUtils.isEmpty(this.account)){
            accountInput.setText(this.account);
            accountInput.setSelection(this.account.length());
        }

        // In portrait only, the field takes focus when it already holds text, such as after the
        // prefill.
        if(getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT){
            if(!TextUtils.isEmpty(this.accountInput.getText().toString())){
                this.accountInput.requestFocus();
            }
        }

        return root;
    }

	@Override
    public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
    }

	@Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

	@Override
    public void afterTextChanged(Editable s) {
        // Null or empty text disables OK. Any text, even only spaces, enables it, because
        // TextUtils.isEmpty does not trim.
        boolean hasText=TextUtils.isEmpty(s) ? false : true;
        if(this.okButton!=null){
            this.okButton.setEnabled(hasText);
        }
        if(!this.hasInput && hasText){
            this.hasInput = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses the dialog so it does not outlive the fragment, then cancels every task field
        // that is still set. cancel(true) also interrupts a background thread that is running.
        if(null != this.progressDialog && this.progressDialog.isShowing()){
            this.progressDialog.dismiss();
        }
        if(this.pendingTask != null){
            this.pendingTask.cancel(true);
        }

        if(this.findPasswordTask != null){
            this.findPasswordTask.cancel(true);
        }

        if(this.sendCodeTask != null){
            this.sendCodeTask.cancel(true);
        }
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
        // Does nothing once the fragment is detached and getActivity returns null; otherwise it
        // posts the show step to the UI thread.
        final Activity activity = getActivity();
        if(null != activity){
            activity.runOnUiThread(new ShowProgressDialogTask(this));
        }
    }

    public void hideProgress(){
        final Activity activity = getActivity();
        if(null != activity){
            activity.runOnUiThread(new DismissProgressDialogTask(this));
        }
    }

    final void findPassword(String account){
        // Cancels any earlier mail request. The new task gets "findpasswd" as its action and a
        // handler that keeps this fragment and the account.
        if(this.findPasswordTask != null){
            this.findPasswordTask.cancel(true);
        }
        String appId = DroiAccountSDKCoreHelper.getAppId();
        String packageName = this.getActivity().getPackageName();

        if(this.findPasswordTask != null && !this.findPasswordTask.isCancelled()){
            this.findPasswordTask.cancel(true);
        }
        this.findPasswordTask = new GetMailTask(account, "findpasswd", appId, packageName, new SendMailResponseHandler(this, account));
        this.findPasswordTask.execute();
    }

    /**
     * Requests an SMS code for the account; stops early with a toast when offline.
     */
    void sendVeriCode(final int accountType, final String username){
        if(!AccountUtils.isNetworkAvailable(this.context)){
            SingleToast.show(this.context, ResourceUtil.getStringId(this.context, "droi_account_sdk_network_error"));
            return ;
        }
        AccountAnalytics.getInstance().onEvent(
                this.getActivity(),
                "droi_account_sdk_forget_passwd",
                "send verification sms");

        // appId comes from the core SDK helper and packageName from the host app, and both are
        // sent with the request.
        String appId = DroiAccountSDKCoreHelper.getAppId();
        String packageName = this.getActivity().getPackageName();
        // An earlier send that has not been cancelled is cancelled now, so repeated taps leave
        // only one request in flight.
        if(this.sendCodeTask != null && !this.sendCodeTask.isCancelled()){
            this.sendCodeTask.cancel(true);
        }
        // Index 1 of getDeviceInfo, the device id, is passed as the token; accountType goes only
        // to the response handler.
        this.sendCodeTask = new GetRandCodeTask(username, "resetpasswd", appId, packageName,
                null, AccountUtils.getDeviceInfo(this.context)[1],
                new SmsVerifyResponseHandler(this, accountType, username)).execute();
        return;
    }

    void showSendCodePage(String phoneNum, String token){
        // The phone number and token land in the new fragment's arguments under "username" and
        // "verifyCode".
        SendVeriCodeFragment fragment = SendVeriCodeFragment.newInstance(phoneNum, token, authorizeResponse);
        FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
        // Replaces the content of the container view. addToBackStack lets Back return to this
        // page, and SendVeriCodeFragment pops the stack itself when it is given an invalid
        // username.
        transaction.replace(ResourceUtil.getViewId(this.context, "droi_account_sdk_forget_passwd_container"),
                fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        return ;
    }
}
