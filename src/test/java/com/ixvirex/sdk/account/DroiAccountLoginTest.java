package com.ixvirex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.account.util.HttpUtil;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.example.AccountActivity;
import com.ixvirex.stubs.AccountStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login jobs of DroiAccount, run as an app calls them against the sign-in stand-in. */
public class DroiAccountLoginTest extends AccountTestBase {
    /**
     * Logs in and waits for the callback; error is cleared first so the wait is for this login's
     * answer.
     */
    private void loginInBackground(String user, String password) throws InterruptedException {
        error.set(null);
        DroiAccount.loginDroiAccountInBackground(app, user, password, this::result);
        waitForResult();
    }

    @Test
    public void initializeFetchesTheDeviceId() throws InterruptedException {
        assertNull(DroiAccount.getOpenIdToken());
        // The device id arrives asynchronously after initialization, so the test idles until it is
        // there.
        idleUntil(() -> DroiAccount.getDeviceId(app) != null);
        assertNotNull(DroiAccount.getDeviceId(app));
    }

    @Test
    public void loginScreenRightAndWrongPassword() throws Exception {
        Activity example = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // AccountActivity shows the login answer in its title, so the login screen is opened from
        // it.
        app = example;
        AuthActivity screen = opened(app, AuthActivity.class);
        screen.usernameEdit.setText("13800138000");
        screen.passwordEdit.setText("wrong");
        view(screen, "droi_account_sdk_login_btn").performClick();
        // A wrong password is shown on the password field, and the screen stays open.
        idleUntil(() -> screen.passwordEdit.getError() != null);
        assertEquals(screen.getString(ResourceUtil.getStringId(screen, "droi_account_sdk_passwd_error")),
                String.valueOf(screen.passwordEdit.getError()));
        assertFalse(screen.isFinishing());

        screen.passwordEdit.setText("secret1");
        view(screen, "droi_account_sdk_login_btn").performClick();
        idleUntil(screen::isFinishing);
        String title = String.valueOf(example.getTitle());
        assertTrue(title, title.startsWith("Logged in: "));
        JSONObject reply = new JSONObject(title.substring("Logged in: ".length()));
        assertEquals(server.account("13800138000").openid, reply.getString("openid"));
        assertEquals(reply.getString("token"), DroiAccount.getOpenIdToken()[1]);
    }

    @Test
    public void loginScreenOpensTheAccountAppsOwnPage() throws Exception {
        DroiAccount.initAccount(app, 0, this::result);
        // With nothing stored, initAccount starts the login screen.
        assertNotNull(shadowOf(app).getNextStartedActivity());
        ComponentName page = new ComponentName("com.example.accounts", "com.example.accounts.Login");
        // The page must be registered, or the intent in the reply would not resolve to an
        // installed activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(page);
        Bundle reply = new Bundle();
        reply.putParcelable("extra_intent", new Intent().setComponent(page));
        // An authorize reply that carries an extra_intent makes the login screen start that page
        // for a result.
        AccountManagerImpl.create(app).authorizeStub.onAuthorizeResult(true, reply);
        AuthActivity screen = opened(app, AuthActivity.class);
        assertEquals(page, shadowOf(screen).getNextStartedActivityForResult().intent.getComponent());
    }

    @Test
    public void authInfoWithoutATypeWritesTheTokenType() {
        Intent intent = new Intent();
        // An AuthInfo written with a null type is read back as AUTH_TOKEN.
        new AuthInfo("device1", "app1", null, null, "com.example", null, null).writeToIntent(intent);
        assertEquals(AuthType.AUTH_TOKEN, AuthType.fromIntent(intent));
    }

