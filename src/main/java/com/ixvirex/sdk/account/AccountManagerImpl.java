/*
 * Runs the SDK's account flows for one app process: sign-in through AuthActivity, password login,
 * phone binding for anonymous accounts, password reset, and network queries for account info,
 * balance, trade records, edits, binding and existence checks. Each interactive flow builds a
 * fresh AuthInfo and a DroiAuthorizeResponse that wraps a flow-specific stub, stores the activity,
 * and then starts a screen that carries both in its Intent. The query methods validate input and
 * connectivity first, reporting 480005 or 480003 to the callback at once, and otherwise run a task
 * on the shared executor. A bound account service reports back through
 * ServiceAuthenticatorConnection, authorizeStub and handleAuthorizeResult.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixvirex.account.IClientAuthorize;
import com.ixvirex.account.IServiceAuthorizeCallbackManager;
import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.account.data.TradeQueryCondition;
import com.ixvirex.sdk.account.data.UserInfoBean;
import com.ixvirex.sdk.account.request.CanBindTask;
import com.ixvirex.sdk.account.request.CheckExistsTask;
import com.ixvirex.sdk.account.request.LoginTask;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.account.util.AccountUtils;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.account.util.SingleToast;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

class AccountManagerImpl {
    Context context;
    private String scope = null;
    /**
     * Process-wide singleton filled once by create, so the Context passed to the first call is the
     * one every later caller shares.
     */
    private static AccountManagerImpl instance;
    /**
     * Request of the interactive flow started last; appendAuthParams reads its device id, auth
     * type and state, so such a flow must have run before a service result arrives.
     */
    private AuthInfo authRequest;
    /**
     * Receives the outcome of the running flow; each interactive flow replaces it, so only the
     * latest flow's stub gets results.
     */
    private DroiAuthorizeResponse authorizeResponse;
    /**
     * Activity of the last interactive flow; handleAuthorizeResult and handleAuthorizeFailure
     * start screens from it.
     */
    Activity activity;
    String language = null;
    private String packageName = null;
    String appId = null;
    private String cachedToken = "";
    private String cachedOpenId = "";
    private String cachedUsername = "";
    private String cachedNickname = "";
    /**
     * Set only by authorize; the bind and reset flows leave it unchanged.
     */
    DroiCallback<String> pendingCallback;

    /**
     * Shared pool for the query tasks, with 2 core threads, at most 5 threads and a queue of 10.
     * Extra threads start only once the queue is full, and a keep-alive of 0 lets them end as soon
     * as they are idle. When 5 threads are busy and 10 tasks are waiting, DiscardOldestPolicy
     * drops the oldest waiting task, so its callback never runs.
     */
    private ExecutorService executor = new ThreadPoolExecutor(
            2,
            5,
            0,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(10),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized AccountManagerImpl create(Context context) {
        if (instance == null) {
            instance = new AccountManagerImpl(context);
        }
        return instance;
    }

    private AccountManagerImpl(Context context) {
        this.context = context;
        this.packageName = this.context.getPackageName();
        // Read once here; loginWithPassword and checkAccountExist read the app id again on each
        // call.
        this.appId = DroiAccountSDKCoreHelper.getAppId();
    }

    /**
     * Starts interactive sign-in. It checks permissions and the app id, records the activity and
     * callback, builds an AUTH_TOKEN request from the device id, app id and package name, wraps
     * the callback in AuthorizeResponseStub and opens AuthActivity. handleLoginResult and
     * handleAuthorizeFailure fall back to this screen by calling it again.
     */
    void authorize(Activity activity, DroiCallback<String> callback) {
        if (!checkPermissions(activity, callback)) {
            return;
        }
        this.activity = activity;
        this.pendingCallback = callback;
        String deviceId = DroiAccount.getDeviceId(activity);
        this.authRequest = new AuthInfo(deviceId,
                this.appId,
                AuthType.AUTH_TOKEN,
                null,
                this.packageName,
                this.scope,
                this.language);
        this.authorizeResponse = new DroiAuthorizeResponse(new AuthorizeResponseStub(this, callback));
        launchAuthorize(activity);
    }

    void loginWithPassword(Activity activity, String username, String password, DroiCallback<String> callback) {
        // A null activity or an empty username or password ends here with error 480003, and no
        // request is sent.
        if (activity == null || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            if (callback != null) {
                callback.result("", new DroiError(480003, "Network is not available."));
            }
            return;
        }

        if (!AccountUtils.isNetworkAvailable(this.context)) {
            if (callback != null) {
                callback.result("", new DroiError(480003, "Network is not available."));
            }
            return;
        }
        String packageName = this.context.getPackageName();
        String appId = DroiAccountSDKCoreHelper.getAppId();
        // LoginTask runs through its own execute() rather than the shared pool; its listener
        // receives the callback, the password and the activity.
        new LoginTask(username, password, appId, packageName, new AuthorizeResultListener(this, callback, password, activity))
                .execute();
    }// end loginWithPassword

    /**
     * Interprets a login response. Result 0 passes the raw JSON to the callback with an empty
     * DroiError, so the callback must be non-null. Any other outcome reopens sign-in through
     * authorize with the same callback, so the caller hears nothing until that flow ends. -10010
     * and -10052 choose the user-not-found and wrong-password toasts. Code 1 shows the anonym-bind
     * text only when the response has a non-empty username. Other codes, unparsable JSON and empty
     * text show the generic failure toast.
     */
    void handleLoginResult(Activity activity, String result, DroiCallback<String> callback) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonResult = new JSONObject(result);
                int resultCode = jsonResult.getInt("result");
                if (resultCode == 0) {
                    callback.result(result, new DroiError());
                } else {
                    AccountLog.logVerbose("Login Failed: " + result);
                    if (resultCode == -10010) {
                        SingleToast.show(this.context, ResourceUtil.getStringId(this.context, "droi_account_sdk_user_not_exist_error"));
                    } else if (resultCode == -10052) {
                        SingleToast.show(this.context, ResourceUtil.getStringId(this.context, "droi_account_sdk_passwd_error"));
                    } else if (resultCode == 1) {
                        String name = "";
                        if (jsonResult.has("username")) {
                            name = jsonResult.getString("username");
                        }
                        if (!TextUtils.isEmpty(name)) {
                            String prompt = this.context.getString(ResourceUtil.getStringId(this.context, "droi_account_sdk_anonym_bind_phone"));
                            // The anonym-bind string is a format whose placeholder takes the
                            // account name after formatAccountName.
                            SingleToast.show(this.context, String.format(prompt, new Object[]{AccountUtils.formatAccountName(name)}));
                        }
                    } else {
                        SingleToast.show(this.context, ResourceUtil.getStringId(this.context, "droi_account_sdk_login_fail_error"));
                    }
                    authorize(activity, callback);
                }
            } catch (Exception e) {
                SingleToast.show(this.context, ResourceUtil.getStringId(this.context, "droi_account_sdk_login_fail_error"));
                authorize(activity, callback);
            }
        } else {
            SingleToast.show(this.context, ResourceUtil.getStringId(this.context, "droi_account_sdk_login_fail_error"));
            authorize(activity, callback);
        }
    } // end handleLoginResult

    void getAccountInfo(String openid, String token, DroiCallback<String> callback) {
        if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(token)) {
            if (callback != null) {
                DroiError error = new DroiError();
                error.setCode(480005);
                error.setAppendedMessage("openid or token in getAccountInfo is illegal!");
                callback.result("", error);
            }
            return;
        }
        if (!AccountUtils.isNetworkAvailable(this.context)) {
            if (callback != null) {
                callback.result("", new DroiError(480003, "Network is not available."));
            }
            return;
        }
        // Queued on the shared pool, so the request can be dropped when that pool's queue
        // overflows.
        UserInfoQueryTask task = new UserInfoQueryTask(this, openid, token, callback);
        this.executor.execute(task);
    } // end getAccountInfo(String openid, String token, DroiCallback<String> callback)

    void checkAccountExist(String userName, DroiCallback<String> callback) {
        // getAccountType gives -1 for a name it cannot classify; such a name gets 480005 with no
        // network call.
        int type = AccountUtils.getAccountType(userName);
        if(type==-1){
            if(callback!=null) {
                DroiError error = new DroiError();
                error.setCode(480005);
                error.setAppendedMessage("Unsupported username format: "+userName);
                callback.result("",error);
            }
            return;
        }
        if (!AccountUtils.isNetworkAvailable(this.context)) {
            if (callback != null) {
                callback.result("", new DroiError(480003, "Network is not available."));
            }
            return;
        }
        String appId = DroiAccountSDKCoreHelper.getAppId();
        String packageName = this.context.getPackageName();
        // The existence check runs on the shared pool through executeOnExecutor.
        new CheckExistsTask(userName, appId, packageName, new PlainResultListener(this, callback)).executeOnExecutor(this.executor);
    } // end checkAccountExist

    /**
     * Binder handed to the account service as the reply channel for requestAuthorize in
     * ServiceAuthenticatorConnection.
     */
    final IClientAuthorize.Stub authorizeStub = new ClientAuthorizeStub(this);

    /*service authorize implementation*/
    boolean serviceBound = false;
    /**
     * Set together with serviceBound when the service connects, and cleared on disconnect.
     */
    IServiceAuthorizeCallbackManager authorizeCallbackManager = null;

    ServiceConnection serviceConnection = new ServiceAuthenticatorConnection(this);

    /**
     * Handles a Bundle from the account service. An "extra_intent" entry takes priority: it is
     * wrapped for AuthActivity, given the current response and started for result with request
     * code 100, and any "auth_result" in the same Bundle is ignored. Otherwise an "auth_result"
     * string goes to the response as a success. A null Bundle, or one with neither key, does
     * nothing.
     */
    void handleAuthorizeResult(Bundle result) {
        if (result == null) {
            return;
        }

        if (result.containsKey("extra_intent")) {
            Intent intent = buildAuthIntent(result.getParcelable("extra_intent"));
            this.authorizeResponse.attachToIntent(intent);
            this.activity.startActivityForResult(intent, 100);
            return;
        }

        if (result.containsKey("auth_result")) {
            String jsonResult = result.getString("auth_result");
            this.authorizeResponse.notifyResult(true, jsonResult);
        }

    }// end handleAuthorizeResult

    /** The account service could not authorize: the login screen takes over. */
    void handleAuthorizeFailure(DroiCallback<String> callback) {
        // Reuses the activity stored by the last interactive flow.
        authorize(this.activity, callback);
    }

    /**
     * Always returns an AuthActivity Intent; when the service supplies an Intent, it travels
     * inside as "authorize_intent" with the parameters appended.
     */
    private Intent buildAuthIntent(Intent intent) {
        Intent result = new Intent(this.context, AuthActivity.class);
        if (intent != null) {
            intent = appendAuthParams(intent);
            result.putExtra("authorize_intent", intent);
        }
        return result;
    } // end buildAuthIntent

    /**
     * Adds request parameters to the "url" extra. No extras or an empty url returns the Intent
     * unchanged. Parameters are appended in the order device_id, response_type, state,
     * package_name, language, and each is skipped when empty except package_name. For example,
     * with a null state a url gains four parameters. The edited Bundle is put back because
     * getExtras returns a copy.
     */
    private Intent appendAuthParams(Intent intent) {
        if (intent == null) {
            return intent;
        }
        Bundle bd = intent.getExtras();
        if (bd == null) {
            return intent;
        }
        String url = bd.getString("url");
        if (TextUtils.isEmpty(url)) {
            return intent;
        }

        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();

        String deviceId = this.authRequest.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            builder.appendQueryParameter("device_id", deviceId);
        }
        String authType = this.authRequest.getAuthTypeValue();
        if (!TextUtils.isEmpty(authType)) {
            builder.appendQueryParameter("response_type", authType);
        }
        String state = this.authRequest.getState();
        if (!TextUtils.isEmpty(state)) {
            builder.appendQueryParameter("state", state);
        }
        builder.appendQueryParameter("package_name", this.context.getPackageName());
        // The language comes from the device's current configuration, not from the language field.
        Locale locale = this.context.getResources().getConfiguration().locale;
        String language = locale != null ? locale.getLanguage() : null;
        if (language != null && !language.isEmpty()) {
            builder.appendQueryParameter("language", language);
        }
        url = builder.toString();
        bd.putString("url", url);

        intent.putExtras(bd);

        return intent;
    }

    /**
     * The request and the response reach AuthActivity only through this Intent.
     */
    private void launchAuthorize(Activity activity) {
        Intent intent = new Intent(activity, AuthActivity.class);
        this.authRequest.writeToIntent(intent);
        this.authorizeResponse.attachToIntent(intent);
        activity.startActivity(intent);

    }

    /**
     * Either throws RuntimeException or returns true. A missing INTERNET permission or an empty
     * app id stops the caller with an exception, not a callback error, and the callback argument
     * is not used.
     */
    private boolean checkPermissions(Context context, DroiCallback<String> callback) {
        String permission = "android.permission.INTERNET";
        if (!AccountUtils.hasPermission(context, permission)) {
            AccountLog.logError("No internet permission error, please fix AndroidManifest");
            throw new RuntimeException("No internet permission error, please fix AndroidManifest!");
        }

        String appId = DroiAccountSDKCoreHelper.getAppId();
        if (TextUtils.isEmpty(appId)) {
            AccountLog.logError("Invalid appid error!");
            throw new RuntimeException("Invalid appId error, please fix AndroidManifest!");
        }
        return true;
    }// end checkPermissions

    /**
     * 将账号登录信息存储到SDK本地
     */
    void handleAuthorizeSuccess(String dataJson) {
        if (TextUtils.isEmpty(dataJson) || this.context == null) {
            return;
        }
        try {
            String openId;
            String token;
            String username;
            JSONObject jsonData = new JSONObject(dataJson);
            int result = jsonData.getInt("result");
            // Only result 0 saves anything. The username falls back in order: userinfo.username,
            // then userinfo.anonym, then top-level anonym, then "". For example, userinfo with
            // username "" and anonym "a1" stores "a1". A missing openid, token, userinfo or
            // userinfo.username throws JSONException, which is logged, and nothing is saved.
            if (result == 0) {
                openId = jsonData.getString("openid");
                token = jsonData.getString("token");
                JSONObject userInfo = jsonData.getJSONObject("userinfo");
                username = userInfo.getString("username");
                if (TextUtils.isEmpty(username)) {
                    if (userInfo.has("anonym")) {
                        username = userInfo.getString("anonym");
                    } else {
                        username = "";
                    }
                }

                if (TextUtils.isEmpty(username)) {
                    if (jsonData.has("anonym")) {
                        username = jsonData.getString("anonym");
                    } else {
                        username = "";
                    }
                }
                AccountUtils.saveLoginInfo(this.context, openId, token, username);
            }
        } catch (JSONException e) {
            AccountLog.logError("Save internal logininfo failed: illegal login result!");
        }
    }// end handleAuthorizeSuccess

    /**
     * Only sets the "logout" flag in the SDK preferences; commit writes it synchronously before
     * returning.
     */
    public void logout(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("com.ixvirex.sdk.account_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("logout", true);
        edit.commit();
    }//end logout

    void queryFunds(String openId, DroiCallback<String> callback) {
        if (TextUtils.isEmpty(openId)) {
            if (callback != null) {
                DroiError error = new DroiError();
                error.setCode(480005);
                error.setAppendedMessage("Input error: openId is null or empty.");
                callback.result("", error);
            }
            return;
        }
        if (!AccountUtils.isNetworkAvailable(this.context)) {
            if (callback != null) {
                callback.result("", new DroiError(480003, "Network is not available."));
            }
            return;
        }
        // The balance task runs on the shared pool.
        this.executor.execute(new BalanceQueryTask(this, openId, callback));
    }//end queryFunds

    public void queryTradeRecords(String openid, TradeQueryCondition queryCondition, DroiCallback<String> callback) {
        if (TextUtils.isEmpty(openid) || queryCondition == null) {
            if (callback != null) {
                DroiError error = new DroiError(480005, "Input error in queryTradeRecords.");
                callback.result("", error);
            }
            return;
        }
        if (!AccountUtils.isNetworkAvailable(this.context)) {
            if (callback != null) {
                callback.result("", new DroiError(480003, "Network is not available."));
            }
            return;
        }
        // openid is only validated here; the task receives just the condition and the callback.
        this.executor.execute(new TradeQueryTask(this, queryCondition, callback));
    }

    public void updateAccountInfo(UserInfoBean userInfoBean, DroiCallback<String> callback) {
        // Both the bean and its map must be non-null; an empty map still passes.
        if (userInfoBean == null || userInfoBean.getUserInfoMap() == null) {
            if (callback != null) {
                DroiError error = new DroiError();
                error.setCode(480005);
                error.setAppendedMessage("Input error: miss latest account info!");
                callback.result("", error);
            }
            return;
        }
        if (!AccountUtils.isNetworkAvailable(this.context)) {
            if (callback != null) {
                callback.result("", new DroiError(480003, "Network is not available."));
            }
            return;
        }
        this.executor.execute(new UserInfoEditTask(this, userInfoBean, callback));
    }// end updateAccountInfo

    /**
     * username is not checked here; only connectivity is tested before CanBindTask runs on the
     * shared pool.
     */
    public void isAccountBindable(String username, DroiCallback<String> callback) {
        if (!AccountUtils.isNetworkAvailable(this.context)) {
            if (callback != null) {
                callback.result("", new DroiError(480003, "Network is not available."));
            }
            return;
        }
        new CanBindTask(this.context, username, new PlainResultListener(this, callback)).executeOnExecutor(this.executor);
    }//end isAccountBindable

    /**
     * Same preconditions as authorize, but pendingCallback is not set.
     */
    void bindMobileForAnonymAccount(Activity activity, DroiCallback<String> callback) {
        if (!checkPermissions(activity, callback)) {
            return;
        }
        this.activity = activity;
        String deviceId = DroiAccount.getDeviceId(activity);
        this.authRequest = new AuthInfo(deviceId,
                this.appId,
                AuthType.AUTH_TOKEN,
                null,
                this.packageName,
                this.scope,
                this.language);
        // Setup is the same as in authorize, but the result goes to BindPhoneResponseStub and
        // BindPhoneActivity is launched.
        this.authorizeResponse = new DroiAuthorizeResponse(new BindPhoneResponseStub(this, callback));
        launchBindPhone(activity);
    }//end bindMobileForAnonymAccount

    private void launchBindPhone(Activity activity) {
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        this.authRequest.writeToIntent(intent);
        // BindPhoneActivity asks for the code on behalf of the logged-in (anonymous) account.
        String[] account = AccountUtils.getStoredOpenIdToken(activity);
        // When no openid and token are stored, the "openid" extra is null.
        intent.putExtra("openid", account == null ? null : account[0]);
        this.authorizeResponse.attachToIntent(intent);
        activity.startActivity(intent);

    }//end launchBindPhone

    //start forget password by user
    void resetPasswordByUser(Activity activity, String accountName, DroiCallback<String> callback) {
        if (!checkPermissions(activity, callback)) {
            return;
        }
        this.activity = activity;
        String deviceId = DroiAccount.getDeviceId(activity);
        this.authRequest = new AuthInfo(deviceId,
                this.appId,
                AuthType.AUTH_TOKEN,
                null,
                this.packageName,
                this.scope,
                this.language);
        // Setup is the same as in authorize, with results routed to ResetPasswordResponseStub.
        this.authorizeResponse = new DroiAuthorizeResponse(new ResetPasswordResponseStub(this, callback));
        launchForgetPassword(activity,accountName);
    }//end resetPasswordByUser

    private void launchForgetPassword(Activity activity,String accountName) {
        Intent intent = new Intent(activity, ForgetPasswordByUser.class);
        this.authRequest.writeToIntent(intent);
        this.authorizeResponse.attachToIntent(intent);
        intent.putExtra("accountName",accountName);
        activity.startActivity(intent);
    }//end launchForgetPassword by user
}
