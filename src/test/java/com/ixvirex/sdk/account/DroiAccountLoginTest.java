package com.ixvirex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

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
        AuthActivity screen = opened(app, AuthActivity.class);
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
        String title = String.valueOf(example.getTitle());
        assertTrue(title, title.startsWith("Logged in: "));
        JSONObject reply = new JSONObject(title.substring("Logged in: ".length()));
        assertEquals(server.account("13800138000").openid, reply.getString("openid"));
        assertEquals(reply.getString("token"), DroiAccount.getOpenIdToken()[1]);
    }

    @Test
    public void backOnLoginScreenCancels() throws Exception {
        DroiAccount.initAccount(app, 0, this::result);
        opened(app, AuthActivity.class).onBackPressed();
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
        assertFalse(firstToken.equals(DroiAccount.getOpenIdToken()[1]));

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
