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
import com.ixvirex.stubs.AccountStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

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
        for (String[] f : new String[][]{{"AccountManagerImpl", "instance"}, {"DroiAccount", "mAuthenticator"}}) {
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

    private void waitForResult() throws InterruptedException {
        for (int i = 0; i < 500 && error.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", error.get());
    }

    /** The login screen the last SDK call opened, started. */
    private AuthActivity loginScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen opened", next);
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<AuthActivity> c = Robolectric.buildActivity(AuthActivity.class, next);
        return c.setup().get();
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
        for (int i = 0; i < 500 && DroiAccount.getDeviceId(app) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(DroiAccount.getDeviceId(app));
    }

    @Test
    public void loginScreenRightAndWrongPassword() throws Exception {
        DroiAccount.initAccount(app, 0, this::result);
        AuthActivity screen = loginScreen();
        screen.usernameEdit.setText("13800138000");
        screen.passwordEdit.setText("wrong");
        view(screen, "droi_account_sdk_login_btn").performClick();
        for (int i = 0; i < 500 && screen.passwordEdit.getError() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(screen.getString(ResourceUtil.getStringId(screen, "droi_account_sdk_passwd_error")),
                String.valueOf(screen.passwordEdit.getError()));
        assertFalse(screen.isFinishing());
        assertNull(error.get());

        screen.passwordEdit.setText("secret1");
        view(screen, "droi_account_sdk_login_btn").performClick();
        waitForResult();
        assertTrue(error.get().toString(), error.get().isOk());
        JSONObject reply = new JSONObject(json.get());
        assertEquals(0, reply.getInt("result"));
        assertEquals(server.account("13800138000").openid, reply.getString("openid"));
        assertTrue(screen.isFinishing());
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
        for (int i = 0; i < 500 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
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
    }

    @Test
    public void phoneNumberFormat() {
        assertEquals("138****8000", DroiAccount.getPhoneNumberFormat("13800138000"));
        assertEquals("", DroiAccount.getPhoneNumberFormat(""));
    }
}
