package com.ixvirex.sdk.account.forgetpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvirex.sdk.account.AccountTestBase;
import com.ixvirex.sdk.account.AuthActivity;
import com.ixvirex.sdk.account.DroiAccount;
import com.ixvirex.sdk.account.ForgetPasswordActivity;
import com.ixvirex.sdk.account.ForgetPasswordByUser;
import com.ixvirex.sdk.account.util.ResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The forgotten-password flows, from the login screen (A) and from resetPasswordByUser (B), against the sign-in stand-in. */
public class ForgetPasswordTest extends AccountTestBase {
    private static final String PHONE = "13800138000";

    /** Waits until the screen shows a page of this class, and returns it. */
    private static Fragment page(FragmentActivity a, Class<?> type) throws InterruptedException {
        // Every page sits in this one container. Page changes run later, so the test idles until a
        // page of the wanted class is there.
        int container = ResourceUtil.getViewId(a, "droi_account_sdk_forget_passwd_container");
        idleUntil(() -> type.isInstance(a.getSupportFragmentManager().findFragmentById(container)));
        return a.getSupportFragmentManager().findFragmentById(container);
    }

    /** Types the account on the first page and taps Next. */
    private static void next(Activity a, String account) {
        view(a, "droi_account_sdk_account_name").setText(account);
        view(a, "droi_account_sdk_ok").performClick();
    }

    /** Types the code and the new password on the code page and taps reset. */
    private static void reset(Activity a, String code, String password) {
        view(a, "droi_account_sdk_vericode_editview").setText(code);
        view(a, "droi_account_sdk_password_editview").setText(password);
        view(a, "droi_account_sdk_reset_password").performClick();
    }

    private ForgetPasswordByUser resetPasswordByUser(String account) throws InterruptedException {
        DroiAccount.resetPasswordByUser(app, account, this::result);
        return opened(app, ForgetPasswordByUser.class);
    }

