package com.ixvirex.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Looper;

import com.ixvirex.sdk.DroiError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<CoreService>> services = new ArrayList<>();

    @Before
    public void setUp() {
        Core.initialize(app);
    }

    @After
    public void tearDown() {
        for (ServiceController<CoreService> service : services) {
            service.destroy();
        }
    }

    @Test
    public void deviceIdReachesTheAccountCallbackAndStays() throws Exception {
        String first = deviceIdInBackground();
        assertNotNull(first);
        assertEquals(first, deviceIdInBackground());
        assertEquals(first, Core.getDroiDeviceId());
    }

    @Test
    public void electionServesOneServiceUntilANewerClient() throws Exception {
        // The test takes the election lock itself first, so the service started next finds it held
        // and stops itself.
        SocketLock lock = new SocketLock(CoreService.LOCKER_NAME);
        assertTrue(lock.timedLock(0));
        // A service that loses the election stops itself right after its start command.
        assertTrue(shadowOf(start()).isStoppedBySelf());
        lock.release();

        CoreService first = start();
        String[] answer = awaitAnswer(Core.getCoreServiceVersion());
        assertFalse(shadowOf(first).isStoppedBySelf());
        assertEquals(app.getPackageName(), answer[0]);
        String[] ids = answer[1].split(",");
        // The second answer line carries the device id as its two UUID halves in decimal, most
        // significant first.
        assertEquals(Core.getDroiDeviceId(), new UUID(Long.parseLong(ids[0]), Long.parseLong(ids[1])).toString());
        assertEquals(Core.getCoreServiceVersion(), answer[2]);
        assertNotNull(ask(Core.getCoreServiceVersion()));

        // While the first service serves, another one started stops itself.
        assertTrue(shadowOf(start()).isStoppedBySelf());

        // A client of a higher version is still answered, and the serving service then hands over
        // and closes.
        assertNotNull(ask("999.0"));
        long end = System.currentTimeMillis() + 5000;
        // The server closes asynchronously, so poll for up to 5 s until nothing answers.
        while (ask(Core.getCoreServiceVersion()) != null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertNull(ask(Core.getCoreServiceVersion()));
    }

    private CoreService start() {
        ServiceController<CoreService> service = Robolectric.buildService(CoreService.class,
                new Intent(app, CoreService.class)).create().startCommand(0, services.size() + 1);
        services.add(service);
        return service.get();
    }

    /**
     * The local server's three answer lines to a client of that version; null when none answers,
     * also when a closing server drops the connection that it had queued.
     */
    static String[] ask(String version) throws IOException {
        LocalSocket socket = new LocalSocket();
        try {
            socket.connect(new LocalSocketAddress(CoreService.SOCKET_NAME));
            OutputStream out = socket.getOutputStream();
            out.write((version + "\n").getBytes("UTF-8"));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            // Exactly three lines are read. A server that drops a queued connection gives a null
            // first line, which counts as no answer.
            String[] answer = {in.readLine(), in.readLine(), in.readLine()};
            return answer[0] == null ? null : answer;
        } catch (IOException e) {
            return null;
        } finally {
            socket.close();
        }
    }

    static String[] awaitAnswer(String version) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        String[] answer;
        // The server comes up in the background, so it may take a few tries before one answers.
        while ((answer = ask(version)) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertNotNull("no local server", answer);
        return answer;
    }

    private String deviceIdInBackground() throws InterruptedException {
        final Object[] got = new Object[3];
        // Returns false when no request is started, which fails the test at once.
        assertTrue(DroiAccountSDKCoreHelper.getDeviceIdInBackground(app, (deviceId, error) -> {
            got[0] = deviceId;
            got[1] = error;
            got[2] = Looper.myLooper();
        }));
        long end = System.currentTimeMillis() + 5000;
        // got[1] is the callback's error, set whether or not the call succeeded, so it marks that
        // the callback ran.
        while (got[1] == null && System.currentTimeMillis() < end) {
            // The callback is posted to the main looper, which only runs when idled here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(String.valueOf(got[1]), ((DroiError) got[1]).isOk());
        // The account callback must run on the main thread.
        assertSame(Looper.getMainLooper(), got[2]);
        return (String) got[0];
    }
}