    @Test
    public void failedLoginHidesTheProgressAndSaysSo() throws Exception {
        DroiAccount.initAccount(app, 0, this::result);
        AuthActivity screen = opened(app, AuthActivity.class);
        // Each of these counts as a failed login: a nonzero result, a bare zero result, and a
        // network error with an empty body.
        String[] replies = {"{\"result\":-10052}", "{\"result\":0}", ""};
        DroiError[] errors = {new DroiError(), new DroiError(), new DroiError(480003, "Network is not available.")};
        for (int i = 0; i < replies.length; i++) {
            // The progress dialog is shown first so the check proves that the failure hides it.
            screen.showProgress();
            ShadowToast.reset();
            screen.authFlow.handleResult(replies[i], errors[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(replies[i], screen.progressDialog.isShowing());
            assertEquals(string("droi_account_sdk_login_fail_error"), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(screen.isFinishing());
        // A failed login keeps the screen open and never calls the app back.
        assertNull(error.get());
    }

    @Test
    public void nothingStoredCountsAsAnonymous() {
        assertNull(DroiAccount.getOpenIdToken());
        // With no stored tokens, the user counts as anonymous.
        assertTrue(DroiAccount.checkAnonymAccount());
    }

    @Test
    public void backOnLoginScreenCancels() throws Exception {
        DroiAccount.initAccount(app, 0, this::result);
        opened(app, AuthActivity.class).onBackPressed();
        // Back on the login screen answers with 480001.
        assertEquals(480001, error.get().getCode());
    }

    @Test
    public void backgroundLoginAndStoredTokens() throws Exception {
        // An empty password is refused with 480005.
        loginInBackground("13800138000", "");
        assertEquals(480005, error.get().getCode());

        loginInBackground("13800138000", "secret1");
        assertTrue(error.get().isOk());
        // Layout: open id, token, username, password.
        String[] stored = DroiAccount.getOpenIdToken();
        AccountStandIn.Account account = server.account("13800138000");
        assertEquals(account.openid, new JSONObject(json.get()).getString("openid"));
        assertEquals(account.openid, stored[0]);
        assertEquals(account.token, stored[1]);
        assertEquals("13800138000", stored[2]);
        assertEquals("secret1", stored[3]);
        assertEquals(stored[1], DroiAccount.getCurrentOpenIdToken("13800138000")[1]);
        // For a username other than the stored one, the answer is null.
        assertNull(DroiAccount.getCurrentOpenIdToken("13900000000"));
        assertFalse(DroiAccount.checkAnonymAccount());

        server.addAnonymAccount("guest777777", "pw7777");
        loginInBackground("guest777777", "pw7777");
        assertTrue(DroiAccount.checkAnonymAccount());

        // Logging in an unknown user in the background shows a toast and opens the login screen.
        DroiAccount.loginDroiAccountInBackground(app, "13900000000", "secret1", this::result);
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(ResourceUtil.getStringId(app,
                "droi_account_sdk_user_not_exist_error")), ShadowToast.getTextOfLatestToast());
        opened(app, AuthActivity.class);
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
        // A stored login makes initAccount log in again without a screen, and that login gets a
        // fresh token.
        assertFalse(firstToken.equals(DroiAccount.getOpenIdToken()[1]));

        // After a quit, initAccount opens the login screen even though credentials are stored.
        DroiAccount.onAccountQuit();
        DroiAccount.initAccount(app, 0, this::result);
        opened(app, AuthActivity.class);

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
        HttpUtil.accountServer += "/gone";
        DroiAccount.checkAccountExist("13800138000", this::result);
        waitForResult();
        assertEquals(480003, new JSONObject(json.get()).getInt("result"));

        server.stop();
        error.set(null);
        DroiAccount.checkAccountExist("13800138000", this::result);
        waitForResult();
        assertEquals(480003, new JSONObject(json.get()).getInt("result"));

        error.set(null);
        DroiAccount.getAccountInfo("openid1", "token1", this::result);
        waitForResult();
        assertEquals(480003, error.get().getCode());
    }

    @Test
    public void phoneNumberFormat() {
        // The middle four digits are masked: 13800138000 becomes 138****8000.
        assertEquals("138****8000", DroiAccount.getPhoneNumberFormat("13800138000"));
        assertEquals("", DroiAccount.getPhoneNumberFormat(""));
    }
}
