package com.ixvirex.sdk.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.ixvirex.example.SmsActivity;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.Core;
import com.ixvirex.stubs.CloudStandIn;
import com.ixvirex.stubs.SmsStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DroiSmsTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // An installed app is signed; the host's package is not.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
        Core.initialize(app);
        cloud = new CloudStandIn().start().pointSdkHere();
        DroiSms.initialize(app, "sms-app");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Idles the main looper until a background call's result has come back to it. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 tries × 10 ms = 5 s; the looper is idled after each sleep so posted results
        // run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no result on the main thread", done.getAsBoolean());
    }

    @Test
    public void codeRequestedAndVerifiedSyncAndInBackground() throws Exception {
        // The form without a country code sends to country 86.
        DroiError error = DroiSms.getSMSCode("13812345678", "login");
        assertTrue(error.toString(), error.isOk());
        assertTrue(DroiSms.verifySMSCode("13812345678", SmsStandIn.lastCodeSentTo("86", "13812345678")).isOk());

        final AtomicReference<DroiError> got = new AtomicReference<>();
        DroiSmsCallback callback = new DroiSmsCallback() {
            @Override
            public void onResult(DroiError droiError) {
                // Results are delivered on the main looper.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                got.set(droiError);
            }
        };
        DroiSms.getSMSCodeInBackground("44", "7700900123", "login", callback);
        idleUntil(() -> got.get() != null);
        assertTrue(got.toString(), got.getAndSet(null).isOk());
        DroiSms.verifySMSCodeInBackground("44", "7700900123", SmsStandIn.lastCodeSentTo("44", "7700900123"), callback);
        idleUntil(() -> got.get() != null);
        assertTrue(got.toString(), got.get().isOk());
    }

    @Test
    public void wrongEmptyAndUsedCodesAndTooFrequentRequests() {
        assertTrue(DroiSms.getSMSCode("13912345678", "login").isOk());
        String code = SmsStandIn.lastCodeSentTo("86", "13912345678");
        // A second request right after the first is refused, and no new code is sent.
        assertEquals(DroiSmsError.REQ_INTERVAL_TOO_SHORT, DroiSms.getSMSCode("13912345678", "login").getCode());
        assertEquals(code, SmsStandIn.lastCodeSentTo("86", "13912345678"));

        // Picks a code that surely differs from the one sent.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals(DroiSmsError.SMS_CODE_NOT_MATCH, DroiSms.verifySMSCode("13912345678", wrong).getCode());
        assertEquals(DroiSmsError.SMS_CODE_EMPTY, DroiSms.verifySMSCode("13912345678", "").getCode());
        assertTrue(DroiSms.verifySMSCode("13912345678", code).isOk());
        // A code that has been verified once does not match again.
        assertEquals(DroiSmsError.SMS_CODE_NOT_MATCH, DroiSms.verifySMSCode("13912345678", code).getCode());
    }

    @Test
    public void invalidNumberRefusedBeforeAnyRequest() {
        // With the server down, these refusals can only come from local checks: a 10-digit number,
        // country 999, and a number starting with 12.
        cloud.stop();
        assertEquals(DroiSmsError.ILLEGAL_PHONE_NO, DroiSms.getSMSCode("1381234567", "login").getCode());
        assertEquals(DroiSmsError.ILLEGAL_PHONE_NO, DroiSms.getSMSCode("999", "5551234", "login").getCode());
        assertEquals(DroiSmsError.ILLEGAL_PHONE_NO, DroiSms.verifySMSCode("12812345678", "123456").getCode());
    }

    @Test
    public void fragmentCountsDownAndTellsTheHostOnConfirm() throws Exception {
        final SmsActivity activity = Robolectric.buildActivity(SmsActivity.class).setup().get();
        final Button getCode = activity.findViewById(id(activity, "get_code"));
        EditText phone = activity.findViewById(id(activity, "phone_number"));
        phone.setText("13712345678");
        getCode.performClick();
        idleUntil(() -> !getCode.isClickable());
        // The countdown starts at 60; 59 also passes if a tick has already run.
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("Get again\\((60|59)\\)"));

        ((EditText) activity.findViewById(id(activity, "pin_code"))).setText(SmsStandIn.lastCodeSentTo("86", "13712345678"));
        activity.findViewById(id(activity, "confirm")).performClick();
        // Editing the number after confirming must not change which number is reported as
        // verified.
        phone.setText("13712345670");
        idleUntil(() -> activity.getTitle().toString().endsWith("verified"));
        assertEquals("+86 13712345678 verified", activity.getTitle().toString());

        // After 61 s the 60 s countdown is over, and the button is reset and clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Get code", getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }

    @Test
    public void presetShortNumberIsShownMaskedAndSentAsGiven() throws Exception {
        SmsActivity activity = Robolectric.buildActivity(SmsActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, DroiSmsFragment.newInstance("65", "8123456", "login", true)).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The preset "8123456" is shown as "81234****".
        assertEquals("81234****", ((EditText) activity.findViewById(id(activity, "phone_number"))).getText().toString());

        activity.findViewById(id(activity, "get_code")).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The code went to the full preset number, not to the masked text shown.
        assertNotNull(ShadowToast.getTextOfLatestToast(), SmsStandIn.lastCodeSentTo("65", "8123456"));
    }

    @Test
    public void afterRotationTheDialogIsTheNewActivitysAndThePresetNumberIsSent() throws Exception {
        ActivityController<SmsActivity> controller = Robolectric.buildActivity(SmsActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, DroiSmsFragment.newInstance("86", "13512345678", "login", false)).commit();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        // Recreating the activity stands in for a rotation, and the fragment is restored into the
        // new activity.
        SmsActivity activity = controller.recreate().get();

        activity.findViewById(id(activity, "get_code")).performClick();
        // The dialog must belong to the new activity, not the destroyed one.
        assertEquals(activity, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast(), SmsStandIn.lastCodeSentTo("86", "13512345678"));
    }

    private static int id(SmsActivity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
