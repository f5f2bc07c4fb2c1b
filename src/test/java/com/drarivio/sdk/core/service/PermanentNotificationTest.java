/*
 * Runs the app against a local backend whose seed config has keep-alive and the
 * permanent-notification switch turned on. Each test starts the app's providers with the MV-count
 * style stored as 2. One test checks the permanent notification that sign-in produces. The other
 * waits for the service start that carries the MV count, checks that count against the backend,
 * checks the scheduled ping job, and checks the foreground notification. It then confirms that a
 * second refresh the same day reuses the stored request time.
 */
package com.drarivio.sdk.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannetro.status.R;
import com.lannetro.status.stub.Main;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.melvirex.sdk.model.PushSharePreferences;
import com.talriza.chat.me.Screens;
import com.talriza.chat.net.StandInRequests;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * The server switches keep-alive on in its common config: the app schedules the ping job, starts the permanent
 * notification service and, for the MV-count style, asks the backend for the newest MVs; the service then stands
 * in the foreground with notification 98 showing that count. The backend is asked at most once a day. The
 * function config turns the app's own permanent notification on as well.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PermanentNotificationTest {

    /**
     * Runs once per class. It reads seed.json from Main's resources, patches it, writes it to a
     * temp file, starts Main on a free port, and publishes the base URL through the BackendStandIn
     * system property. A shutdown hook stops the server because it outlives the test class.
     */
    @BeforeClass
    public static void backendWithKeepAliveOn() throws Exception {
        String seed;
        try (InputStream in = Main.class.getResourceAsStream("/seed.json")) {
            seed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonObject root = JsonParser.parseString(seed).getAsJsonObject();
        JsonObject alive = find(root, "keepAliveConfig");
        alive.addProperty("enableStatus", true);
        // A window of 00:00 to 23:59 keeps almost any test run time inside the keep-alive period.
        alive.addProperty("startTime", "00:00");
        alive.addProperty("endTime", "23:59");
        root.getAsJsonObject("functionConfig").getAsJsonObject("configGroup").getAsJsonObject("permanent").addProperty("switchStatus", 1);
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        Main server = Main.start(0, file.getPath(), null, true);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:" + server.port());
    }

    /**
     * Depth-first search through nested objects that returns the first object stored under key, or
     * null when none exists. Arrays are not searched, and a non-object value under the key makes
     * getAsJsonObject throw.
     */
    private static JsonObject find(JsonObject o, String key) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equals(key)) return e.getValue().getAsJsonObject();
            if (e.getValue().isJsonObject()) {
                JsonObject found = find(e.getValue().getAsJsonObject(), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Application app;

    @Before
    public void processStart() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the permanent notification last showed the MV-count style (login type 2)
        PushSharePreferences.getInstance().setStyleCount(2);
        Providers.start(app);
    }

    private static int newestMvCount() throws Exception {
        // Asks the backend directly with ts=0 and returns data.count, which is the value the
        // service intent is expected to carry.
        try (InputStream in = new URL(BackendStandIn.ensureStarted() + "/create/newest-mv/get?ts=0").openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("data").get("count").getAsInt();
        }
    }

    /**
     * Repeatedly idles the main looper and drains the started-service queue for up to 20 s. It
     * returns the first KLPermanentIntentService intent whose style extra is 2; all other intents
     * it drains are discarded. The 50 ms sleep gives background network work time to finish
     * between rounds.
     */
    private Intent awaitStyle2Start() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (started.getComponent() != null
                        && KLPermanentIntentService.class.getName().equals(started.getComponent().getClassName())
                        && started.getIntExtra("style", -1) == 2) {
                    return started;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the permanent notification service was not started with the MV count");
    }

    /** The function config turns the permanent notification on: after sign-in it shows the backend's permanent message. */
    @Test
    public void afterSignInTheConfigTurnsOnThePermanentNotificationWithItsContent() throws Exception {
        Screens.visitorLogin(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StandInRequests.waitFor(() -> shadowOf(nm).getNotification("PermanentNotify", 98) != null);
        Notification permanent = shadowOf(nm).getNotification("PermanentNotify", 98);
        assertNotNull("no permanent notification", permanent);
        // Inflates the RemoteViews into real views so their texts and visibility can be read.
        View views = permanent.contentView.apply(app, new FrameLayout(app));
        assertEquals("@Status Saver", ((TextView) views.findViewById(R.id.notification_title_tv)).getText().toString());
        assertEquals("Love theme", ((TextView) views.findViewById(R.id.notification_content_tv)).getText().toString());
        assertTrue(((TextView) views.findViewById(R.id.notification_time_tv)).getText().length() > 0);
        assertEquals(View.GONE, views.findViewById(R.id.notification_player_icon).getVisibility());
    }

    @Test
    public void keepAliveShowsTheNewestMvCountInForegroundNotification98() throws Exception {
        Intent style2 = awaitStyle2Start();
        int count = newestMvCount();
        assertTrue(count > 0);
        assertEquals(count, style2.getIntExtra("count_mv", -1));

        // Job id 98 must be pending and must run on KLJobService.
        JobInfo ping = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(98);
        assertNotNull("ping job scheduled", ping);
        assertEquals(KLJobService.class.getName(), ping.getService().getClassName());

        // Creates the service with the captured intent and delivers it with flags 0 and start id
        // 1.
        KLPermanentIntentService service = Robolectric.buildService(KLPermanentIntentService.class, style2)
                .create().startCommand(0, 1).get();
        assertEquals(98, shadowOf(service).getLastForegroundNotificationId());
        Notification permanent = shadowOf(service).getLastForegroundNotification();
        assertEquals("lannetro_persist_popular", permanent.getChannelId());
        View views = permanent.contentView.apply(app, new FrameLayout(app));
        assertEquals(String.valueOf(count), ((TextView) views.findViewById(R.id.status_var_template_badge_text)).getText().toString());
        assertTrue(ScreenText.of(views).toString(), ScreenText.of(views).contains(app.getString(R.string.push_status_templates)));
        assertEquals(2, PushSharePreferences.getInstance().getStyleCount(-1));

        // the next refresh the same day does not ask the backend again: the kept count is shown
        long askedAt = PushSharePreferences.getInstance().getMvNewestRequestTime();
        // Any new backend request would store a later time, so after this 5 ms sleep an unchanged
        // time shows that no second request was made.
        Thread.sleep(5);
        KLPermanentIntentService.startPermanentService(app);
        assertEquals(count, awaitStyle2Start().getIntExtra("count_mv", -1));
        assertEquals(askedAt, (long) PushSharePreferences.getInstance().getMvNewestRequestTime());
    }
}
