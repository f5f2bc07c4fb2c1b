package com.talriza.chat.room.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.base.net.HttpClientFactory;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.StandInRequests;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/** Job 6: events reported through EventReporter are kept in the Room table and sent up by the upload task. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EventUploadTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    private static Event1Min stored(int state, String itemId) {
        List<Event1Min> list = EventUploader.getInstance().queryByState(state);
        for (Event1Min e : list) {
            if (itemId.equals(e.item_id)) {
                return e;
            }
        }
        return null;
    }

    private static Event1Min await(int state, String itemId, int nth) throws InterruptedException {
        Event1Min[] found = {null};
        StandInRequests.waitFor(() -> {
            found[0] = stored(state, itemId);
            return found[0] != null && found[0].report_nth == nth;
        });
        return found[0];
    }

    private static void flush() {
        EventReporter.getInstance().scheduleFlush();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void eventIsStoredUploadedAndKeptWhileTheServerFails() throws Exception {
        EventReporter.reportEventWithItem(100500, "video", "v-1");
        Event1Min pending = await(0, "v-1", 1);
        assertNotNull("stored as pending", pending);
        assertTrue("with its head row", pending.headId > 0);

        flush();
        JsonObject request = StandInRequests.await("lannetro/server/report/log");
        assertTrue("sent with its head", StandInRequests.header(request, "X-trassnet-client").contains("deviceid"));
        assertNotNull("marked uploaded after the server's ok", await(2, "v-1", 1));

        // the server cannot be reached: the event goes back to pending, one report more
        String backend = System.getProperty(BackendStandIn.PROPERTY);
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:" + closedPort);
        try {
            EventReporter.reportEventWithItem(100500, "video", "v-2");
            await(0, "v-2", 1);
            flush();
            assertNotNull("kept for a retry", await(0, "v-2", 2));
        } finally {
            System.setProperty(BackendStandIn.PROPERTY, backend);
        }

        flush();
        assertNotNull("sent on the next run", await(2, "v-2", 2));
        assertNotNull("the uploaded one is not sent again", stored(2, "v-1"));
    }

    /** A picture whose download breaks off after its 200 headers is reported (200009) with that code and the time it took. */
    @Test
    public void bodyBrokenOffAfterItsHeadersIsReportedWithItsCode() throws Exception {
        HttpUtils.getInstance();   // its start hangs the CDN listener on the clients
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    socket.getInputStream().read(new byte[8192]);
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\nhalf".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            Request request = new Request.Builder().url("http://127.0.0.1:" + server.getLocalPort() + "/pic/cover.webp").build();
            try (Response response = HttpClientFactory.createClient(null).newCall(request).execute()) {
                response.body().bytes();
            } catch (IOException expected) {
            }
        }
        Event1Min[] failure = {null};
        StandInRequests.waitFor(() -> {
            for (Event1Min e : EventUploader.getInstance().queryByState(0)) {
                failure[0] = e.type == 200009 ? e : failure[0];
            }
            return failure[0] != null;
        });
        assertNotNull(failure[0]);
        assertEquals(200, (int) failure[0].buffer_count);
        assertTrue(String.valueOf(failure[0].counter), failure[0].counter >= 0);
    }
}
