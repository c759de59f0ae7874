package com.ixvirex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.core.priv.CorePriv;
import com.ixvirex.example.AccountActivity;
import com.ixvirex.stubs.AccountStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The login jobs of DroiAccount, run as an app calls them against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DroiAccountLoginTest {
    private AccountStandIn server;
    private Activity app;
    private final AtomicReference<String> json = new AtomicReference<>();
    private final AtomicReference<DroiError> error = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        // The SDK's singletons outlive a test's application: start each test afresh.
        for (String[] f : new String[][]{{"AccountManagerImpl", "instance"}, {"DroiAccount", "mAuthenticator"}, {"DroiAccount", "mDeviceId"}}) {
            Field field = Class.forName("com.ixvirex.sdk.account." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        server = new AccountStandIn().start().pointSdkHere();
        server.addAccount("13800138000", "secret1");
        DroiAccount.initialize(RuntimeEnvironment.getApplication());
        CorePriv.appId = "app1";
        app = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void result(String s, DroiError e) {
        json.set(s);
        error.set(e);
    }

    /** Runs the main looper until the condition holds or 5 s have passed. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void waitForResult() throws InterruptedException {
        idleUntil(() -> error.get() != null);
        assertNotNull("no answer", error.get());
    }

    /** The login screen the last SDK call opened, started. */
    private AuthActivity loginScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen opened", next);
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AuthActivity.class, next).setup().get();
    }

    private View view(Activity a, String id) {
        return a.findViewById(ResourceUtil.getViewId(a, id));
    }

    private void loginInBackground(String user, String password) throws InterruptedException {
        error.set(null);
        DroiAccount.loginDroiAccountInBackground(app, user, password, this::result);
        waitForResult();
    }

    @Test
    public void initializeFetchesTheDeviceId() throws InterruptedException {
        assertNull(DroiAccount.getOpenIdToken());
        idleUntil(() -> DroiAccount.getDeviceId(app) != null);
        assertNotNull(DroiAccount.getDeviceId(app));
    }

    @Test
    public void loginScreenRightAndWrongPassword() throws Exception {
        Activity example = Robolectric.buildActivity(AccountActivity.class).setup().get();
        app = example;
        AuthActivity screen = loginScreen();
        screen.usernameEdit.setText("13800138000");
        screen.passwordEdit.setText("wrong");
        view(screen, "droi_account_sdk_login_btn").performClick();
        idleUntil(() -> screen.passwordEdit.getError() != null);
        assertEquals(screen.getString(ResourceUtil.getStringId(screen, "droi_account_sdk_passwd_error")),
                String.valueOf(screen.passwordEdit.getError()));
        assertFalse(screen.isFinishing());

        screen.passwordEdit.setText("secret1");
        view(screen, "droi_account_sdk_login_btn").performClick();
        idleUntil(screen::isFinishing);
        assertEquals("Logged in as 13800138000", String.valueOf(example.getTitle()));
        assertEquals(server.account("13800138000").openid, DroiAccount.getOpenIdToken()[0]);
    }

    @Test
    public void backOnLoginScreenCancels() {
        DroiAccount.initAccount(app, 0, this::result);
        loginScreen().onBackPressed();
        assertEquals(480001, error.get().getCode());
    }

    @Test
    public void backgroundLoginAndStoredTokens() throws Exception {
        loginInBackground("13800138000", "");
        assertEquals(480005, error.get().getCode());

        loginInBackground("13800138000", "secret1");
        assertTrue(error.get().isOk());
        String[] stored = DroiAccount.getOpenIdToken();
        AccountStandIn.Account account = server.account("13800138000");
        assertEquals(account.openid, new JSONObject(json.get()).getString("openid"));
        assertEquals(account.openid, stored[0]);
        assertEquals(account.token, stored[1]);
        assertEquals("13800138000", stored[2]);
        assertEquals("secret1", stored[3]);
        assertEquals(stored[1], DroiAccount.getCurrentOpenIdToken("13800138000")[1]);
        assertNull(DroiAccount.getCurrentOpenIdToken("13900000000"));
        assertFalse(DroiAccount.checkAnonymAccount());

        server.addAnonymAccount("guest777777", "pw7777");
        loginInBackground("guest777777", "pw7777");
        assertTrue(DroiAccount.checkAnonymAccount());

        DroiAccount.loginDroiAccountInBackground(app, "13900000000", "secret1", this::result);
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(ResourceUtil.getStringId(app,
                "droi_account_sdk_user_not_exist_error")), ShadowToast.getTextOfLatestToast());
        loginScreen();
    }

    @Test
    public void initAccountLogsInWithStoredCredentialsUntilQuit() throws Exception {
        loginInBackground("13800138000", "secret1");
        String firstToken = DroiAccount.getOpenIdToken()[1];

        error.set(null);
        DroiAccount.initAccount(app, 0, this::result);
        waitForResult();
        assertTrue(error.get().isOk());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(firstToken.equals(DroiAccount.getOpenIdToken()[1]));

        DroiAccount.onAccountQuit();
        DroiAccount.initAccount(app, 0, this::result);
        loginScreen();

        // A new login ends the quit: initAccount logs in in the background again.
        loginInBackground("13800138000", "secret1");
        error.set(null);
        DroiAccount.initAccount(app, 0, this::result);
        waitForResult();
        assertTrue(error.get().isOk());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void serverFailureReachesTheAppAsAResultCode() throws Exception {
        server.stop();
        DroiAccount.checkAccountExist("13800138000", this::result);
        waitForResult();
        assertEquals(480003, new JSONObject(json.get()).getInt("result"));
    }

    @Test
    public void phoneNumberFormat() {
        assertEquals("138****8000", DroiAccount.getPhoneNumberFormat("13800138000"));
        assertEquals("", DroiAccount.getPhoneNumberFormat(""));
    }
}
