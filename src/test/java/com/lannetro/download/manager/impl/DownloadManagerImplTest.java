/*
 * Runs the download engine against a JDK HttpServer on loopback. The server answers every /files/
 * path with a body built from that path, so the test can compute each file's content and MD5 in
 * advance. A shared counter makes the next n requests fail with 503, and another counts all
 * requests. A listener registered in setUp puts each status of 3 or higher on a queue. The tests
 * read those as end states: 3 after a good, checked download, 5 after retries run out, 6 after a
 * digest mismatch. Each test enqueues sources, calls scheduleNext, then takes end states from that
 * queue in order.
 */
package com.lannetro.download.manager.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.lannetro.download.bean.DownloadConfig;
import com.lannetro.download.bean.DownloadSource;
import com.lannetro.download.bean.DownloadStatus;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

/** The download engine as MvDownloadManager builds it (one task at a time, tag "mvres"), against a loopback server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class DownloadManagerImplTest {

    private HttpServer server;
    private final AtomicInteger failuresLeft = new AtomicInteger();
    private final AtomicInteger requests = new AtomicInteger();
    private final LinkedBlockingQueue<DownloadStatus> finished = new LinkedBlockingQueue<>();
    private Application app;
    private DownloadManagerImpl manager;

    /**
     * The name followed by each index from 0 to 2999, so each path gets a distinct body of several
     * kilobytes. For "/files/a.zip" it starts "/files/a.zip0/files/a.zip1".
     */
    private static byte[] body(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3000; i++) sb.append(name).append(i);
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(byte[] data) throws Exception {
        // BigInteger drops leading zero digits, so the loop pads the hex string back to 32
        // characters. A digest whose first byte is 0x0f, for example, prints as 31 digits before
        // padding.
        String hex = new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)).toString(16);
        while (hex.length() < 32) hex = "0" + hex;
        return hex;
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free loopback port; source() reads the real port back from
        // the server's address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/", exchange -> {
            requests.incrementAndGet();
            byte[] data = body(exchange.getRequestURI().getPath());
            // getAndDecrement keeps counting below zero, but only values above zero mean fail.
            // Setting 2 therefore fails the next two requests and serves every one after that.
            int status = failuresLeft.getAndDecrement() > 0 ? 503 : 200;
            // A length of -1 tells HttpServer to send no body with the 503.
            exchange.sendResponseHeaders(status, status == 200 ? data.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (status == 200) out.write(data);
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        // New manager and listener for each test, so the end-state queue only ever holds statuses
        // from the current test.
        manager = new DownloadManagerImpl(app, new DownloadConfig(new OkHttpClient(), 1, "mvres"));
        manager.addListener(status -> {
            if (status.getDownStatus() >= 3) finished.add(status);
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private DownloadSource source(String name) throws Exception {
        String path = "/files/" + name;
        DownloadSource source = new DownloadSource("http://" + server.getAddress().getAddress().getHostAddress()
                + ":" + server.getAddress().getPort() + path);
        // The expected digest comes from the same body() the server uses for this path, so a
        // correct download always passes the check.
        source.setMd5(md5(body(path)));
        source.setNeedCheckMd5(true);
        return source;
    }

    private DownloadStatus nextFinished() throws InterruptedException {
        DownloadStatus status = finished.poll(20, TimeUnit.SECONDS);
        assertNotNull("no download finished", status);
        return status;
    }

    @Test
    public void queuedFilesAreDownloadedOneAfterAnotherCheckedAndScanned() throws Exception {
        DownloadSource first = source("a.zip");
        DownloadSource second = source("b.zip");
        manager.enqueue(first);
        manager.enqueue(second);
        // Both sources are queued before scheduleNext, so the order of end states shows whether
        // they ran one after the other in enqueue order.
        manager.scheduleNext();

        List<String> done = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            DownloadStatus status = nextFinished();
            assertEquals(3, status.getDownStatus());
            File file = new File(status.getInfo().getLocalPath());
            assertArrayEquals(body(Uri.parse(status.getInfo().getSourcePath()).getPath()), Files.readAllBytes(file.toPath()));
            // The saved file is named after the expected MD5, not after the source name.
            assertEquals(status.getInfo().getMd5(), file.getName());
            done.add(status.getInfo().getSourcePath());
        }
        assertEquals(first.getSourcePath(), done.get(0));
        assertEquals(second.getSourcePath(), done.get(1));
        assertFalse(manager.hasActiveTasks());

        List<String> scanned = new ArrayList<>();
        // Each finished file is announced with a media-scanner broadcast whose data is the local
        // path; both downloads must appear there.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) scanned.add(intent.getData().getPath());
        }
        assertTrue(scanned.contains(first.getLocalPath()));
        assertTrue(scanned.contains(second.getLocalPath()));
    }

    @Test
    public void failedDownloadIsRetriedWhileRetriesRemainThenReportedFailed() throws Exception {
        failuresLeft.set(1);
        DownloadSource retried = source("c.zip");
        retried.setRetryCount(1);
        manager.enqueue(retried);
        manager.scheduleNext();
        // One 503, then one retry that succeeds: two requests in all, and the download ends in
        // state 3.
        assertEquals(3, nextFinished().getDownStatus());
        assertEquals(2, requests.get());

        failuresLeft.set(2);
        DownloadSource failing = source("d.zip");
        failing.setRetryCount(1);
        manager.enqueue(failing);
        manager.scheduleNext();
        DownloadStatus failed = nextFinished();
        assertEquals(5, failed.getDownStatus());
        assertEquals(503, failed.getFailCode());
        // Two more requests, both 503: the first attempt plus its single retry. The task then ends
        // in state 5, carrying the last HTTP code, and nothing is left running.
        assertEquals(4, requests.get());
        assertFalse(manager.hasActiveTasks());
    }

    @Test
    public void fileWhoseMd5DoesNotMatchIsDeletedAndReported() throws Exception {
        DownloadSource source = source("e.zip");
        // Replaces the digest source() set with one the served body does not match.
        source.setMd5("00000000000000000000000000000000");
        manager.enqueue(source);
        manager.scheduleNext();
        DownloadStatus status = nextFinished();
        assertEquals(6, status.getDownStatus());
        // The file must already be deleted from disk by the time the mismatch is reported.
        assertFalse(new File(source.getLocalPath()).exists());
    }
}