    @Test
    public void fromLoginScreenToLoginWithTheNewPassword() throws Exception {
        DroiAccount.initAccount(app, 0, this::result);
        // The login screen is built from the intent initAccount started.
        AuthActivity login = Robolectric.buildActivity(AuthActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        view(login, "droi_account_sdk_forget_password").performClick();
        // The login screen opens the forgotten-password screen for a result, and that intent
        // builds the screen below.
        ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, forResult.intent).setup().get();

        next(forget, PHONE);
        // A phone number leads to the code page.
        page(forget, ForgetPasswordVeriCodeFragment.class);
        reset(forget, server.issuedCode(PHONE), "newpass1");
        idleUntil(forget::isFinishing);
        assertEquals("newpass1", server.account(PHONE).password);

        // Handing the result back makes the login screen log in with the new password.
        shadowOf(login).receiveResult(forResult.intent, shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
        idleUntil(() -> error.get() != null);
        assertTrue(error.get().isOk());
        assertEquals(server.account(PHONE).openid, new JSONObject(json.get()).getString("openid"));
        assertEquals("newpass1", DroiAccount.getOpenIdToken()[3]);
    }

    @Test
    public void resetPasswordByUserCancelsOrSucceeds() throws Exception {
        ForgetPasswordByUser screen = resetPasswordByUser(PHONE);
        view(screen, "droi_account_sdk_back_arrow").performClick();
        // The back arrow on the by-user screen answers with 480007.
        assertEquals(480007, error.get().getCode());

        DroiAccount.loginDroiAccountInBackground(app, PHONE, "secret1", this::result);
        // This logs in first so the test can check that the stored password follows the reset.
        idleUntil(() -> error.get().isOk());
        error.set(null);
        // With a null account, the user types it on the first page; this flow uses
        // SendVeriCodeFragment.
        screen = resetPasswordByUser(null);
        next(screen, PHONE);
        page(screen, SendVeriCodeFragment.class);
        // A wrong code shows a toast and leaves the password unchanged.
        reset(screen, "000000", "newpass2");
        idleUntil(() -> string("droi_account_sdk_register_vericode_error").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("secret1", server.account(PHONE).password);

        reset(screen, server.issuedCode(PHONE), "newpass2");
        idleUntil(() -> error.get() != null);
        // Success is reported as code 480008 with a text answer. Both the server password and the
        // stored password change.
        assertEquals(480008, error.get().getCode());
        assertEquals("reset password success", json.get());
        assertTrue(screen.isFinishing());
        assertEquals("newpass2", server.account(PHONE).password);
        assertEquals("newpass2", DroiAccount.getOpenIdToken()[3]);
    }

    @Test
    public void emailAccountGetsAMailAndMaySendItAgain() throws Exception {
        server.addAccount("ann@example.com", "secret1");
        ForgetPasswordByUser screen = resetPasswordByUser("ann@example.com");
        view(screen, "droi_account_sdk_ok").performClick();
        page(screen, SendMailFragment.class);
        assertEquals(1, server.forgetPassword.mails.size());
        assertEquals("ann@example.com", server.forgetPassword.mails.get(0).getString("username"));
        assertEquals("findpasswd", server.forgetPassword.mails.get(0).getString("type"));
        assertTrue(view(screen, "droi_account_sdk_send_mail_tip").getText().toString().contains("ann@example.com"));

        TextView resend = view(screen, "droi_account_sdk_send_mail_again");
        // Resend is disabled until the 60 s countdown ends; 61 s covers it.
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        resend.performClick();
        idleUntil(() -> server.forgetPassword.mails.size() == 2);
        assertFalse(resend.isEnabled());

        // Back returns to the first page; the countdown left behind no longer touches the page.
        view(screen, "droi_account_sdk_back_arrow").performClick();
        page(screen, ForgetPasswordFragment.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void unknownOrMalformedAccountIsShownOnTheField() throws Exception {
        // Built with no intent, the screen opens at the account page.
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        next(forget, "13900000000");
        TextView account = view(forget, "droi_account_sdk_account_name");
        idleUntil(() -> account.getError() != null);
        assertEquals(string("droi_account_sdk_account_not_exist"), String.valueOf(account.getError()));

        // A malformed account is shown on the field at once, with no wait for the server.
        next(forget, "no account");
        assertEquals(string("droi_account_sdk_register_username_error"), String.valueOf(account.getError()));
    }

    @Test
    public void codePageForAnUnusableAccountClosesItself() throws Exception {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        int container = ResourceUtil.getViewId(forget, "droi_account_sdk_forget_passwd_container");
        // A code page given an empty account closes itself and leaves ForgetPasswordInputFragment
        // in the container.
        for (Fragment code : new Fragment[]{ForgetPasswordVeriCodeFragment.newInstance("", "t"), SendVeriCodeFragment.newInstance("", "t", null)}) {
            forget.getSupportFragmentManager().beginTransaction().replace(container, code).addToBackStack(null).commit();
            shadowOf(Looper.getMainLooper()).idle();
            page(forget, ForgetPasswordInputFragment.class);
        }
    }

    @Test
    public void enterClicksTheButtonOncePerPress() {
        // These pages are never attached. Only the fields their key listeners use are set, and one
        // shared button counts clicks.
        ForgetPasswordFragment forget = new ForgetPasswordFragment();
        ForgetPasswordInputFragment input = new ForgetPasswordInputFragment();
        SendVeriCodeFragment send = new SendVeriCodeFragment();
        ForgetPasswordVeriCodeFragment code = new ForgetPasswordVeriCodeFragment();
        int[] clicks = {0};
        Button button = new Button(app);
        button.setOnClickListener(v -> clicks[0]++);
        forget.okButton = input.nextButton = send.resetButton = code.resetButton = button;
        input.appContext = app;
        EditText field = new EditText(app);
        for (View.OnKeyListener enter : new View.OnKeyListener[]{new EnterKeyClickListener(forget), new ForgetEnterKeyListener(forget),
                new EnterKeyHideKeyboardListener(input), new EnterKeyNextButtonListener(input), new SendVeriCodeEnterKeyListener(send), new ResetEnterKeyListener(code)}) {
            clicks[0] = 0;
            field.setOnKeyListener(enter);
            // Each listener consumes both the down and the up event, but clicks only once.
            assertTrue(field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
            assertTrue(field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)));
            assertEquals(enter.getClass().getSimpleName(), 1, clicks[0]);
        }
    }
}
