package com.ixvirex.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.ixvirex.sdk.DroiExceptionErrorCode;
import com.ixvirex.sdk.core.priv.FileDescriptorHelper;
import com.ixvirex.sdk.core.priv.ParcelableBinder;
import com.ixvirex.sdk.core.priv.PersistSettings;
import com.ixvirex.sdk.core.priv.UnbindFlags;
import com.ixvirex.stubs.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceBinderTest {
    /**
     * In these tests, GET_DEVICE_ID + 1 registers a network callback and GET_DEVICE_ID + 2 removes
     * it.
     */
    private static final int GET_DEVICE_ID = 0x100001;
    private final Context app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<Bundle> results = new LinkedBlockingQueue<>();
    private final IBackgroundBundleCallback callback = new IBackgroundBundleCallback.Stub() {
        @Override
        public void result(boolean ok, Bundle bundle) {
            results.add(bundle);
        }
    };
    private CloudStandIn cloud;
    private ServiceController<CoreService> service;
    private ICoreService core;

    @Before
    public void setUp() {
        Core.initialize(app);
        // /echo answers with the content-encoding header and the body, so a test can see whether
        // the body was compressed.
        cloud = new CloudStandIn().start().pointSdkHere();
        cloud.route("/echo", (method, path, headers, body) -> CloudStandIn.ok(headers.get("content-encoding") + ":" + body));
        Intent intent = new Intent(app, CoreService.class);
        service = Robolectric.buildService(CoreService.class, intent).create();
        // The binder from onBind is used in-process through asInterface.
        core = ICoreService.Stub.asInterface(service.get().onBind(intent));
    }

    @After
    public void tearDown() {
        service.destroy();
        cloud.stop();
    }

    @Test
    public void cloudCallsReturnTheBodyCompressedUnlessAsked() throws Exception {
        Bundle header = CoreService.createDefaultBundleForCloudCall();
        // The default header sends gzip; KEY_NOT_COMP sends no encoding, which shows as "null".
        assertEquals("gzip:hi", body(core.callCloudService(header, "/echo", pfd("hi"))));
        header.putBoolean(CoreService.KEY_NOT_COMP, true);
        assertEquals("null:hi", body(core.callCloudService(header, "/echo", pfd("hi"))));
        core.callCloudServiceInBackground(header, "/echo", pfd("in background"), callback);
        assertEquals("null:in background", body(results.poll(5, TimeUnit.SECONDS)));

        Bundle failed = core.callCloudService(header, "/nowhere", null);
        // An HTTP 404 comes back as its mapped error code, with a message naming 404.
        assertEquals(DroiExceptionErrorCode.toErrorCode(404), failed.getInt(CoreService.KEY_ERR_CODE));
        assertTrue(failed.getString(CoreService.KEY_ERR_MSG).contains("404"));
    }

    @Test
    public void callsTheFullTaskPoolRefusesAnswerAtOnce() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        BlockingQueue<Bundle> held = new LinkedBlockingQueue<>();
        IBackgroundBundleCallback holding = new IBackgroundBundleCallback.Stub() {
            @Override
            public void result(boolean ok, Bundle bundle) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                held.add(bundle);
            }
        };
        BlockingQueue<String> refused = new LinkedBlockingQueue<>();
        IBackgroundBundleCallback refusal = new IBackgroundBundleCallback.Stub() {
            @Override
            public void result(boolean ok, Bundle bundle) {
                refused.add(ok + ", " + (bundle == null ? null : bundle.getString(CoreService.KEY_ERR_MSG)));
            }
        };
        Bundle header = CoreService.createDefaultBundleForCloudCall();
        // the pool's 3 workers hold their answers in the callback and 10 calls fill its queue
        for (int i = 0; i < 13; i++) {
            core.callCloudServiceInBackground(header, "/echo", pfd("held"), holding);
        }
        // The direct call runs on its own thread so a blocked pool cannot hang the test; it has 10
        // s to answer.
        FutureTask<Bundle> sync = new FutureTask<>(() -> core.callCloudService(header, "/echo", pfd("hi")));
        Thread caller = new Thread(sync);
        caller.setDaemon(true);
        caller.start();
        try {
            // With the pool full, the direct call returns null.
            assertNull(sync.get(10, TimeUnit.SECONDS));
            core.callCloudServiceInBackground(header, "/echo", pfd("hi"), refusal);
            core.callMethodInBackground(GET_DEVICE_ID, new Bundle(), refusal);
            // A refused cloud call answers false with a message; a refused method call answers
            // false with no bundle.
            assertEquals("false, callCloudService fail. task not queued", refused.poll());
            assertEquals("false, null", refused.poll());
        } finally {
            // Released in finally so the held workers finish even if an assertion fails.
            release.countDown();
        }
        // All 13 held calls still complete once released.
        for (int i = 0; i < 13; i++) {
            assertEquals("gzip:held", body(held.poll(10, TimeUnit.SECONDS)));
        }
    }

    @Test
    public void methodsAnswerTheDeviceId() throws Exception {
        String deviceId = core.callMethod(GET_DEVICE_ID, new Bundle()).getString("Result");
        assertEquals(Core.getDroiDeviceId(), deviceId);
        core.callMethodInBackground(GET_DEVICE_ID, new Bundle(), callback);
        assertEquals(deviceId, results.poll(5, TimeUnit.SECONDS).getString("Result"));
        // An unknown method code answers null.
        assertNull(core.callMethod(0x7fffffff, new Bundle()));
    }

    @Test
    public void networkCallbackHearsChangesUntilUnregistered() throws Exception {
        Bundle in = new Bundle();
        in.putParcelable(CoreService.KEY_BINDER, new ParcelableBinder(callback.asBinder()));
        // The callback binder goes in under KEY_BINDER, wrapped in a ParcelableBinder.
        core.callMethod(GET_DEVICE_ID + 1, in);
        networkChanges();
        // The callback receives the network state as a string.
        assertEquals(String.valueOf(NetworkUtils.getNetworkState(app)), results.poll().getString(CoreService.KEY_STRING));

        core.callMethod(GET_DEVICE_ID + 2, in);
        networkChanges();
        // After the callback is removed, a change delivers nothing.
        assertTrue(results.isEmpty());
    }

    @Test
    public void serviceChangeStoresTheNewHostAndFlagsUnbind() {
        // uidu and uidl become the device id as UUID(5, 7); pkgName is stored and the unbind flag
        // is set.
        app.sendBroadcast(new Intent("com.ixvirex.openplatform.service.action.SERVICE_CHANGED")
                .putExtra("uidu", 5L).putExtra("uidl", 7L).putExtra("pkgName", "com.other.app"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new UUID(5, 7).toString(), Core.getDroiDeviceId());
        assertEquals("com.other.app", PersistSettings.instance("config").getString("pkgname", null));
        assertTrue(UnbindFlags.getInstance().contains("key_unbind"));
    }

    private void networkChanges() {
        // Receivers run on the main looper, so it is idled after the broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ParcelFileDescriptor pfd(String text) throws Exception {
        return FileDescriptorHelper.fromByteArray(text.getBytes("UTF-8"));
    }

    private static String body(Bundle result) throws Exception {
        return new String(FileDescriptorHelper.toBytes((ParcelFileDescriptor) result.getParcelable(CoreService.KEY_PFD)), "UTF-8");
    }
}
