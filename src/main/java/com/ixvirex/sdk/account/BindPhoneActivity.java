/*
 * Screen that collects a phone number and starts a verification-code request to bind it to the
 * account given by the "openid" intent extra. The next button is enabled only while the trimmed
 * number is non-empty. requestVeriCode checks that the number is present and valid. sendSms
 * repeats those checks after a network check, then starts a GetRandCodeTask of type "bindmobile"
 * with a BindPhoneSmsResponseHandler. openId and randCodeToken are carried across recreation in
 * the saved state. A result for request code 10003 saves the bound account and reports to the
 * DroiAuthorizeResponse before finishing, and back reports a cancel.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;

import com.ixvirex.sdk.account.request.GetRandCodeTask;
import com.ixvirex.sdk.account.util.AccountUtils;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.account.util.SingleToast;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

public class BindPhoneActivity extends Activity implements TextWatcher
{

    AutoCompleteTextView phoneEdit;
    private View nextButton;
    private View policyView;

    private String openId;


    /**
     * The running code request; onDestroy cancels it and sets it to null.
     */
    AsyncTask<Void, Void, String> sendSmsTask;
    /**
     * Carried across recreation through onSaveInstanceState and onRestoreInstanceState.
     */
    String randCodeToken;
    
    private ProgressDialog progressDialog;
    
    private DroiAuthorizeResponse authorizeResponse;
    
    private boolean phoneTyped = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before setContentView below, because the framework rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // In portrait the window resizes for the keyboard; unlike the login screens, the
            // keyboard is not forced hidden here.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "layout_droi_account_sdk_bind_phone"));

        // Both extras may be absent. authorizeResponse then stays null, and openId stays null
        // unless it is restored from saved state.
        Intent intent = getIntent();
        if (intent != null)
        {
            authorizeResponse = DroiAuthorizeResponse.fromIntent(intent);
            openId = intent.getStringExtra("openid");
        }

        initViews();
        
        phoneTyped = false;
        
        AccountAnalytics.getInstance().onEvent(getApplicationContext(), "droi_account_sdk_bind_phone", "enter bind phone page");
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // onRestoreInstanceState runs after onCreate has read openid from the intent, so after
        // recreation the saved value replaces it.
        outState.putString("openid", openId);
        outState.putString("randcode_token", randCodeToken);
    }
    
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null){
            openId = savedInstanceState.getString("openid");
            randCodeToken = savedInstanceState.getString("randcode_token");
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    public void onBack(View view)
    {
        onBackPressed();
    }
    
    @Override
    public void onBackPressed()
    {
        // Default back handling runs first and finish is called again afterwards. An exception
        // while notifying the cancel is swallowed, so the screen still closes.
        super.onBackPressed();
        AccountAnalytics.getInstance().onEvent(getApplicationContext(), "droi_account_sdk_bind_phone", "click back btn");
        if(authorizeResponse != null){
            try{
                authorizeResponse.notifyCancel();
            }catch(Exception e){
                
            }
        }
        finish();
    }
    
    private void initViews()
    {
        phoneEdit = (AutoCompleteTextView) findViewById(ResourceUtil.getViewId(getApplicationContext(),
                "droi_account_sdk_bind_username_edit"));
        // Limits the keyboard to digits; the number format itself is checked by
        // AccountUtils.isValidUsername.
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.addTextChangedListener(this);
        phoneEdit.setOnFocusChangeListener(new BindPhoneUsernameFocusListener(this));
        phoneEdit.setOnKeyListener(new BindPhoneKeyListener(this));


        nextButton = findViewById(ResourceUtil.getViewId(getApplicationContext(), "droi_account_sdk_bind_next"));
        // Starts disabled until afterTextChanged sees a number that is not blank.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new BindPhoneSubmitClickListener(this));
        
        policyView = findViewById(ResourceUtil.getViewId(getApplicationContext(), "droi_account_sdk_bind_policy_text"));
        // The null check lets a layout without the policy view still load.
        if(policyView != null){
            policyView.setClickable(true);
            policyView.setOnClickListener(new BindPhonePrivacyClickListener(this));
        }

        initProgressDialog();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        //这就是刚刚更改完的新的内容就会调用这个函数，还是以上面数据为例，现在是变成了1234了，它就会在调用一次这个函数
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        //这个是最后的数据处理
        String phoneNumber = phoneEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(phoneNumber))
        {
            nextButton.setEnabled(true);
        }
        else
        {
            nextButton.setEnabled(false);
        }
        
        // Latch that only moves from false to true; clearing the field does not reset it.
        if(!phoneTyped && !TextUtils.isEmpty(phoneNumber)){
            phoneTyped = true;
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dismissing a visible dialog here keeps it from staying attached to a destroyed window.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        if (sendSmsTask != null)
        {
            sendSmsTask.cancel(true);
            sendSmsTask = null;
        }
    }

    /**
     * Records a click event, then rejects an empty number or one that fails isValidUsername with
     * an error on the field. A format failure also records its own event. The trimmed number then
     * goes to sendSms.
     */
    void requestVeriCode(View view)
    {
        AccountAnalytics.getInstance().onEvent(getApplicationContext(), "droi_account_sdk_bind_phone", "click next btn");
        String phoneNumber = phoneEdit.getEditableText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber))
        {
            phoneEdit.requestFocus();
            phoneEdit.setError(getString(ResourceUtil.getStringId(getApplicationContext(),
                    "droi_account_sdk_register_username_none")));
            return;
        }
        if (!AccountUtils.isValidUsername(phoneNumber))
        {
            phoneEdit.requestFocus();
            phoneEdit.setError(getString(ResourceUtil.getStringId(getApplicationContext(),
                    "droi_account_sdk_register_username_error")));
            AccountAnalytics.getInstance().onEvent(getApplicationContext(), "droi_account_sdk_bind_phone", "phoneNumber format error");
            return;
        }
        this.sendSms(phoneNumber);
    }

    /**
     * Checks the network before the empty and format checks, so with no network a toast is shown
     * even for an empty number.
     */
    private void sendSms(String phoneNumber)
    {
        if (!AccountUtils.isNetworkAvailable(this.getApplicationContext()))
        {
            SingleToast.show(
                    getApplicationContext(),
                    ResourceUtil.getStringId(getApplicationContext(),
                            "droi_account_sdk_network_error"));
            return;
        }
        if (TextUtils.isEmpty(phoneNumber))
        {
            phoneEdit.requestFocus();
            phoneEdit.setError(getString(ResourceUtil.getStringId(getApplicationContext(),
                    "droi_account_sdk_register_username_none")));
            return;
        }

        if (!AccountUtils.isValidUsername(phoneNumber))
        {
            phoneEdit.requestFocus();
            phoneEdit.setError(getString(ResourceUtil.getStringId(getApplicationContext(),
                    "droi_account_sdk_register_username_error")));
            return;
        }
        
        AccountAnalytics.getInstance().onEvent(getApplicationContext(), "droi_account_sdk_bind_phone", "send verification sms");
        String appId = DroiAccountSDKCoreHelper.getAppId();
        String packageName = getPackageName();

        // Passes openId together with the element at index 1 of the stored token array. The phone
        // number also goes to the response handler.
        this.sendSmsTask =new GetRandCodeTask(phoneNumber, "bindmobile", appId, packageName, openId, AccountUtils.getStoredOpenIdToken(this)[1],new BindPhoneSmsResponseHandler(this, phoneNumber)).execute();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only RESULT_OK for request 10003 is handled. An empty "bind_phone_result" reports
        // failure. Otherwise the account is saved with the returned password and success is
        // reported with the result text. The activity finishes in both cases.
        if(requestCode == 10003){
            switch (resultCode)
            {
            case RESULT_OK:
                String bindResult = data.getStringExtra("bind_phone_result");
                if(TextUtils.isEmpty(bindResult)){
                    authorizeResponse.notifyResult(false, "Error bind phone.");
                }else{
                    AccountUtils.saveAccount(this, bindResult, data.getStringExtra("password"));
                    authorizeResponse.notifyResult(true, bindResult);
                }
                finish();
                break;
            }
        }
    }
    private void initProgressDialog()
    {
        // Spinner with no progress value; the back key dismisses it, but a touch outside it does
        // not.
        progressDialog = new ProgressDialog(BindPhoneActivity.this);
        progressDialog.setMessage(getString(ResourceUtil.getStringId(getApplicationContext(),
                "droi_account_sdk_on_process")));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
    }
}
