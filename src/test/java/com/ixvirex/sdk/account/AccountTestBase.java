package com.ixvirex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.analytics.priv.AnalyticsModule;
import com.ixvirex.sdk.core.TaskDispatcher;
import com.ixvirex.sdk.core.priv.CorePriv;
import com.ixvirex.stubs.AccountStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** What the account tests share: a fresh SDK signed in to the sign-in stand-in, which knows 13800138000 / secret1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTestBase {
    protected AccountStandIn server;
    protected AccountStandIn.Account account;
    protected Activity app;
    protected final AtomicReference<String> json = new AtomicReference<>();
    protected final AtomicReference<DroiError> error = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        // The SDK's singletons outlive a test's application: start each test afresh.
        for (String[] f : new String[][]{{"AccountManagerImpl", "instance"}, {"DroiAccount", "mAuthenticator"}, {"DroiAccount", "mDeviceId"}}) {
            Field field = Class.forName("com.ixvirex.sdk.account." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        server = new AccountStandIn().start().pointSdkHere();
        account = server.addAccount("13800138000", "secret1");
        DroiAccount.initialize(RuntimeEnvironment.getApplication());
        // Set after initialize, so this is the app id in place when each test starts.
        CorePriv.appId = "app1";
        app = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws InterruptedException {
        server.stop();
        // The device id lookup and the screens' analytics run on threads of their own: let that
        // work end here, not in the next test.
        for (String thread : new String[]{"com.ixvirex.sdk.account", AnalyticsModule.DISPATCHER, AnalyticsModule.DISPATCHER}) {
            CountDownLatch done = new CountDownLatch(1);
            TaskDispatcher.getDispatcher(thread).enqueueTask(done::countDown);
            // The await result is ignored. A slow thread can delay teardown by up to 30 s per
            // entry, but it does not fail the test.
            done.await(30, TimeUnit.SECONDS);
        }
    }

    protected void result(String s, DroiError e) {
        json.set(s);
        error.set(e);
    }

    /** Runs the main looper until the condition holds; fails if it doesn't within 5 s. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 500 rounds with a 10 ms sleep make the 5 s limit. Each round first runs the main-thread
        // work posted so far.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    protected void waitForResult() throws InterruptedException {
        // Completion is seen only when result stores a non-null error, so a callback passing null
        // times out here.
        idleUntil(() -> error.get() != null);
        assertNotNull("no answer", error.get());
    }

    /** The screen `from` opened (for a result or not), started. */
    protected static <T extends Activity> T opened(Activity from, Class<T> screen) throws InterruptedException {
        ShadowActivity shadow = shadowOf(from);
        // Peeking leaves the intent in place, so getNextStartedActivity can still take it below.
        idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertNotNull("no screen opened", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Starting from the captured intent lets the new screen read the extras it was opened
        // with.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    protected static TextView view(Activity a, String id) {
        return (TextView) a.findViewById(ResourceUtil.getViewId(a, id));
    }

    protected static String string(String name) {
        return RuntimeEnvironment.getApplication().getString(ResourceUtil.getStringId(RuntimeEnvironment.getApplication(), name));
    }
}
