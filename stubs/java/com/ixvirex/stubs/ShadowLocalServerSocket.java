/*
 * Stand-in for Android's local (abstract-namespace) server socket, which the Robolectric host
 * can't open: a Robolectric shadow of android.net.LocalServerSocket that serves each name on a
 * loopback TCP port within this JVM. A name is bound by one socket at a time: binding it again
 * fails, as on Android. Each test's application is a new device, where no name is bound yet.
 * robolectric.properties applies it to every test. No part of the SDK.
 */
package com.ixvirex.stubs;

import android.app.Application;
import android.net.LocalServerSocket;
import android.net.LocalSocket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
    /** The names bound on the device, and the loopback socket serving each. */
    private static final Map<String, ServerSocket> bound = new HashMap<>();
    private static Application device;

    private String name;
    private ServerSocket server;

    @Implementation
    protected void __constructor__(String name) throws IOException {
        synchronized (bound) {
            onDevice();
            if (bound.containsKey(name)) {
                throw new IOException("Address already in use");
            }
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            bound.put(name, server);
        }
        this.name = name;
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        LocalSocket socket = new LocalSocket();
        ((ShadowLocalSocket) Shadow.extract(socket)).socket = server.accept();
        return socket;
    }

    @Implementation
    protected void close() throws IOException {
        synchronized (bound) {
            if (bound.get(name) == server) {
                bound.remove(name);
            }
        }
        server.close();
    }

    /** The loopback port serving a bound name. */
    static int port(String name) throws IOException {
        synchronized (bound) {
            onDevice();
            ServerSocket server = bound.get(name);
            if (server == null) {
                throw new IOException("Connection refused");
            }
            return server.getLocalPort();
        }
    }

    /** Unbinds what an earlier test left bound. Called holding the lock of bound. */
    private static void onDevice() {
        if (device == RuntimeEnvironment.getApplication()) {
            return;
        }
        device = RuntimeEnvironment.getApplication();
        for (ServerSocket server : new ArrayList<>(bound.values())) {
            try {
                server.close();
            } catch (IOException e) {
                // already closed
            }
        }
        bound.clear();
    }
}
