/*
 * Starts the backend server once per JVM and publishes its base address in a system property, so
 * later callers, and the app under test, reuse that same server instead of starting another.
 */
package com.lannetro.status.testing;

import com.lannetro.status.stub.Main;

import java.io.IOException;

/**
 * The backend stand-in (stubs/backend) for runs under Robolectric: started once per JVM on a free loopback
 * port, and named to the app through the system property {@code lannetro.backend}. Call {@link #ensureStarted()}
 * before the app's Application is created (in a {@code @BeforeClass}: Robolectric creates the Application
 * per test method, after the class set-up).
 */
public final class BackendStandIn {

    /** The setting the app reads (com.talriza.chat.net.BackendSetting). */
    public static final String PROPERTY = "lannetro.backend";

    private BackendStandIn() {
    }

    /**
     * Returns the backend's base address. A value already in {@code lannetro.backend} (a server started by an
     * earlier sandbox of this JVM, or given on the command line) is kept; otherwise the stand-in is started
     * and stopped when the JVM exits. {@code -Dbackend.log=true} prints its request log.
     */
    public static synchronized String ensureStarted() {
        // An empty value counts as unset, so a blank command-line setting still starts a server.
        String url = System.getProperty(PROPERTY);
        if (url != null && !url.isEmpty()) {
            return url;
        }
        final Main server;
        try {
            // Port 0 lets the server take any free port, read back below through port(); the last
            // argument is the negation of backend.log, so it is true unless that property is true.
            server = Main.start(0, null, null, !Boolean.getBoolean("backend.log"));
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop, "backend-stand-in-stop"));
        url = "http://127.0.0.1:" + server.port();
        System.setProperty(PROPERTY, url);
        return url;
    }
}
