/*
 * Login screen that also acts as the entry point for an authorization request carried in the
 * launching intent. onCreate reads a DroiAuthorizeResponse and AuthInfo from the intent and
 * finishes at once if no response can be read. If the intent carries an "authorize_intent" that
 * resolves to another app's activity, it forwards to that activity and returns before building any
 * views. Otherwise it shows username and password fields prefilled from stored credentials. login
 * validates the input and starts a LoginTask whose result goes to a LoginResponseHandler.
 * onActivityResult turns results for request codes 1001, 10002 and 10004 into notifications on the
 * response, or into a new login.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.account.request.LoginTask;
import com.ixvirex.sdk.account.util.AccountUtils;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.account.util.SingleToast;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class AuthActivity extends Activity implements TextWatcher
{
    private View forgetView;
    private View loginButton;
    private View anonymButton;
    private TextView registerView;
    
    /**
     * Package-private fields that stay null on the forwarding path, because initViews never runs
     * there.
     */
    AutoCompleteTextView usernameEdit;
    AutoCompleteTextView passwordEdit;
    
    ProgressDialog progressDialog = null;
    private LoginTask loginTask;

    /**
     * Built from the authorize response. It is the callback for logins started from a 10004 result
     * and receives the 10002 registration result. It stays null when the intent was missing.
     */
    AuthResultHandler authFlow;
    private DroiAuthorizeResponse authorizeResponse;
    private AuthInfo authParams;
    
    private boolean usernameTyped = false;
    private boolean passwordTyped = false;
    /**
     * Static, so every instance in the process shares it. It is set from the trimmed password
     * before each login and from the password returned with 10002 and 10004 results.
     */
    static String lastPassword;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        AccountUtils.setupWindow(this);
        
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        this.initProgressDialog();
        
        Intent intent = getIntent();
        if (intent != null)
        {
            // When no response object can be read from the intent, the activity finishes before
            // any view is set up.
            authorizeResponse = DroiAuthorizeResponse.fromIntent(intent);
            if(authorizeResponse == null){
                finish();
                return;
            }
            authFlow = new AuthResultHandler(this, authorizeResponse);
            authParams = AuthInfo.fromIntent(intent);
            
            // Optional nested intent. If it resolves to an activity in another package, login is
            // handed to that activity and this screen shows no form.
            Intent authIntent = intent.<Intent> getParcelableExtra("authorize_intent");
            if (authIntent != null && isExternalActivity(authIntent))
            {
                // Clears the read and write URI grant flags before launching, so URI permissions
                // this app holds are not passed on to the other package.
                authIntent.setFlags(authIntent.getFlags()
                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                // The outcome comes back to onActivityResult under request code 1001.
                startActivityForResult(authIntent, 1001);
                return;
            }
        }
        this.initViews();
        
        AccountAnalytics.getInstance().initToken(getApplicationContext());
        usernameTyped = false;
        passwordTyped = false;
        
        AccountAnalytics.getInstance().onEvent(getApplicationContext(), "droi_account_sdk_login", "enter login page");
    }
    
    /**
     * True only when the intent resolves to an activity whose package differs from this app's. An
     * intent that resolves to nothing, or to this app, gives false and the normal form is shown.
     */
    private boolean isExternalActivity(Intent target)
    {
        ComponentName component = target.resolveActivity(getPackageManager());
        return component != null && !getPackageName().equals(component.getPackageName());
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
        // The account app's own page was opened in onCreate instead of this screen's views.
        if (usernameEdit == null) {
            return;
        }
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
        // Layout and view ids are resolved by name through ResourceUtil, so these strings must
        // match the resource names.
        setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "layout_droi_account_sdk_login"));

        usernameEdit = (AutoCompleteTextView) findViewById(ResourceUtil.getViewId(getApplicationContext(),
                "droi_account_sdk_username_edit"));


        usernameEdit.addTextChangedListener(this);
        
        passwordEdit = (AutoCompleteTextView) findViewById(ResourceUtil.getViewId(getApplicationContext(),
                "droi_account_sdk_password_edit"));
        // Both fields share this activity as watcher, so editing either one re-checks the button
        // against both values.
        passwordEdit.addTextChangedListener(this);
        
        passwordEdit.setOnKeyListener(new AuthEnterKeyListener(this));

        CheckBox passwordVisibility = (CheckBox) findViewById(ResourceUtil.getViewId(getApplicationContext(),
                "droi_account_sdk_login_passwd_switch"));;
        passwordVisibility.setOnCheckedChangeListener(new AuthPasswordVisibilityListener(this));
        
        registerView = (TextView) findViewById(ResourceUtil.getViewId(getApplicationContext(), "droi_account_sdk_register"));
        // setFlags replaces the paint's whole flag set with the underline flag alone; it does not
        // add to the existing flags.
        registerView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerView.setOnClickListener(new AuthRegisterClickListener(this));
        
        forgetView = findViewById(ResourceUtil.getViewId(getApplicationContext(), "droi_account_sdk_forget_password"));
        forgetView.setOnClickListener(new AuthForgetPasswordClickListener(this));

        loginButton = findViewById(ResourceUtil.getViewId(getApplicationContext(), "droi_account_sdk_login_btn"));
        loginButton.setOnClickListener(new AuthSubmitClickListener(this));
        
        anonymButton = findViewById(ResourceUtil.getViewId(getApplicationContext(), "droi_account_sdk_login_anonym_btn"));
        anonymButton.setOnClickListener(new AuthAnonymRegisterClickListener(this));
        
        // Saved account: index 2 holds the username, index 3 the password
        String[] accountInfo = AccountUtils.getStoredOpenIdToken(this);
        // The stored account is used only when both its username and password are non-empty.
        // Otherwise it falls back to the saved credentials map, which is also used only when both
        // values are present. For example, a stored record with a username but an empty password
        // is skipped.
        if(accountInfo != null && !TextUtils.isEmpty(accountInfo[2]) && !TextUtils.isEmpty(accountInfo[3])){
            usernameEdit.setText(accountInfo[2]);
            passwordEdit.setText(accountInfo[3]);
        }else{
            HashMap<String,String> map = AccountUtils.getSavedCredentials();
            if(map != null){
                String username = map.get("username");
                String password = map.get("password");
                if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)){
                    usernameEdit.setText(username);
                    passwordEdit.setText(password);
                }
            }
        }
        
        usernameEdit.setOnFocusChangeListener(new AuthUsernameFocusListener(this));
        passwordEdit.setOnFocusChangeListener(new AuthPasswordFocusListener(this));
        
        // In portrait, a form prefilled with both values starts with neither field focused; if
        // either value is empty, the username field takes focus.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            if(!TextUtils.isEmpty(usernameEdit.getText().toString()) && !TextUtils.isEmpty(passwordEdit.getText().toString())){
                usernameEdit.clearFocus();
                passwordEdit.clearFocus();
            }else{
                usernameEdit.requestFocus();
            }
        }
    }
    
    public void onClose(View view)
    {
        onBackPressed();
    }
    
    @Override
    public void onBackPressed()
    {
        AccountAnalytics.getInstance().onEvent(getApplicationContext(), "droi_account_sdk_login", "click back btn");
        // With an authorize response, the caller is told about the cancel and finish is called;
        // the default back handling then still runs.
        if(this.authorizeResponse != null){
            this.authorizeResponse.notifyCancel();
            finish();
        }
        super.onBackPressed();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Outcome of the forwarded activity. On RESULT_OK, the "auth_result" JSON counts as
        // success only when its integer "result" is 0. A parse failure leaves ok false but still
        // passes the raw text on. With no data or no extras the text is "no response data error",
        // and an empty auth_result is replaced by a fixed message.
        if(requestCode == 1001){
            switch (resultCode)
            {
                case RESULT_OK:
                    if (authorizeResponse != null)
                    {
                        Bundle extras = data != null ? data.getExtras() : null;
                        String result = "no response data error";
                        boolean ok = false;
                        if(extras != null){
                            result = extras.getString("auth_result");
                            if(!TextUtils.isEmpty(result)){
                                try
                                {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if(jsonObject.getInt("result") == 0)
                                    {
                                        ok = true;
                                    }
                                }
                                catch (Exception e)
                                {

                                }
                            }else{
                                result = "response data is null or empty";
                            }
                        }
                        authorizeResponse.notifyResult(ok,result);
                    }
                    // RESULT_OK finishes even with no response object. RESULT_CANCELED finishes
                    // only when there is a response to notify, and any other result code is
                    // ignored.
                    this.finish();
                    break;
                case RESULT_CANCELED:
                    if(authorizeResponse != null){
                        authorizeResponse.notifyCancel();
                        this.finish();
                    }
                    break;
            }
        }else if(requestCode == 10002){
            if(resultCode == RESULT_OK){
                if(data != null){
                    String result = data.getStringExtra("register_result");
                    lastPassword = data.getStringExtra("password");
                    authFlow.handleResult(result, new DroiError());
                }
            }
        }else if(requestCode == 10004){
            if(resultCode == RESULT_OK){
                if(data != null){
                    String result = data.getStringExtra("username");
                    lastPassword = data.getStringExtra("password");
                    usernameEdit.setText(result);
                    passwordEdit.setText(lastPassword);
                    this.login(authFlow);
                }
            }
        }
    }

    private void initProgressDialog()
    {
        // Spinner with no progress value; the back key dismisses it, but a touch outside it does
        // not.
        progressDialog = new ProgressDialog(AuthActivity.this);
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
        runOnUiThread(new AuthShowDialogTask(this));
    }
    
    public void hideProgress()
    {
        runOnUiThread(new AuthDismissDialogTask(this));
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
        
        // The button is enabled only when both fields are non-empty; for example, a username with
        // an empty password keeps it disabled.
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
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // Each step is null-checked: loginTask stays null until login runs, and authFlow is null
        // when the launching intent was missing.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        if (loginTask != null)
        {
            loginTask.cancel(true);
        }
        if(authFlow != null){
            authFlow.cancelRequest();
        }
    }
    
    /**
     * Checks run in this order: empty username, empty password, network, then
     * AccountUtils.getAccountType, which must return 1, 2 or 3. The first failure marks the field
     * or shows a toast, then returns without showing the dialog. On success it cancels any running
     * task, stores the password in lastPassword and starts a LoginTask whose handler wraps the
     * given callback.
     */
    public void login(DroiCallback<String> callback){
        
        // Both values are trimmed first, so a field holding only spaces counts as empty; for
        // example "  " becomes "".
        String username = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        
        String appId = DroiAccountSDKCoreHelper.getAppId();
        String packageName = getPackageName();
        
        if(TextUtils.isEmpty(username)){
            usernameEdit.requestFocus();
            usernameEdit.setError(getString(ResourceUtil.getStringId(getApplicationContext(), "droi_account_sdk_username_none")));
            return;
        }
        
        if(TextUtils.isEmpty(password)){
            passwordEdit.requestFocus();
            passwordEdit.setError(getString(ResourceUtil.getStringId(getApplicationContext(), "droi_account_sdk_password_none")));
            return;
        }
        
        if (!AccountUtils.isNetworkAvailable(this)){
            SingleToast.show(getApplicationContext(), ResourceUtil.getStringId(getApplicationContext(), "droi_account_sdk_network_error"));
            return;
        }
        
        // The click event is recorded only after the empty and network checks pass, so attempts
        // that fail those checks are not counted.
        AccountAnalytics.getInstance().onEvent(getApplicationContext(), "droi_account_sdk_login", "click login btn");
        
        int type = AccountUtils.getAccountType(username);
        if(type != 1
                && type != 2
                && type != 3){
            usernameEdit.requestFocus();
            usernameEdit.setError(getString(ResourceUtil.getStringId(getApplicationContext(), "droi_account_sdk_username_error")));
            AccountAnalytics.getInstance().onEvent(getApplicationContext(), "droi_account_sdk_login", "login result username format error");
            return;
        }
        
        this.showProgress();
        
        // A login still in flight is cancelled before the new task is created.
        if(this.loginTask != null && !this.loginTask.isCancelled()){
            this.loginTask.cancel(true);
        }
        
        lastPassword = password;
        loginTask = new LoginTask(username, password, appId, packageName, new LoginResponseHandler(this, callback));
        loginTask.execute();
    }
}
