package com.ixvirex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.stubs.AccountStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The register, anonymous login, bind phone and privacy policy screens and the login screen's Enter key, run against the sign-in stand-in. */
public class DroiAccountScreensTest extends AccountTestBase {
    /** Hands the result `screen` finished with to the screen that opened it. */
    private static void returnResult(Activity screen, Activity opener) throws InterruptedException {
        // The closing screen's result code and intent are handed to the opener by hand, as if the
        // opener had received them.
        idleUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
        ShadowActivity s = shadowOf(screen);
        shadowOf(opener).receiveResult(new Intent(opener, screen.getClass()), s.getResultCode(), s.getResultIntent());
    }

    private static void click(Activity a, String id) {
        a.findViewById(ResourceUtil.getViewId(a, id)).performClick();
    }

    private static void assertError(TextView field, String message) throws InterruptedException {
        idleUntil(() -> field.getError() != null);
        assertEquals(string(message), String.valueOf(field.getError()));
        // The error is cleared so the next assertError waits for a new message instead of passing
        // on this one.
        field.setError(null);
    }

    private AuthActivity loginScreen() throws InterruptedException {
        // With nothing stored, initAccount opens the login screen.
        DroiAccount.initAccount(app, 0, this::result);
        return opened(app, AuthActivity.class);
    }

    @Test
    public void registerFromTheLoginScreen() throws Exception {
        AuthActivity login = loginScreen();
        click(login, "droi_account_sdk_register");
        RegisterActivity register = opened(login, RegisterActivity.class);

        click(register, "droi_account_sdk_register_policy_text");
        PrivacyPolicy policy = opened(register, PrivacyPolicy.class);
        click(policy, "droi_account_sdk_privacy_title_icon");
        // The policy screen's title icon closes it.
        assertTrue(policy.isFinishing());

        // "12345" is not a valid username; a number already registered is refused next. Both are
        // shown on the field.
        register.usernameEdit.setText("12345");
        click(register, "droi_account_sdk_register_next");
        assertError(register.usernameEdit, "droi_account_sdk_register_username_error");
        register.usernameEdit.setText("13800138000");
        click(register, "droi_account_sdk_register_next");
        assertError(register.usernameEdit, "droi_account_sdk_register_user_exist_error");

        register.usernameEdit.setText("13900139000");
        click(register, "droi_account_sdk_register_next");
        RegisterVeriCodeActivity code = opened(register, RegisterVeriCodeActivity.class);
        // The code page title shows the number masked: 13900139000 becomes 139****9000.
        assertTrue(view(code, "droi_account_sdk_register_vericode_title").getText().toString().contains("139****9000"));
        // The resend countdown runs 60 s, then a new code can be asked for.
        TextView resend = view(code, "droi_account_sdk_register_vericode_again");
        // One idle starts the countdown, and resend stays disabled while it runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(resend.isEnabled());
        // 61 s passes the 60 s countdown, and the button text returns to the send prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(string("droi_account_sdk_register_send_vericode_text"), resend.getText().toString());
        // A resent code comes with a new randCodeToken, so the test waits until the token changes.
        String firstToken = code.randCodeToken;
        resend.performClick();
        assertFalse(resend.isEnabled());
        idleUntil(() -> !firstToken.equals(code.randCodeToken));
        assertFalse(firstToken.equals(code.randCodeToken));

        code.passwordEdit.setText("secret2");
        view(code, "droi_account_sdk_register_vericode_edit").setText(server.issuedCode("13900139000"));
        click(code, "droi_account_sdk_register_btn");
        // Results go back innermost first: the code page to register, then register to login,
        // which then completes the login and calls back.
        returnResult(code, register);
        returnResult(register, login);

        waitForResult();
        assertTrue(error.get().isOk());
        AccountStandIn.Account account = server.account("13900139000");
        assertEquals(account.openid, new JSONObject(json.get()).getString("openid"));
        assertEquals("secret2", account.password);
        String[] stored = DroiAccount.getOpenIdToken();
        assertEquals("13900139000", stored[2]);
        assertEquals("secret2", stored[3]);
    }

