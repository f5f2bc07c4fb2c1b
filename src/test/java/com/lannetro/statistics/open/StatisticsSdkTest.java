package com.lannetro.statistics.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannetro.statistics.db.entity.AccountRecord;
import com.lannetro.statistics.db.entity.EventRecord2;
import com.lannetro.statistics.db.helper.LogDatabaseManager;
import com.lannetro.status.testing.BackendStandIn;
import com.talriza.chat.base.app.BaseApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Statistics SDK started as VshowApplication.onCreate starts it (StatisticsSdk.init with the version name);
 * VshowApplication itself is left out of the build for now, so {@link App} stands in for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = StatisticsSdkTest.App.class)
public class StatisticsSdkTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    /** Starts as VshowApplication does: BaseApplication's preferences, then StatisticsSdk.init in onCreate. */
    public static class App extends BaseApplication {
        @Override
        public void onCreate() {
            super.onCreate();
            StatisticsSdk.INSTANCE.init(this, "1.0.0");
        }

        @Override
        public void attachSdk(Context context) {
        }
    }

    private static JsonObject standInCounters() throws Exception {
        Request request = new Request.Builder().url(BackendStandIn.ensureStarted() + "/_stub/state").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject()
                    .getAsJsonObject("data").getAsJsonObject("counters");
        }
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(300);
        }
    }

    @Test
    public void pageEventIsStoredThenUploadedAsProtobufBatchAndMarkedSent() throws Exception {
        final String name = "test_page_view_" + System.nanoTime();
        StatisticsEvent event = new StatisticsEvent();
        event.setEventName(name);
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "status_saver");
        event.setEventParams(params);
        StatisticsSdk.INSTANCE.add(event);

        waitFor("the stand-in to decode the event " + name, () -> {
            StatisticsSdk.INSTANCE.reportEvent();
            return standInCounters().has("event:" + name);
        });
        // the app info written at init goes up too, under its own event name
        assertTrue(standInCounters().has("event:info_app"));
        // the collector's answer (code 1) marks the uploaded record sent, so it is not sent again
        waitFor("the record to be marked sent", () -> !LogDatabaseManager.getInstance().getDatabase()
                .eventDao().getByUploadStateAndName(2, name).isEmpty());
        assertEquals(1L, standInCounters().get("event:" + name).getAsLong());
    }

    @Test
    public void userAndItemRecordsAreKeptAndQueried() throws Exception {
        final String userId = "u" + System.nanoTime();
        StatisticsSdk.INSTANCE.loginSuccess(userId, "phone", "sms", "");
        waitFor("the user record", () -> StatisticsSdk.INSTANCE.query(userId) != null);
        AccountRecord user = StatisticsSdk.INSTANCE.query(userId);
        assertEquals("phone", user.getAccountType());
        assertEquals("sms", user.getRegistrationType());

        // binding keeps the stored account type and replaces only the visitor association
        StatisticsSdk.INSTANCE.bindSuccess(userId, "visitor-1");
        waitFor("the bound user record", () -> "visitor-1".equals(StatisticsSdk.INSTANCE.query(userId).getVisitorAssociation()));
        assertEquals("phone", StatisticsSdk.INSTANCE.query(userId).getAccountType());

        final String key = "k" + System.nanoTime();
        EventRecord2 item = new EventRecord2(true);
        item.setKey(key);
        item.setValue("v1");
        StatisticsSdk.INSTANCE.add(item);
        waitFor("the item record", () -> !StatisticsSdk.INSTANCE.queryItem(key).isEmpty());
        List<EventRecord2> items = StatisticsSdk.INSTANCE.queryItem(key);
        assertNotNull(items);
        assertEquals("v1", items.get(0).getValue());
    }
}
