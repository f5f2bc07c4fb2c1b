/*
 * Runs the app's push handling end to end under Robolectric. Each test hands a data map to the
 * Firebase messaging service's onMessageReceived and lets the main looper run. It then inspects
 * what the shadow NotificationManager holds, the views inside each notification's RemoteViews, and
 * the records NotificationUtil keeps per message id. The backend server is started once for the
 * class. Before each test, the app's providers are started as a new process would start them, and
 * the banner time is reset.
 */
package com.melvirex.sdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.melvirex.sdk.model.PushSharePreferences;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.service.MyFirebaseMessagingService;
import com.talriza.chat.ui.notification.NotificationUtil;
import com.talriza.chat.util2.UserPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Pushes handed in as the app's FCM service hands them, and local status pushes, turned into styled notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushNotificationTest {

    private Application app;
    private NotificationManager manager;

    @BeforeClass
    public static void backend() {
        // This runs before Robolectric creates the Application, so the address is in place when
        // the app starts.
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Providers.start(app);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The field is static, so it is zeroed here to keep one test's banners from carrying into
        // the next.
        NotificationUtil.lastBannerTime = 0L;
    }

    private static void fcm(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments alternate key and value: fcm("type", "web_cms") gives {type=web_cms}. An odd
        // count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        // A new service is built for each push, and only its create step is run before the message
        // is handed in.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());
        idle();
    }

    private static void idle() {
        // Idles the main looper 50 times with 20 ms sleeps between, about one second in all. Work
        // that background threads post back to the main thread during that second is also run.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private String text(RemoteViews views, int id) {
        // Inflates the RemoteViews into a throwaway parent so its views can be read. A view that
        // is not VISIBLE yields null, which tests use to assert that it is hidden.
        View v = views.apply(app, new FrameLayout(app));
        TextView t = v.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    private List<Notification> posted() {
        return shadowOf(manager).getAllNotifications();
    }

    /** A like from the station: shown on its own channel, stacked under the like/view group summary, recorded. */
    @Test
    public void stationLikeIsStyledStackedAndRecorded() {
        UserPreferences.getInstance().setMyUserInfo("{\"user_id\":\"u1\"}");
        fcm("message_id", "like-1", "type", "web_like_msg", "from_type", "station", "style", "0",
                "title", "Ana liked your video", "desc", "Sunset at the beach");

        // The notification is found under this tag with the absolute hash of the message id as its
        // id, the key the app posts it with.
        Notification like = shadowOf(manager).getNotification("tag_lannetro_like_view", Math.abs("like-1".hashCode()));
        assertNotNull(like);
        assertEquals("lannetro_notice_like", like.getChannelId());
        assertEquals("Ana liked your video", text(like.contentView, R.id.tv_notify_title));
        assertEquals("Sunset at the beach", text(like.contentView, R.id.tv_notify_content));
        // The group summary is looked up by id alone, with no tag.
        Notification summary = shadowOf(manager).getNotification(3100);
        assertNotNull("group summary", summary);
        assertEquals(5, NotificationUtil.queryNotificationMessage("like-1").getMsgType());
    }

    /** A plain like push (not the station's) names who liked. */
    @Test
    public void plainLikePushSaysWho() {
        UserPreferences.getInstance().setMyUserInfo("{\"user_id\":\"u1\"}");
        fcm("message_id", "like-3", "type", "web_like_msg", "user_name", "Ana");
        // get() throws NoSuchElementException if nothing was posted on the like channel, which
        // fails the test.
        Notification like = posted().stream().filter(n -> "lannetro_notice_like".equals(n.getChannelId())).findFirst().get();
        assertEquals("Ana liked your video", text(like.contentView, R.id.notification_content_tv));
    }

    /** Logged out, station pushes are dropped except the producer incentive. */
    @Test
    public void loggedOutOnlyTheProducerIncentiveShows() {
        UserPreferences.getInstance().setMyUserInfo("");
        fcm("message_id", "like-2", "type", "web_like_msg", "from_type", "station", "style", "0", "title", "t", "desc", "d");
        // Nothing at all is posted: the dropped like leaves neither its own notification nor a
        // group summary.
        assertEquals(0, posted().size());

        fcm("message_id", "inc-1", "type", "web_producer_incentive", "from_type", "station", "style", "21",
                "title", "", "desc", app.getString(R.string.producer_incentive_for_unopen));
        Notification incentive = shadowOf(manager).getNotification("tag_lannetro_show_once", 10086);
        assertNotNull(incentive);
        assertEquals("lannetro_notice_view", incentive.getChannelId());
        assertEquals(app.getString(R.string.producer_incentive_for_unopen), text(incentive.contentView, R.id.tv_notify_content));
    }

    /** CMS pushes go to the Recommend channel; a second banner within 5 minutes is recorded but not shown. */
    @Test
    public void cmsPushShowsOneBannerPerFiveMinutes() {
        fcm("message_id", "cms-1", "type", "web_cms", "from_type", "cms", "style", "21", "title", "Hot today", "desc", "Top statuses");
        assertEquals(1, posted().size());
        Notification cms = posted().get(0);
        assertEquals("fcm_default_channel", cms.getChannelId());
        assertEquals("Top statuses", text(cms.contentView, R.id.tv_notify_content));
        assertEquals(4, NotificationUtil.queryNotificationMessage("cms-1").getMsgType());

        fcm("message_id", "cms-2", "type", "web_cms", "from_type", "cms", "style", "21", "title", "Again", "desc", "More");
        // Still one: the second push inside the window is stored, as the next line checks, but not
        // posted.
        assertEquals(1, posted().size());
        assertNotNull(NotificationUtil.queryNotificationMessage("cms-2"));
    }

    /** A local status push that names no deeplink is still shown. */
    @Test
    public void localStatusPushWithoutDeeplinkIsShown() {
        // The deeplink key is left out entirely, not given as an empty value.
        fcm("message_id", "dmi_1024", "type", "status_doudi", "from_type", "local", "style", "24", "pageId", "31");
        assertEquals(1, posted().size());
    }

    /** A local status push of the Facebook friends style: five stand-in friends from /status/status_service. */
    @Test
    public void localStatusPushShowsFiveFriends() {
        // This style shows friends fetched from the backend server started for the class; the idle
        // after the push gives that request time to finish.
        fcm("message_id", "dmi_1026", "type", "status_doudi", "from_type", "local", "style", "26", "pageId", "33",
                "deeplink", "sampleapp://deeplink.example/home/home_tab?home_type=2&second_type=1&third_type=3");
        assertEquals(1, posted().size());
        Notification friends = posted().get(0);
        assertEquals(app.getString(R.string.push_status_ins_connect_network), text(friends.contentView, R.id.status_app_update_text));
        View views = friends.contentView.apply(app, new FrameLayout(app));
        for (int id : new int[]{R.id.status_app_avatar_1, R.id.status_app_avatar_2, R.id.status_app_avatar_3,
                R.id.status_app_avatar_4, R.id.status_app_avatar_5}) {
            // Each of the five avatar slots must hold an image once the views are applied.
            assertNotNull("friend avatar", ((ImageView) views.findViewById(id)).getDrawable());
        }
        // the stand-in friends have no statuses yet: no badge
        assertNull(text(friends.contentView, R.id.status_app_badge_text));
        // The show time is written to the push preferences, so a value above the default 0 proves
        // it was recorded.
        assertTrue("shown time kept", PushSharePreferences.getInstance().getPreferences().getLong("status_doudi_push_show_time", 0L) > 0);
    }
}