    @Test
    public void anonymousLogin() throws Exception {
        AuthActivity login = loginScreen();
        click(login, "droi_account_sdk_login_anonym_btn");
        AnonymActivity anonym = opened(login, AnonymActivity.class);
        TextView name = view(anonym, "droi_account_sdk_anonym_username_edit");
        // The anonymous name and password are filled in from the server, so the test waits for the
        // name.
        idleUntil(() -> name.length() > 0);
        AccountStandIn.Account account = server.account(name.getText().toString());
        assertEquals(account.password, anonym.passwordEdit.getText().toString());
        click(anonym, "droi_account_sdk_anonym_login_btn");
        returnResult(anonym, login);

        waitForResult();
        assertTrue(error.get().isOk());
        assertEquals(account.openid, new JSONObject(json.get()).getString("openid"));
        // Index 2 of the stored array holds the anonymous name.
        assertEquals(account.anonym, DroiAccount.getOpenIdToken()[2]);
        assertTrue(DroiAccount.checkAnonymAccount());
    }

    @Test
    public void bindPhoneToTheAnonymousAccountAndWrongCode() throws Exception {
        AccountStandIn.Account account = server.addAnonymAccount("guest123456", "pw1234");
        DroiAccount.loginDroiAccountInBackground(app, "guest123456", "pw1234", this::result);
        waitForResult();

        // Back cancels.
        error.set(null);
        DroiAccount.bindMobileForAnonymAccount(app, this::result);
        opened(app, BindPhoneActivity.class).onBackPressed();
        assertEquals(480001, error.get().getCode());

        error.set(null);
        DroiAccount.bindMobileForAnonymAccount(app, this::result);
        BindPhoneActivity bind = opened(app, BindPhoneActivity.class);
        bind.phoneEdit.setText("13800138000");
        click(bind, "droi_account_sdk_bind_next");
        // A number already used by another account is refused on the field.
        assertError(bind.phoneEdit, "droi_account_sdk_phone_multibind_error");
        bind.phoneEdit.setText("13700137000");
        click(bind, "droi_account_sdk_bind_next");
        BindPhoneVeriCodeActivity code = opened(bind, BindPhoneVeriCodeActivity.class);
        code.passwordEdit.setText("secret3");
        TextView codeEdit = view(code, "droi_account_sdk_register_vericode_edit");
        // A wrong code shows a toast and leaves the code page open.
        codeEdit.setText("000000");
        click(code, "droi_account_sdk_register_btn");
        idleUntil(() -> string("droi_account_sdk_register_vericode_error").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(string("droi_account_sdk_register_vericode_error"), ShadowToast.getTextOfLatestToast());
        assertFalse(code.isFinishing());

        codeEdit.setText(server.issuedCode("13700137000"));
        click(code, "droi_account_sdk_register_btn");
        returnResult(code, bind);

        waitForResult();
        assertTrue(error.get().isOk());
        assertEquals("13700137000", account.username);
        assertEquals(account.openid, new JSONObject(json.get()).getString("openid"));
        assertEquals("secret3", DroiAccount.getOpenIdToken()[3]);
        assertFalse(DroiAccount.checkAnonymAccount());
    }

    /** The login screen, counting the logins it is asked for instead of sending them. */
    public static class CountingLogin extends AuthActivity {
        /**
         * Counts calls to login.
         */
        int logins;

        @Override
        public void login(DroiCallback<String> callback) {
            logins++;
        }
    }

    @Test
    public void enterInThePasswordFieldLogsInOncePerPress() throws Exception {
        DroiAccount.initAccount(app, 0, this::result);
        // The screen is built from the intent initAccount started.
        CountingLogin login = Robolectric.buildActivity(CountingLogin.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // One Enter press is a down and an up; together they must log in only once.
        login.passwordEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        login.passwordEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, login.logins);
    }
}
