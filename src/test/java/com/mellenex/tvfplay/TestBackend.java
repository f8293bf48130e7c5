package com.mellenex.tvfplay;

import stubs.server.BackendServer;

/**
 * One backend replacement per test JVM, with the app's "api.origin" setting pointed at it (the
 * app's clients are built once per process, so every test shares the same server).
 */
public final class TestBackend {
    private static BackendServer server;

    public static synchronized BackendServer get() {
        if (server == null) {
            server = BackendServer.start(Integer.getInteger("server.port", 0));
            System.setProperty("api.origin", server.origin());
        }
        return server;
    }

    private TestBackend() {
    }
}
