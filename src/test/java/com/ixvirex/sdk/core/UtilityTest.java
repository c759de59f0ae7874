package com.ixvirex.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.ixvirex.sdk.core.priv.FileDescriptorHelper;
import com.ixvirex.stubs.CloudStandIn;
import com.ixvirex.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The cache proxy, once loaded, stays loaded for later tests (the handlers are static): the test
 * that starts unloaded sorts first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UtilityTest {
    private CloudStandIn cloud;
    private ICoreService service;

    @Before
    public void setUp() {
        Core.initialize(RuntimeEnvironment.getApplication());
        cloud = new CloudStandIn().start().pointSdkHere();
        // Bound without a start command; calls go straight through the binder the service returns.
        CoreService coreService = Robolectric.buildService(CoreService.class).create().get();
        service = ICoreService.Stub.asInterface(coreService.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * As these tests use them, method 0 loads the proxy from "data", 1 returns a bitmap
     * descriptor, and 3 prefetches a url.
     */
    private Bundle call(int m, Bundle in) throws Exception {
        return service.callMethod(CoreServiceDocker.makeHandlerCode(CoreServiceDocker.CATEGORY_DROI_UTILITY, m), in);
    }

    private static Bundle bitmapArgs(String url, int width, int height) {
        Bundle in = new Bundle();
        in.putString("url", url);
        in.putInt("preferredWidth", width);
        in.putInt("preferredHeight", height);
        return in;
    }

    private void loadProxy() throws Exception {
        Bundle load = new Bundle();
        // The path is relative to the directory the tests run in.
        load.putParcelable("data", ParcelFileDescriptor.open(new File("target/libcacheproxy.so"),
                ParcelFileDescriptor.MODE_READ_ONLY));
        assertTrue(call(0, load).getBoolean("result"));
    }

    @Test
    public void theFullPoolRefusesABitmapCallAtOnce() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Every request on this route waits for the latch and then answers 404.
        cloud.route("/held/", (method, path, headers, body) -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return new StandInServer.Answer(404, null);
        });
        loadProxy();
        String url = "http://" + cloud.hostAndPort() + "/held/40x30.png";
        BlockingQueue<Bundle> returned = new LinkedBlockingQueue<>();
        // One thread per call, so all 14 calls are issued at once.
        ExecutorService callers = Executors.newFixedThreadPool(14);
        try {
            // the pool runs 3 and queues 10 of these 14 calls, which wait for the server; it refuses one
            for (int i = 0; i < 14; i++) {
                callers.submit(() -> returned.add(call(1, bitmapArgs(url, 0, 0))));
            }
            // The refused call answers without waiting for the server, so it arrives first and
            // empty.
            Bundle refused = returned.poll(10, TimeUnit.SECONDS);
            assertNotNull(refused);
            assertTrue(refused.isEmpty());
        } finally {
            // Released in finally so that held requests finish even when an assertion above fails.
            release.countDown();
            callers.shutdown();
        }
        assertTrue(callers.awaitTermination(30, TimeUnit.SECONDS));
        // 14 calls less the refused one already taken gives 13.
        assertEquals(13, returned.size());
    }

    @Test
    public void bitmapsOnlyAfterProxyLoaded() throws Exception {
        String url = "http://" + cloud.hostAndPort() + "/images/40x30.png";
        // Before loading, a bitmap call has no result, a prefetch is empty, and a load without
        // "data" fails.
        assertFalse(call(1, bitmapArgs(url, 20, 10)).containsKey("result"));
        assertTrue(call(3, bitmapArgs(url, 0, 0)).isEmpty());
        assertFalse(call(0, new Bundle()).getBoolean("result"));

        loadProxy();

        // An empty url is refused with an empty bundle.
        assertTrue(call(3, bitmapArgs("", 0, 0)).isEmpty());
        assertTrue(call(3, bitmapArgs(url, 0, 0)).getBoolean("result"));
        cloud.stop(); // prefetch filled the cache: served from it now
        ParcelFileDescriptor pfd = call(1, bitmapArgs(url, 20, 10)).getParcelable("result");
        assertNotNull(pfd);
        byte[] png = FileDescriptorHelper.toBytes(pfd);
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The 40x30 source comes back at the preferred 20x10.
        assertEquals(20, bitmap.getWidth());
        assertEquals(10, bitmap.getHeight());
    }
}
