/*
 * Drives both push paths under Robolectric: an FCM message sent as the c2dm broadcast and then
 * handed to MyFirebaseMessagingService, and the push SDK's message broadcast. Each path is checked
 * by polling NotificationManager for a notification whose click intent carries the expected
 * "muiscid" extra. The SDK half runs after the FCM banner, so its first message falls inside the
 * five-minute window kept in NotificationUtil.lastBannerTime.
 */
package com.talriza.chat.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.net.StandInRequests;
import com.talriza.chat.service.MyFirebaseMessagingService;
import com.talriza.chat.ui.notification.NotificationUtil;
import com.transsion.push.broadcast.IPushBroadcastReceiver;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/** Job 10: messages from FCM and from the push SDK's broadcast reach PushMessageHandler and become notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushInTest {

    /**
     * Runs once for the class, before any test sends a request.
     */
    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    /** Waits for a posted notification whose click carries the music id to LaunchActivity. */
    private static boolean posted(Application app, String musicId, long waitMs) throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Matches on the saved intent behind each notification's contentIntent, so only a
        // notification whose click carries this id counts.
        BooleanSupplier found = () -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> musicId.equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("muiscid")));
        long end = System.currentTimeMillis() + waitMs;
        // Polls every 50 ms and idles the main looper each time so work posted there can run. The
        // check after the loop still counts a notification posted during the last idle. With
        // waitMs 0, end is already reached, the body never runs, and the result is a single check.
        while (!found.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return found.getAsBoolean();
    }

    private static void sdkBroadcast(Application app, long id, String musicId) {
        // setPackage limits delivery to this app's manifest receiver; EXTRA_CONTENT is the JSON
        // body with type web_music and the given id.
        app.sendBroadcast(new Intent(IPushBroadcastReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(IPushBroadcastReceiver.EXTRA_MESSAGE_ID, id)
                .putExtra(IPushBroadcastReceiver.EXTRA_CONTENT,
                        "{\"type\":\"web_music\",\"muiscid\":\"" + musicId + "\",\"title\":\"From SDK\",\"desc\":\"hi\"}"));
    }

    @Test
    public void fcmMessageAndPushSdkBroadcastEachPostANotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Google Play services hands a high-priority FCM message to the app as a foreground c2dm RECEIVE broadcast;
        // Firebase's receiver queues it and starts the app's messaging service, run here as the system runs it
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtra("from", "sender@fcm.googleapis.com").putExtra("google.message_id", "fcm-1")
                .putExtra("message_id", "fcm-1").putExtra("type", "web_music").putExtra("muiscid", "m1")
                .putExtra("title", "From FCM").putExtra("desc", "a sound"));
        // A one-element array lets the lambda below record the intent it finds.
        Intent[] event = {null};
        StandInRequests.waitFor(() -> {
            // Each getNextStartedService call consumes one entry, so any other service started
            // along the way is dropped; waitFor repeats the drain until the MESSAGING_EVENT intent
            // appears.
            for (Intent started; event[0] == null && (started = shadowOf(app).getNextStartedService()) != null; ) {
                if ("com.google.firebase.MESSAGING_EVENT".equals(started.getAction())) event[0] = started;
            }
            return event[0] != null;
        });
        assertNotNull("the FCM message started no messaging service", event[0]);
        // Builds the service with that exact intent and runs onStartCommand, the path by which the
        // queued FCM message reaches the app.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class, event[0]).create().startCommand(0, 1).get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").build());   // no data: dropped
        assertTrue(posted(app, "m1", 20000));

        // the push SDK broadcasts to the app's receiver declared in the manifest; within 5 minutes of the last
        // banner the message is only stored, later it is shown
        sdkBroadcast(app, 77L, "m2");
        // Stored messages are looked up by id as a string, so id 77 is queried as "77".
        StandInRequests.waitFor(() -> NotificationUtil.queryNotificationMessage("77") != null);
        assertNotNull(NotificationUtil.queryNotificationMessage("77"));
        // Zero wait: one check that the stored message produced no notification.
        assertFalse(posted(app, "m2", 0));
        // 300,001 ms is one millisecond past five minutes, so message 78 falls outside the window.
        NotificationUtil.lastBannerTime -= 300_001L;   // five minutes on
        sdkBroadcast(app, 78L, "m3");
        assertTrue(posted(app, "m3", 20000));
    }
}
