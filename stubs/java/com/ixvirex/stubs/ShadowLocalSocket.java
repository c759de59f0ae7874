/*
 * Stand-in for Android's local socket, which the Robolectric host can't open: a Robolectric shadow
 * of android.net.LocalSocket that connects to a name bound by ShadowLocalServerSocket over loopback
 * TCP within this JVM. robolectric.properties applies it to every test. No part of the SDK.
 */
package com.ixvirex.stubs;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    Socket socket;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void __constructor__(int sockType) {
    }

    /**
     * A second connect here replaces the socket, where Android's LocalSocket throws IOException
     * "already connected".
     */
    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        socket = new Socket(InetAddress.getLoopbackAddress(), ShadowLocalServerSocket.port(endpoint.getName()));
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        return connected().getInputStream();
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        return connected().getOutputStream();
    }

    @Implementation
    protected void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }

    private Socket connected() throws IOException {
        if (socket == null) {
            throw new IOException("not connected");
        }
        return socket;
    }
}
