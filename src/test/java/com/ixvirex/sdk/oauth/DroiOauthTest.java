package com.ixvirex.sdk.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixvirex.example.OauthActivity;
import com.ixvirex.sdk.core.Core;
import com.ixvirex.sdk.oauth.ui.AuthActivity;
import com.ixvirex.stubs.AccountAppStandIn;
import com.ixvirex.stubs.AccountStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DroiOauthTest {
    private Application app;
    private AccountStandIn server;
    private AccountStandIn.Account account;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The host app's manifest meta-data, as an app declares its app id.
        Bundle meta = new Bundle();
        meta.putString(Core.META_APP_ID, "oauthApp");
        // Core reads the app id from this meta-data.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // DroiOauth keeps its first authenticator for good; each test starts as a fresh process.
        for (String name : new String[] {"mAuthenticator", "mDeviceId", "mIsGettingDeviceId"}) {
            Field f = DroiOauth.class.getDeclaredField(name);
            f.setAccessible(true);
            // Primitive boolean fields cannot be set to null, so they are reset to false and the
            // rest to null.
            f.set(null, f.getType() == boolean.class ? (Object) false : null);
        }
        server = new AccountStandIn().start().pointSdkHere();
        // These are the credentials the web and account-app tests sign in with.
        account = server.addAccount("13800000000", "secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The account app installed on the device, its authorize service bound to the stand-in. */
    private AccountAppStandIn installAccountApp() {
        AccountAppStandIn accountApp = new AccountAppStandIn(server);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = AccountAppStandIn.PACKAGE;
        pm.installPackage(info);
        ComponentName service = new ComponentName(AccountAppStandIn.PACKAGE, AccountAppStandIn.PACKAGE + ".AuthorizeService");
        pm.addServiceIfNotPresent(service);
        // The authorize action resolves to this service only through the filter added here.
        pm.addIntentFilterForService(service, new IntentFilter(AccountAppStandIn.ACTION_AUTHORIZE));
        shadowOf(app).setComponentNameAndServiceForBindService(service, accountApp);
        return accountApp;
    }

    /** Starts the web login screen that requestTokenAuth asked for. */
    private AuthActivity openAuthActivity(Activity example) {
        // Each call consumes the next started intent, so a second login needs a second started
        // activity.
        Intent intent = shadowOf(example).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
    }

    private static String loadedUrl(AuthActivity page) {
        return shadowOf(findWebView(page.getWindow().getDecorView())).getLastLoadedUrl();
    }

    private static WebView findWebView(View view) {
        // Depth-first search of the view tree; null when no WebView is found.
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The login page's part: posts the user's name and password to the page, hands its answer to the SDK's script object. */
    private void signInOnPage(WebView webView, String username, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("username", username).put("passwd", password).toString().getBytes("UTF-8"));
        }
        String answer;
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // "\\A" as the delimiter reads the whole stream as one token.
            answer = s.useDelimiter("\\A").next();
        }
        Object sdk = shadowOf(webView).getJavascriptInterface("DroiAccountSDK");
        Method onLoginResult = sdk.getClass().getMethod("onLoginResult", String.class);
        // Needed when the script object's class is not public.
        onLoginResult.setAccessible(true);
        onLoginResult.invoke(sdk, answer);
    }

    /** The example's sign-in screen, started as the app starts it. */
    private OauthActivity startExample() {
        return Robolectric.buildActivity(OauthActivity.class).setup().get();
    }

    /** Runs the main looper until the example's title is the text, or gives up after 10 s. */
    private static void awaitTitle(Activity example, String text) throws InterruptedException {
        // 1000 tries of 10 ms each make the 10 s limit.
        for (int i = 0; i < 1000 && !text.contentEquals(example.getTitle()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(text, example.getTitle().toString());
    }

    @Test
    public void initializeFetchesTheDeviceIdForLaterRequests() throws Exception {
        String first = loadedUrl(openAuthActivity(startExample()));
        // The device id is still being fetched in the background, so the first request goes
        // without it.
        assertTrue(first, first.contains("app_id=oauthApp") && !first.contains("device_id="));
        // Waits up to 100 × 50 ms = 5 s for the background fetch to store the id.
        for (int i = 0; i < 100 && DroiOauth.getDeviceId(null) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String second = loadedUrl(openAuthActivity(startExample()));
        assertTrue(second, second.contains("device_id=" + Core.getDroiDeviceId()));
    }

    @Test
    public void tokenAuthThroughAccountApp() throws Exception {
        AccountAppStandIn accountApp = installAccountApp();
        accountApp.signedIn = account;
        OauthActivity example = startExample();
        awaitTitle(example, "signed in as 13800000000, token valid");
        // The account app answered, so no web login was started.
        assertNull(shadowOf(example).getNextStartedActivity());

        // No account signed in on the account app: the web login takes over.
        accountApp.signedIn = null;
        example = startExample();
        // Lets the account app's answer arrive so that the web login is started.
        shadowOf(Looper.getMainLooper()).idle();
        openAuthActivity(example);
    }

    @Test
    public void tokenAuthThroughWebPage() throws Exception {
        OauthActivity example = startExample();
        AuthActivity page = openAuthActivity(example);
        WebView webView = findWebView(page.getWindow().getDecorView());
        String url = loadedUrl(page);
        assertTrue(url, url.startsWith("http://" + server.hostAndPort() + "/oauth/ui_authorize?"));

        // A wrong password: the page reports it and stays open for another try.
        signInOnPage(webView, "13800000000", "wrong");
        // The page's result code reaches the callback unchanged.
        awaitTitle(example, "not signed in: {\"result\":-10052}");
        assertFalse(page.isFinishing());

        signInOnPage(webView, "13800000000", "secret");
        assertTrue(page.isFinishing());
        awaitTitle(example, "signed in as 13800000000, token valid");
    }

    @Test
    public void cancelOnWebPageReachesOnError() throws Exception {
        OauthActivity example = startExample();
        AuthActivity page = openAuthActivity(example);
        page.onBackPressed();
        assertTrue(page.isFinishing());
        awaitTitle(example, "not signed in: cancel authorizing");
    }

    @Test
    public void backAfterAnUnexpectedResultFromTheAccountAppPageCancels() throws Exception {
        final LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<>();
        // As DroiAuthenticator starts it when the account app asks for its own page.
        Intent intent = new Intent(app, AuthActivity.class).putExtra("authorize_intent", new Intent("com.ixvirex.account.AUTHORIZE_PAGE"));
        new DroiAuthorizeResponse(new com.ixvirex.account.IDroiAuthorizeResponse.Stub() {
            @Override public void onSuccess(String result) { calls.add("success"); }
            @Override public void onCancel() { calls.add("cancel"); }
            @Override public void onError(String error) { calls.add("error"); }
        }).writeToIntent(intent);
        AuthActivity page = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        Intent child = shadowOf(page).getNextStartedActivityForResult().intent;
        // RESULT_FIRST_USER is neither OK nor canceled, so the page stays open.
        shadowOf(page).receiveResult(child, Activity.RESULT_FIRST_USER, null);
        assertFalse(page.isFinishing());

        page.onBackPressed();
        assertTrue(page.isFinishing());
        // A back press after that reports a cancel, not an error.
        assertEquals("cancel", calls.poll());
    }

    @Test
    public void getAccountInfo() throws Exception {
        DroiOauth.initialize(app);
        final LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
        com.ixvirex.sdk.oauth.callback.GetAccountInfoCallBack cb = (error, message) -> answers.add(new Object[] {error, message});
        String token = server.loginReply(account).getString("token");
        Scope[] scopes = {Scope.USER_INFO};

        // An empty openid, a null token and empty scopes are each refused with
        // PASSING_PARAM_ERROR.
        DroiOauth.getAccountInfo("", token, scopes, cb);
        DroiOauth.getAccountInfo(account.openid, null, scopes, cb);
        DroiOauth.getAccountInfo(account.openid, token, new Scope[0], cb);
        for (int i = 0; i < 3; i++) {
            // take() waits without a limit, so a missing callback hangs the test here.
            assertEquals(OauthError.PASSING_PARAM_ERROR, ((OauthError) answers.take()[0]).getCode());
        }

        DroiOauth.getAccountInfo(account.openid, token, scopes, cb);
        Object[] a = answers.poll(10, TimeUnit.SECONDS);
        assertTrue(a[0].toString(), ((OauthError) a[0]).isOk());
        assertEquals("13800000000", new JSONObject((String) a[1]).getJSONObject("userinfo").getString("username"));

        // A token the server does not know gives an error and a null message.
        DroiOauth.getAccountInfo(account.openid, "stale", scopes, cb);
        a = answers.poll(10, TimeUnit.SECONDS);
        assertFalse(((OauthError) a[0]).isOk());
        assertNull(a[1]);
    }

    @Test
    public void checkTokenExpire() throws Exception {
        DroiOauth.initialize(app);
        final LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
        com.ixvirex.sdk.oauth.callback.CheckTokenStateCallback cb = (error, userId) -> answers.add(new Object[] {error, userId});

        DroiOauth.checkTokenExpire("", cb);
        assertEquals(OauthError.PASSING_PARAM_ERROR, ((OauthError) answers.take()[0]).getCode());

        DroiOauth.checkTokenExpire(server.loginReply(account).getString("token"), cb);
        Object[] a = answers.poll(10, TimeUnit.SECONDS);
        assertTrue(a[0].toString(), ((OauthError) a[0]).isOk());
        assertEquals(account.openid, a[1]);

        DroiOauth.checkTokenExpire("stale", cb);
        a = answers.poll(10, TimeUnit.SECONDS);
        // An unknown token is reported with code -1 and no user id.
        assertEquals(-1, ((OauthError) a[0]).getCode());
        assertNull(a[1]);
    }
}
