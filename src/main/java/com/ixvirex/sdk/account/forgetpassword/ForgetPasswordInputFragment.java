/*
 * Account input page of the forgot-password flow and the hub for its requests. Typing enables the
 * next button. NextButtonClickListener then checks the format and starts an exists check, whose
 * handler calls sendVerificationSms. SmsSendResponseHandler then calls findPassword for an email
 * account or openSmsVerify for a mobile one, and a successful mail reply opens SendMailFragment.
 * Listeners and handlers read the package-private fields directly, and the task fields are kept so
 * that a repeat request and onDestroy can cancel them.
 */
package com.ixvirex.sdk.account.forgetpassword;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.ixvirex.sdk.account.AccountAnalytics;
import com.ixvirex.sdk.account.request.GetMailTask;
import com.ixvirex.sdk.account.request.GetRandCodeTask;
import com.ixvirex.sdk.account.util.AccountUtils;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.account.util.SingleToast;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

public class ForgetPasswordInputFragment extends Fragment implements TextWatcher {
    AutoCompleteTextView accountInput;
    View nextButton;
    ProgressDialog progressDialog;
    private View backArrowView;
    private boolean hasInput = false;
    /**
     * Set in onCreate before anything else uses it; onCreateView and the listeners that look up
     * resources rely on it being non-null.
     */
    Context appContext;

    // 异步任务
    AsyncTask checkAccountTask;
    private GetMailTask findPasswordTask;
    /**
     * Set by sendVerificationSms and reset to null by SmsSendResponseHandler when its reply or
     * cancel arrives.
     */
    AsyncTask<Void, Void, String> sendSmsTask;

    public static final ForgetPasswordInputFragment newInstance() {
        return new ForgetPasswordInputFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned ahead of initProgressDialog, which needs it to look up the dialog message.
        appContext = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
        initProgressDialog();
        hasInput = false;
        AccountAnalytics.getInstance().onEvent(getActivity(), "droi_account_sdk_forget_passwd", "enter forget passwd page");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(appContext, "layout_droi_account_sdk_fetch_password_input"), null);

        accountInput = (AutoCompleteTextView) view.findViewById(ResourceUtil.getViewId(appContext, "droi_account_sdk_account_name"));
        accountInput.addTextChangedListener(this);
        accountInput.setOnFocusChangeListener(new ForgetPasswordInputUsernameFocusListener(this));
        accountInput.setOnKeyListener(new EnterKeyHideKeyboardListener(this));

        nextButton = view.findViewById(ResourceUtil.getViewId(appContext, "droi_account_sdk_ok"));
        // Starts disabled; afterTextChanged enables it once the field holds any text and disables
        // it again when the field is cleared.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new NextButtonClickListener(this));

        backArrowView = view.findViewById(ResourceUtil.getViewId(appContext, "droi_account_sdk_back_arrow"));
        backArrowView.setOnClickListener(new BackArrowClickListener(this));

        accountInput.setOnKeyListener(new EnterKeyNextButtonListener(this));
        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean isEmpty = TextUtils.isEmpty(s);
        // Whitespace counts as input here; NextButtonClickListener trims the name and rejects one
        // that is all blank.
        nextButton.setEnabled(!isEmpty);
        if (!hasInput && !isEmpty) {
            hasInput = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed, and each task field that is set is cancelled with interruption
        // allowed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (checkAccountTask != null) {
            checkAccountTask.cancel(true);
        }
        if (findPasswordTask != null) {
            findPasswordTask.cancel(true);
        }
        if (sendSmsTask != null) {
            sendSmsTask.cancel(true);
        }
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(ResourceUtil.getStringId(appContext, "droi_account_sdk_on_process")));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
    }

    /**
     * Posted to the UI thread so handlers may call it from any thread; when the fragment is
     * detached and getActivity() is null, nothing is shown.
     */
    public void showProgress() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ShowFragmentProgressRunnable(this));
        }
    }

    /**
     * CheckAccountResponseHandler and FindPasswordResponseHandler call this as their first step on
     * a reply.
     */
    public void hideProgress() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new DismissFragmentProgressRunnable(this));
        }
    }


    /**
     * Starts the mail request for an email account, cancelling any earlier one, and
     * FindPasswordResponseHandler gets the reply. Unlike sendVerificationSms, it does no network
     * check of its own.
     */
    final void findPassword(String email) {
        if (findPasswordTask != null) {
            findPasswordTask.cancel(true);
        }

        String appKey = DroiAccountSDKCoreHelper.getAppId();
        String packageName = getActivity().getPackageName();
        if (findPasswordTask != null && !findPasswordTask.isCancelled()) {
            findPasswordTask.cancel(true);
        }
        // The handler keeps the email so a successful reply can pass it to SendMailFragment.
        findPasswordTask = new GetMailTask(email, "findpasswd", appKey, packageName, new FindPasswordResponseHandler(this, email));
        findPasswordTask.execute();
    }

    /**
     * Asks for a reset code for the account and checks the network first; accountType is passed on
     * to the reply handler.
     */
    void sendVerificationSms(int accountType, String username) {
        if (!AccountUtils.isNetworkAvailable(appContext)) {
            SingleToast.show(appContext,
                    ResourceUtil.getStringId(appContext, "droi_account_sdk_network_error"));
            return;
        }

        AccountAnalytics.getInstance().onEvent(getActivity(), "droi_account_sdk_forget_passwd", "send verification sms");
        // 发送手机
        String appKey = DroiAccountSDKCoreHelper.getAppId();
        String packageName = getActivity().getPackageName();
        // An unfinished earlier request is cancelled before the field is overwritten.
        if (sendSmsTask != null && !sendSmsTask.isCancelled()) {
            sendSmsTask.cancel(true);
        }
        // execute() returns the task itself, which is kept in sendSmsTask; username and
        // accountType travel in the handler so the reply can be routed.
        sendSmsTask = new GetRandCodeTask(username, "resetpasswd", appKey, packageName, null,
                AccountUtils.getDeviceInfo(appContext)[1], new SmsSendResponseHandler(this, accountType, username)).execute();
    }

    /**
     * Replaces the container with the code entry page for the given phone and token and adds it to
     * the back stack, so back returns to this page.
     */
    void openSmsVerify(String phone, String token) {
        ForgetPasswordVeriCodeFragment fragmentSMSVeriCode = ForgetPasswordVeriCodeFragment.newInstance(phone, token);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(ResourceUtil.getViewId(appContext, "droi_account_sdk_forget_passwd_container"), fragmentSMSVeriCode);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
