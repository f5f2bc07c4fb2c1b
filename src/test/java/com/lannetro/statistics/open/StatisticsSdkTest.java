/*
 * Feeds one named page event into StatisticsSdk and polls until the backend started by
 * BackendStandIn has decoded it. The test then reads the backend's counters through its state
 * endpoint with OkHttp and the event database through LogDatabaseManager. It checks that the event
 * arrived together with the app info event, that the record is marked sent, and that the event's
 * counter stays at one.
 */
package com.lannetro.statistics.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannetro.statistics.db.helper.LogDatabaseManager;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Statistics SDK started by VshowApplication.onCreate (StatisticsSdk.init with the version name). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StatisticsSdkTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        // Runs before each test, once the class-level backend is up.
        Providers.start(RuntimeEnvironment.getApplication());
    }

    private static JsonObject standInCounters() throws Exception {
        // ensureStarted is called again only to get the base address; the state path is appended
        // to it.
        Request request = new Request.Builder().url(BackendStandIn.ensureStarted() + "/_stub/state").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Only the "counters" object under "data" in the JSON answer is returned; the test
            // checks for event names in it.
            return new JsonParser().parse(response.body().string()).getAsJsonObject()
                    .getAsJsonObject("data").getAsJsonObject("counters");
        }
    }

    /**
     * The condition is checked first, so a condition that already holds returns at once. After
     * that it is retried every 300 ms, and the assertion fails with the description once 30 s have
     * passed.
     */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(300);
        }
    }

    @Test
    public void pageEventIsStoredThenUploadedAsProtobufBatchAndMarkedSent() throws Exception {
        // The nanoTime suffix makes the event name unique, so counters left by other runs against
        // the same backend cannot match it.
        final String name = "test_page_view_" + System.nanoTime();
        StatisticsEvent event = new StatisticsEvent();
        event.setEventName(name);
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "status_saver");
        event.setEventParams(params);
        StatisticsSdk.INSTANCE.add(event);

        waitFor("the stand-in to decode the event " + name, () -> {
            // reportEvent is called on every poll, so the upload is retried until the counter for
            // this name shows up.
            StatisticsSdk.INSTANCE.reportEvent();
            return standInCounters().has("event:" + name);
        });
        // the app info written at init goes up too, under its own event name
        assertTrue(standInCounters().has("event:info_app"));
        // the collector's answer (code 1) marks the uploaded record sent, so it is not sent again
        waitFor("the record to be marked sent", () -> !LogDatabaseManager.getInstance().getDatabase()
                .eventDao().getByUploadStateAndName(2, name).isEmpty());
        // Exactly 1, even though reportEvent ran on every poll: once the record was marked sent,
        // later calls did not upload it again.
        assertEquals(1L, standInCounters().get("event:" + name).getAsLong());
    }
}
