/*
 * Tests PostEventFileTask against a local HttpServer that listens on a free loopback port. The
 * server records every request into received, can hold its reply on the hold latch, and answers
 * with whatever status the test sets. Tasks either go through a TaskExecutor built on a
 * main-looper Handler or run directly on the test thread. Deletion of the event file is the sign
 * that an upload finished, so asynchronous tests poll for it with waitFor.
 */
package app.report.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.transsion.athena.core.data.model.ReportPayload;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Event files posted through the TaskExecutor queue ("Athena Network"). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class PostEventFileTaskTest {
    /**
     * Gives each test fresh event files, which are removed after the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private ReportPayload payload;
    /**
     * Volatile because server handler threads read it while the test thread writes it; 500 turns
     * every later post into a failure.
     */
    private volatile int status = 200;
    /**
     * A latch with count 0 lets await return at once. A test swaps in a count-1 latch before its
     * request, so the handler sees the new latch and keeps the reply open.
     */
    private volatile CountDownLatch hold = new CountDownLatch(0);
    /**
     * Synchronized because handlers on pool threads add to it while the test thread reads its
     * size.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws Exception {
        // Port 0 makes the system pick a free port, which is read back when the payload URL is
        // built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            // Each request becomes one string of method, X-App-Id, X-Event-Count and body, so an
            // assertion compares a whole request, for example "POST 42 2 {...}\n{...}\n".
            received.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-App-Id") + " "
                    + ex.getRequestHeaders().getFirst("X-Event-Count") + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            try {
                // Waits at most 10 s, so a test that never releases the latch cannot block handler
                // threads forever.
                hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // A length of -1 sends the status with no response body.
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        server.start();
        // Any path matches the "/" context, so /events reaches the same handler.
        payload = new ReportPayload("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/events", 5000);
    }

    @After
    public void stopServer() {
        // Releases any handler still blocked on hold before the server stops.
        hold.countDown();
        server.stop(0);
    }

    /**
     * newFile fails if the name already exists in the folder, which is why every test uses a
     * distinct file name.
     */
    private File eventFile(String name, String text) throws Exception {
        File f = folder.newFile(name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * Polls every 20 ms and fails with "timed out" once 10 s have passed.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private final TaskExecutor executor = new TaskExecutor(new Handler(Looper.getMainLooper()));

    @Test
    public void anUploadFileIsPostedWithItsLineCountThenDeleted() throws Exception {
        // Two newline-terminated lines, so the expected X-Event-Count header is 2.
        File file = eventFile("events_upload_1", "{\"e\":1}\n{\"e\":2}\n");
        executor.submit(new PostEventFileTask(42L, file, payload));
        waitFor(() -> !file.exists());
        assertEquals(Collections.singletonList("POST 42 2 {\"e\":1}\n{\"e\":2}\n"), received);
    }

    @Test
    public void aFailedPostKeepsTheFileAndOtherFilesAreNotSent() throws Exception {
        status = 500;
        File file = eventFile("events_upload_2", "{\"e\":1}\n");
        PostEventFileTask task = new PostEventFileTask(42L, file, payload);
        // run() is called on the test thread, so the request has been answered by the time it
        // returns.
        task.run();
        assertEquals(1, received.size());
        assertTrue(file.exists());

        // This file differs from the first only in its events_pending_ prefix; the test expects no
        // request for it and expects the file to stay.
        File other = eventFile("events_pending_3", "{\"e\":1}\n");
        PostEventFileTask skipped = new PostEventFileTask(42L, other, payload);
        skipped.run();
        assertEquals(1, received.size());
        assertTrue(other.exists());
    }

    @Test
    public void aTaskAlreadyPendingIsNotQueuedTwice() throws Exception {
        // Holding the reply keeps the first task running while the duplicate is submitted.
        hold = new CountDownLatch(1);
        File file = eventFile("events_upload_4", "{\"e\":1}\n");
        executor.submit(new PostEventFileTask(7L, file, payload));
        // Once the request has arrived, the first task is known to be in flight.
        waitFor(() -> received.size() == 1);
        executor.submit(new PostEventFileTask(7L, file, payload));
        hold.countDown();
        waitFor(() -> !file.exists());
        // Gives a wrongly queued duplicate 300 ms to post before the count is checked.
        Thread.sleep(300);
        assertEquals(1, received.size());

        // The file was deleted by the first upload and is written again. A new submit with key 7
        // must post once more, which shows that the key is free after the task ends.
        Files.write(file.toPath(), "{\"e\":5}\n".getBytes(StandardCharsets.UTF_8));
        executor.submit(new PostEventFileTask(7L, file, payload));
        waitFor(() -> !file.exists());
        assertEquals(2, received.size());
        assertFalse(file.exists());
    }

    @Test
    public void aTaskThatEndsAtOnceFreesItsKey() throws Exception {
        final List<String> runs = Collections.synchronizedList(new ArrayList<>());
        // A task with the fixed key "quick" whose work only records a run.
        class Quick extends Task<Object> {
            int keyCalls;

            @Override
            protected String getKey() {
                // Only calls made off the thread named "Athena Network" are counted. The second
                // such call on one instance sleeps 300 ms, which delays that key lookup.
                if (!"Athena Network".equals(Thread.currentThread().getName()) && ++keyCalls == 2) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException ignored) {
                    }
                }
                return "quick";
            }

            @Override
            public Object doWork() {
                runs.add("run");
                return null;
            }
        }
        executor.submit(new Quick());
        waitFor(() -> runs.size() == 1);
        // The second Quick is submitted 100 ms after the first ran, while the first instance's
        // delayed key lookup may still be sleeping; the test requires it to run anyway.
        Thread.sleep(100);
        executor.submit(new Quick());
        waitFor(() -> runs.size() == 2);
    }
}
