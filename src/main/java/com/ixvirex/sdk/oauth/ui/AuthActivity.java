/*
 * Runs an authorization flow and reports its outcome through a response object read from the
 * starting Intent. If that Intent carries a nested authorize intent, it is launched for a result
 * and its reply is forwarded; otherwise a WebView page is built and loaded. The page client,
 * progress client, JavaScript bridge, timeout task and reload listener all reach back into this
 * activity's package-visible fields (webView, handler, progressBar, messages, showingError,
 * authorizeResponse). Through those fields they switch between the web view and an error panel and
 * deliver login results.
 */
package com.ixvirex.sdk.oauth.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvirex.sdk.oauth.AuthUrlBuilder;
import com.ixvirex.sdk.oauth.DroiAuthorizeResponse;
import com.ixvirex.sdk.account.util.AccountLog;
import com.ixvirex.sdk.oauth.utils.OauthUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class AuthActivity extends Activity {

    /**
     * Indexed the same as chineseStrings: 0 error heading, 1 hint, 2 reload label, 3 no-network
     * toast text.
     */
    public final String[] englishStrings = {
            "web page not accessible",
            "please check network and retry",
            "reload",
            "Network is not available",
    };

    public final String[] chineseStrings = {
            "网页不可访问",
            "请检查网络并重试",
            "重新加载",
            "网络不可用"
    };

    /**
     * Chosen once in onCreate, before buildLayout reads indices 0 to 2. Chinese stays when the
     * locale is null, its language is empty, or the language starts with "zh"; for example "en"
     * switches to English.
     */
    public String[] messages = chineseStrings;

    /**
     * 20 seconds. onPageStarted posts timeoutTask with this delay and onPageFinished removes it,
     * so a page that has not finished by then switches to the error panel.
     */
    long loadTimeoutMillis = 20 * 1000;

    SafeWebView webView;
    /**
     * Created while the activity is constructed on the main thread, so timeoutTask runs there and
     * may touch views.
     */
    Handler handler = new Handler();
    /**
     * Completed from several places: onActivityResult in the delegated path, LoginResultTask for
     * page results, and onBackPressed on cancel.
     */
    DroiAuthorizeResponse authorizeResponse;
    private AuthUrlBuilder authUrlBuilder;

    /**
     * One shared instance, so removeCallbacks in onPageFinished cancels exactly what onPageStarted
     * posted.
     */
    Runnable timeoutTask = new LoadTimeoutTask(this);

    private RelativeLayout webContainer;
    private RelativeLayout errorContainer;
    private Bitmap networkErrorLogo;
    private TextView reloadText;
    ProgressBar progressBar;
    /**
     * Mirrors the error panel's visibility; onPageStarted reads it to blank stale content before
     * showing the web view again.
     */
    boolean showingError = false;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Locale locale = this.getResources().getConfiguration().locale;
        if (locale != null) {
            String language = locale.getLanguage();
            // getLanguage gives codes such as "zh" or "en", so only Chinese locales keep the
            // Chinese texts.
            if (!TextUtils.isEmpty(language) && !language.startsWith("zh")) {
                messages = englishStrings;
            }
        }
        Intent intent = getIntent();
        authorizeResponse = DroiAuthorizeResponse.fromIntent(intent);
        // When a nested intent is present, no layout or WebView is created; the result comes back
        // through onActivityResult with request code 10011, and webView stays null.
        Intent authorizeIntent = intent.getParcelableExtra("authorize_intent");
        if (authorizeIntent != null) {
            startActivityForResult(authorizeIntent, 10011);
            return;
        } else {
            // buildLayout must run before loadAuthPage because it creates webView, which
            // loadAuthPage uses.
            authUrlBuilder = AuthUrlBuilder.fromIntent(intent);
            buildLayout();
            loadAuthPage();
        }
    }

    /**
     * Enables JavaScript and registers AccountJsInterface under the global name DroiAccountSDK.
     * With LOAD_NO_CACHE and app cache off, each load goes to the network, so connectivity
     * problems surface through the timeout or error callbacks.
     */
    @SuppressLint("AddJavascriptInterface")
    private void configureWebView(WebView webView) {

        if (webView == null) {
            return;
        }

        this.webView.prepare();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new AccountJsInterface(this), "DroiAccountSDK");

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);

        // The chrome client drives the progress bar; the web view client drives the timeout and
        // the error panel.
        this.webView.setWebChromeClient(new ProgressChromeClient(this, this.webView));
        this.webView.setWebViewClient(new PageWebViewClient(this, this.webView));
    }

    /**
     * Steps back through web history first. With no history left, or no web view in the delegated
     * path, it cancels the response and closes. ClearHistoryTask empties the history once the main
     * page loads, so back from there cancels.
     */
    @Override
    public void onBackPressed() {
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        } else {

            JSONObject result = new JSONObject();
            try {
                result.put("result", -1);
                result.put("error", "user cancel");
            } catch (JSONException e) {
                AccountLog.logError(e);
            }

            authorizeResponse.cancel();

            finish();
        }
    }

    protected void loadAuthPage() {
        AccountLog.logVerbose("loadAuthPage is called......");
        // The URL comes from the builder read out of the start Intent in onCreate.
        String authUrl = authUrlBuilder.getAuthUrl(getApplicationContext());
        this.webView.loadUrl(authUrl);
    }

    /**
     * Handles only request code 10011, the delegated authorize intent. With RESULT_OK, success
     * needs both the extra "success" true and a non-empty "auth_result". For example, success=true
     * with auth_result="" reports false with ""; a missing key reports false with null; no extras
     * report false with "no response data". Other result codes leave the activity open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10011) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (authorizeResponse != null) {
                        Bundle bundle = data != null ? data.getExtras() : null;
                        String authResult = "no response data";
                        boolean isSuccess = false;
                        if (bundle != null) {
                            authResult = bundle.getString("auth_result");
                            isSuccess = bundle.getBoolean("success", false);
                            isSuccess = isSuccess && !TextUtils.isEmpty(authResult);
                        }
                        authorizeResponse.notifyResult(isSuccess, authResult);
                    }
                    finish();
                    break;
                case Activity.RESULT_CANCELED:
                    if (authorizeResponse != null) {
                        authorizeResponse.cancel();
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the logo bitmap from buildLayout; the check covers an asset that failed to load or
        // a bitmap already recycled.
        if (networkErrorLogo != null && !networkErrorLogo.isRecycled())
            networkErrorLogo.recycle();
    }

    /**
     * Builds two full-size layers in one root, toggled by showErrorView. The web layer holds a 2dp
     * progress bar pinned to the top, with the web view placed below it through id 1001. The error
     * layer starts hidden and stacks logo, heading, hint and reload label, each positioned below
     * the previous one through ids 1002 to 1004.
     */
    private void buildLayout() {
        RelativeLayout root = new RelativeLayout(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(lp);
        root.setFitsSystemWindows(true);
        {
            {
                webContainer = new RelativeLayout(this);
                webContainer.setLayoutParams(lp);
                RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        OauthUtils.dpToPx(this, 2));
                progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
                progressBar.setId(1001);
                int color = getResources().getColor(android.R.color.holo_blue_dark);
                // The clip drawable draws the solid color only up to the bar's current level from
                // the start edge, so progress shows as a growing line.
                ClipDrawable clipDrawable = new ClipDrawable(new ColorDrawable(color), Gravity.START, ClipDrawable.HORIZONTAL);
                progressBar.setProgressDrawable(clipDrawable);
                {
                    progressParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    progressBar.setLayoutParams(progressParams);
                }
                webContainer.addView(progressBar);

                RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                webView = new SafeWebView(this);
                // Configured before it is attached, so the clients and bridge are in place before
                // loadAuthPage runs.
                configureWebView(webView);

                webViewParams.addRule(RelativeLayout.BELOW, 1001);
                webView.setLayoutParams(webViewParams);
                webContainer.addView(webView);
            }
            root.addView(webContainer);
            {
                RelativeLayout.LayoutParams errorContainerLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                errorContainer = new RelativeLayout(this);
                errorContainer.setGravity(Gravity.CENTER);
                errorContainer.setLayoutParams(errorContainerLP);
                errorContainer.setVisibility(View.GONE);
                {
                    RelativeLayout.LayoutParams errorLogoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ImageView errorLogo = new ImageView(this);
                    errorLogo.setId(1002);
                    {
                        errorLogoParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        errorLogoParams.setMargins(0, 0, 0, OauthUtils.dpToPx(this, 30));
                        // If the asset cannot be loaded, the image view stays empty and onDestroy
                        // skips recycling.
                        networkErrorLogo = OauthUtils.loadAssetBitmap(this, "droi_account_network_error_logo.png");
                        if (networkErrorLogo != null)
                            errorLogo.setImageBitmap(networkErrorLogo);
                    }
                    errorContainer.addView(errorLogo, errorLogoParams);

                    TextView errorHint = new TextView(this);
                    errorHint.setId(1003);
                    RelativeLayout.LayoutParams errorHintParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    {
                        errorHintParams.addRule(RelativeLayout.BELOW, 1002);
                        errorHintParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        errorHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                        errorHint.setText(messages[0]);
                        errorHintParams.setMargins(0, 0, 0, OauthUtils.dpToPx(this, 3));
                    }
                    errorContainer.addView(errorHint, errorHintParams);

                    TextView errorContent = new TextView(this);
                    errorContent.setId(1004);
                    RelativeLayout.LayoutParams errorContentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    {
                        errorContentParams.addRule(RelativeLayout.BELOW, 1003);
                        errorContentParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        errorContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        errorContent.setText(messages[1]);
                        errorContentParams.setMargins(0, 0, 0, OauthUtils.dpToPx(this, 30));
                    }
                    errorContainer.addView(errorContent, errorContentParams);

                    reloadText = new TextView(this);
                    RelativeLayout.LayoutParams reloadParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    reloadParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    reloadParams.addRule(RelativeLayout.BELOW, 1004);
                    reloadText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    reloadText.setText(messages[2]);
                    errorContainer.addView(reloadText, reloadParams);
                }
                root.addView(errorContainer);
            }

            // Clicks on the root land in ReloadClickListener; the error panel's views set no
            // listeners of their own.
            root.setOnClickListener(new ReloadClickListener(this));
        }
        setContentView(root);
    }

    /**
     * The two containers always have opposite visibility, and showingError is kept equal to the
     * error panel's state.
     */
    void showErrorView(boolean show) {
        if (show) {
            showingError = true;
            errorContainer.setVisibility(View.VISIBLE);
            webContainer.setVisibility(View.GONE);
        } else {
            showingError = false;
            webContainer.setVisibility(View.VISIBLE);
            errorContainer.setVisibility(View.GONE);
        }
    }
}
