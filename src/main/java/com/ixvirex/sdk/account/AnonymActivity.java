/*
 * Screen that asks the server for a generated anonymous account as soon as it opens, then puts
 * that account into the username and password fields. onCreate builds the progress dialog and the
 * views and records an analytics event, then calls register. register checks the network, shows
 * the dialog and starts an AnonymousLoginTask that is handed a callback object wrapping this
 * activity. onRegisterResult parses a response string and fills the fields or shows an error. The
 * text watcher keeps the login button enabled only while both fields hold text, onResume applies
 * the same rule again, and onDestroy dismisses the dialog and cancels the task.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.ixvirex.sdk.account.request.AnonymousLoginTask;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.AccountUtils;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.account.util.SingleToast;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AnonymActivity extends Activity implements TextWatcher
{
    private AutoCompleteTextView usernameEdit;
    AutoCompleteTextView passwordEdit;
    private View loginButton;
    /**
     * Holds the running request so a repeat call to register can cancel it and onDestroy can stop
     * it.
     */
    private AsyncTask<Void, Void, String> registerTask;

    
    ProgressDialog progressDialog = null;
    /**
     * Last raw response given to onRegisterResult, stored even when it is empty, malformed or
     * reports an error.
     */
    String registerResult;
    
    /**
     * Latch flags: reset in onCreate, then set to true the first time the matching field becomes
     * non-empty.
     */
    private boolean usernameTyped = false;
    private boolean passwordTyped = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        AccountUtils.setupWindow(this);
        
        // Only in portrait: the keyboard starts hidden and the window resizes when it appears, so
        // the form is not covered.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Order matters: register shows the dialog, and the result handler writes into the edit
        // fields, so both must exist before register runs.
        this.initProgressDialog();
        this.initViews();
        
        AccountAnalytics.getInstance().initToken(getApplicationContext());
        usernameTyped = false;
        passwordTyped = false;
        
        AccountAnalytics.getInstance().onEvent(getApplicationContext(), "droi_account_sdk_anonym_register", "enter anonyn register page");
        
        // The request starts on every creation, and onSaveInstanceState stores nothing, so a
        // recreated activity, for example after rotation, requests a new account.
        register();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        


    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Same rule as afterTextChanged: for example, username "abc" with an empty password leaves
        // the button disabled.
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)){
            loginButton.setEnabled(false);
        }else{
            loginButton.setEnabled(true);
        }
    }
    
    private void initViews()
    {
        // Layout and view ids are looked up by name through ResourceUtil, so these strings must
        // match the resource names exactly.
        setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "layout_droi_account_sdk_anonym_login"));

        usernameEdit = (AutoCompleteTextView) findViewById(ResourceUtil.getViewId(getApplicationContext(),
                "droi_account_sdk_anonym_username_edit"));


        // Both fields share this activity as their watcher, so a change in either one re-checks
        // the button against both values.
        usernameEdit.addTextChangedListener(this);
        
        passwordEdit = (AutoCompleteTextView) findViewById(ResourceUtil.getViewId(getApplicationContext(),
                "droi_account_sdk_anonym_password_edit"));
        passwordEdit.addTextChangedListener(this);
        
        passwordEdit.setOnKeyListener(new AnonymEnterKeyListener(this));

        loginButton = findViewById(ResourceUtil.getViewId(getApplicationContext(), "droi_account_sdk_anonym_login_btn"));
        loginButton.setOnClickListener(new AnonymLoginClickListener(this));
        
        
        TextView tipText = (TextView) findViewById(ResourceUtil.getViewId(getApplicationContext(), "droi_account_sdk_anonym_tip"));
        String tip = getString(ResourceUtil.getStringId(getApplicationContext(), "droi_account_sdk_anonym_login_tip"));
        // The tip resource is parsed as HTML, so tags inside it are shown as formatting.
        tipText.setText(Html.fromHtml(tip));
    }
    
    private void register(){
        
        // With no network it shows a toast and returns before the dialog is shown and before any
        // task is created.
        if (!AccountUtils.isNetworkAvailable(this)){
            SingleToast.show(getApplicationContext(), ResourceUtil.getStringId(getApplicationContext(), "droi_account_sdk_network_error"));
            return;
        }
        
        this.showProgress();
        
        String appId = DroiAccountSDKCoreHelper.getAppId();
        String packageName = getPackageName();
        
        // A request still in flight is cancelled before the new task is started.
        if(registerTask != null && !registerTask.isCancelled()){
            registerTask.cancel(true);
        }
        
        this.registerTask = new AnonymousLoginTask(appId, packageName, new AnonymActivityCallback(this)).execute();
    }
    
    /**
     * Reads a JSON reply whose integer "result" of 0 means success, with the account in "anonym"
     * and "passwd". A non-zero code logs a warning, shows a toast and returns. A null or empty
     * string, or a JSONException (malformed text or a missing key), falls through to the shared
     * failure path below. If "passwd" alone is missing, the username has already been filled
     * before the exception.
     */
    final void onRegisterResult(String result)
    {
        registerResult = result;
        if(!TextUtils.isEmpty(result)){
            try
            {
                JSONObject jsonObject = new JSONObject(result);
                int resultCode = jsonObject.getInt("result");
                if(resultCode == 0){
                    AccountAnalytics.getInstance().onEvent(getApplicationContext(), "droi_account_sdk_anonym_register", "register result 0");
                    usernameEdit.setText(jsonObject.getString("anonym"));
                    // Puts the cursor after the last character; for a 10-character name the
                    // selection is 10.
                    usernameEdit.setSelection(usernameEdit.getText().toString().length());
                    passwordEdit.setText(jsonObject.getString("passwd"));
                }else{
                    AccountLog.logWarning("RegisterFailed: " + result);
                    SingleToast.show(getApplicationContext(), ResourceUtil.getStringId(getApplicationContext(), "droi_account_sdk_anonym_get_error"));
                }
                // Both success and a non-zero code return here, so the code below runs only for
                // empty input or a JSONException.
                return;
            }
            catch (JSONException e)
            {
                //NOTHING to do here.
            }
        }
        AccountLog.logWarning("AnonymRegisterFailed: " + result);
        AccountAnalytics.getInstance().onEvent(getApplicationContext(), "droi_account_sdk_anonym_register", "register result get anonym account error");
        SingleToast.show(getApplicationContext(), ResourceUtil.getStringId(getApplicationContext(), "droi_account_sdk_anonym_get_error"));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initProgressDialog()
    {
        // Spinner with no progress value; the back key dismisses it, but a touch outside it does
        // not.
        progressDialog = new ProgressDialog(AnonymActivity.this);
        progressDialog.setMessage(getString(ResourceUtil.getStringId(getApplicationContext(),
                "droi_account_sdk_on_process")));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
    }

    public void showProgress()
    {
        // Posted with runOnUiThread, so the dialog is handled on the main thread whichever thread
        // calls this.
        runOnUiThread(new AnonymShowDialogTask(this));
    }
    
    public void hideProgress()
    {
        runOnUiThread(new AnonymDismissDialogTask(this));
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
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        
        if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)){
            loginButton.setEnabled(false);
        }else{
            loginButton.setEnabled(true);
        }
        
        // The flags only move from false to true; clearing a field later does not reset them.
        if(!usernameTyped && !TextUtils.isEmpty(username)){
            usernameTyped = true;
        }
        if(!passwordTyped && !TextUtils.isEmpty(password)){
            passwordTyped = true;
        }
    }

    public void onBack(View view)
    {
        onBackPressed();
    }
    
    @Override
    public void onBackPressed()
    {
        // The analytics event is recorded after the default back handling has run.
        super.onBackPressed();
        AccountAnalytics.getInstance().onEvent(getApplicationContext(), "droi_account_sdk_anonym_register", "click back btn");
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // Dismissing a visible dialog here keeps it from staying attached to a destroyed window.
        // registerTask is null when register returned early, for example with no network.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        if(registerTask != null){
            registerTask.cancel(true);
        }
    }
}
