/*
 * Robolectric tests that point ConfigManager at a local HttpServer and check what each fetch
 * leaves behind: stored configs, getNpt values, dimensions, retry counts and callback results. The
 * status field controls the server's answer, and waitFor idles the main looper the manager is
 * given. The last test advances the paused looper clock to show that a failed global fetch is
 * retried after five minutes, not four.
 */
package app.config.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.transsion.athena.core.data.model.ReportBatch;
import com.transsion.athena.core.data.model.ReportConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.config.ConfigCallback;
import app.config.ConfigLoader;
import app.config.task.source.ConfigSource;

/** The Athena config fetch: global and per-app configs fetched on the "Athena Network" queue and applied. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ConfigManagerTest {
    private HttpServer server;
    private String base;
    /** What the server answers: an HTTP status, or -1 to drop the connection unanswered. */
    private volatile int status = 200;
    /**
     * Synchronized because the server's handler thread appends to it while the test thread reads
     * it.
     */
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> states = new ArrayList<>();
    private final List<String> results = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free loopback port, and base is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            bodies.add(ex.getRequestURI().getPath() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            int status = this.status;
            if (status == -1) {
                ex.close();
                return;
            }
            // The reply names the path that was hit, so assertions can tell the global config and
            // the app config apart.
            byte[] out = ("{\"at\":\"" + ex.getRequestURI().getPath() + "\"}").getBytes(StandardCharsets.UTF_8);
            if (status == 200) {
                ex.sendResponseHeaders(200, out.length);
                try (OutputStream o = ex.getResponseBody()) {
                    o.write(out);
                }
            } else {
                // A length of -1 sends the status with no body, as a 304 or 500 reply would be
                // sent.
                ex.sendResponseHeaders(status, -1);
            }
            ex.close();
        });
        server.start();
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private ConfigManager manager(ConfigSource source) {
        // The main looper is the manager's looper, so its posted work runs only when the test
        // idles it; the lambda records every state the manager reports.
        return new ConfigManager(source, Looper.getMainLooper(), state -> states.add(state));
    }

    private ConfigCallback callback() {
        return new ConfigCallback() {
            @Override
            public void onResult(int type, boolean hasConfig) {
                results.add(type + ":" + hasConfig);
            }
        };
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper on each turn so that work posted
     * from the network thread gets run.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fetchedConfigsAreSavedAndLoaded() throws Exception {
        ConfigManager manager = manager(ConfigSource.getDefault());
        ReportConfig global = new ReportConfig(3600000L, "p".getBytes());
        ReportBatch app = new ReportBatch(7);
        long before = System.currentTimeMillis();
        manager.requestGlobalConfig(base + "/global", global, callback());
        manager.requestAppConfig(7, base + "/app", app, 3, 60000L, callback());
        waitFor(() -> manager.getPendingCount() == 0);

        assertEquals("{\"at\":\"/global\"}", ConfigLoader.loadAppConfig().getGlobalConfig());
        assertEquals("{\"at\":\"/app\"}", ConfigLoader.loadAppConfig().getAppConfig(7));
        // Index 1 is the second request, the app fetch, whose body must name the app id 7.
        assertTrue(bodies.get(1).contains("\"sname\":\"7\""));
        // Each getNpt value must be at least the start time plus the interval passed in: before +
        // 3600000 for the global config and before + 60000 for app 7.
        assertTrue(global.getNpt() >= before + 3600000L);
        assertEquals(3, app.getDimension());
        assertTrue(app.getNpt() >= before + 60000L);
        assertTrue(results.contains("7:true"));
        assertTrue(results.contains("0:true"));
        assertFalse(states.isEmpty());
    }

    @Test
    public void notModifiedOnlyReschedulesAndAFailureCountsARetry() throws Exception {
        ConfigSource source = new ConfigSource(null);
        ConfigManager manager = manager(source);
        ReportBatch app = new ReportBatch(3);
        status = 304;
        manager.requestAppConfig(3, base + "/app", app, 5, 60000L, callback());
        waitFor(() -> manager.getPendingCount() == 0);
        // A 304 stores nothing and reports false, yet the passed dimension 5 is still applied and
        // getNpt is set.
        assertNull(source.get("app_3"));
        assertEquals(5, app.getDimension());
        assertTrue(app.getNpt() > 0);
        assertEquals(Collections.singletonList("3:false"), results);

        status = 500;
        manager.requestAppConfig(3, base + "/app", app, 5, 60000L, callback());
        waitFor(() -> manager.getPendingCount() == 0);
        // A 500 adds one retry and still stores nothing.
        assertEquals(1, app.getRetryCount());
        assertNull(source.get("app_3"));
    }

    @Test
    public void aGlobalFetchWithoutAnswerIsRetriedAfterFiveMinutes() throws Exception {
        ConfigSource source = new ConfigSource(null);
        ConfigManager manager = manager(source);
        status = -1;
        manager.requestGlobalConfig(base + "/global", new ReportConfig(3600000L, "p".getBytes()), null);
        waitFor(() -> manager.getPendingCount() == 0);
        assertNull(source.get("global"));
        // Counts the requests made so far, retries of the failed fetch included, to prove that
        // none follows within the first four minutes.
        int tries = bodies.size();
        status = 200;

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        // The real sleep gives the network thread time to send a request, had one been started
        // early.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tries, bodies.size());
        // One more minute reaches the five-minute mark, and the retry succeeds now that status is
        // 200.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> source.get("global") != null);
        assertEquals(0, manager.getPendingCount());
    }
}
