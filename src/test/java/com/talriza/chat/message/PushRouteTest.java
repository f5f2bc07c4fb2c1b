/*
 * Checks that push payloads become system notifications and that tapping them reaches the right
 * screens. handlePush records the message, which NotificationUtil finds by message_id, and posts a
 * notification whose content intent targets LaunchActivity. Router and MessageHelper then turn
 * that intent, or a web_music link, into a start of the music collect screen. A like notice
 * instead travels from LaunchActivity to HomeTabActivity and then to NoticeActivity. The second
 * test signs in a visitor and clears the first-open flag before its push.
 */
package com.talriza.chat.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.lannetro.common.me.bean.AfMusicColletInfo;
import com.lannetro.home.HomeTabActivity;
import com.lannetro.home.prefs.LaunchPrefs;
import com.talriza.chat.ui.activity.notice.NoticeActivity;
import com.talriza.chat.net.StandInRequests;
import com.talriza.chat.ui.activity.LaunchActivity;
import com.talriza.chat.ui.notification.NotificationUtil;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 4: a push message becomes a notification whose click is routed to the music page. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushRouteTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void musicPushShowsNotificationAndItsIntentOpensMusicCollect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The payload names the music under the key muiscid; a separate map with the same
        // message_id is used for the second send.
        Map<String, String> data = new HashMap<>();
        data.put("message_id", "push-1");
        data.put("type", "web_music");
        data.put("muiscid", "m7");
        data.put("title", "New sound");
        data.put("desc", "Try this music");
        Map<String, String> again = new HashMap<>(data);
        PushMessageHandler.getInstance().handlePush(app, null, data, false);
        // The recorded row appears only after asynchronous work, so it is waited for before the
        // duplicate is sent, and the duplicate then meets a stored message.
        StandInRequests.waitFor(() -> NotificationUtil.queryNotificationMessage("push-1") != null);
        assertNotNull(NotificationUtil.queryNotificationMessage("push-1"));   // the operation_message row
        PushMessageHandler.getInstance().handlePush(app, null, again, false);   // same message id: dropped
        // Idling the main looper lets any notification from the second send be posted, so the
        // count of 1 below shows it was dropped.
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        // The saved intent of the notification's PendingIntent is what a tap would send, and it
        // must target LaunchActivity.
        Intent click = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), click.getComponent().getClassName());

        // A bare FragmentActivity hosts the routing, so the next started activity can only be the
        // one Router chose.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Routing the click with source push must start the music collect screen for the muiscid
        // value m7.
        new Router("push").handleIntentType(activity, new PushIntentWrapper(click), 0);
        assertEquals("m7", musicIdOf(shadowOf(activity).getNextStartedActivity()));

        // a web_music link names the music as musicid
        new MessageHelper(activity).handleUri(Uri.parse("lannetro://com.lannetro.status/?type=web_music&musicid=m8"),
                0, new Router("banner"));
        assertEquals("m8", musicIdOf(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void likeNoticePushTapGoesThroughHomeToTheNoticeCentre() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A signed-in visitor and a cleared first-open flag are set before the push, and the
        // launch below is expected to hand on to home.
        StandInRequests.visitorLogin();
        LaunchPrefs.INSTANCE.setFirstOpenApp(false);
        Map<String, String> data = new HashMap<>();
        data.put("message_id", "like-1");
        data.put("type", "web_like_msg");
        data.put("user_name", "Ravi");
        // The body is itself a JSON string, carrying the video id c1.
        data.put("body", "{\"video_id\":\"c1\"}");
        PushMessageHandler.getInstance().handlePush(app, null, data, false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for any notification to appear rather than for a stored row, since only the posted
        // notification is used here.
        StandInRequests.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // the tap starts the app, which opens home, which hands the push on to the notice centre's likes
        Robolectric.buildActivity(LaunchActivity.class, tap).setup();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
        Robolectric.buildActivity(HomeTabActivity.class, home).setup();
        // Advancing the main looper by two seconds lets home's delayed hand-off to the notice
        // centre run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
        // The notice centre must be told push_type 1, the same extra SettingsTest uses to open it.
        assertEquals(1, notice.getIntExtra("push_type", -1));
    }

    /**
     * Fails if nothing was started or the started screen is not MusicCollectActivity by class
     * name; otherwise returns music_id from the serialized AfMusicColletInfo extra.
     */
    private static String musicIdOf(Intent started) {
        assertNotNull(started);
        assertEquals("com.talriza.chat.collect.activity.MusicCollectActivity", started.getComponent().getClassName());
        return ((AfMusicColletInfo) started.getSerializableExtra("musiccollectinfo")).music_id;
    }
}
