/*
 * Checks that FileObserverService, once bound through its launcher, posts a notification when a
 * file appears in WhatsApp's status folder. The push caps are set in StatusPrefs before the
 * service is built, and the same prefs are read back for the count of pushes shown. The
 * notification's tap intent is then replayed through LaunchActivity into HomeTabActivity, which
 * must open on the Status saver tab. A second file written inside the minimum interval must post
 * nothing.
 */
package com.lannetro.downloadstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;

import com.lannetro.downloadstatus.simple.service.FileObserverService;
import com.lannetro.home.HomeTabActivity;
import com.lannetro.home.prefs.HomePrefs;
import com.lannetro.home.prefs.LaunchPrefs;
import com.lannetro.home.prefs.StatusPrefs;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.ui.activity.LaunchActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Job 2: FileObserverService turns a new WhatsApp status into a notification, within the daily caps. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WhatsAppStatusNotificationTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    /**
     * Polls up to 60 times. Each pass sleeps 50 ms of real time, for work off the main thread, and
     * runs 100 ms of looper time for what it posts. It returns the count even when atLeast is
     * never reached, so callers assert the exact number; a wait that never succeeds takes about 3
     * s.
     */
    static int waitForNotifications(ShadowNotificationManager notifications, int atLeast) throws InterruptedException {
        for (int i = 0; i < 60 && notifications.size() < atLeast; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return notifications.size();
    }

    @Test
    public void aNewStatusNotifiesOnceWithinTheInterval() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Providers.start(app);
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        // mkdirs returns false when the folder already exists, so isDirectory keeps a rerun from
        // failing here.
        assertTrue(statuses.mkdirs() || statuses.isDirectory());
        // At most 3 pushes, at least 30 minutes apart. The second file below falls inside that
        // interval.
        StatusPrefs.INSTANCE.setMaxPushTimes(3);
        StatusPrefs.INSTANCE.setMinIntervalMinutes(30);

        FileObserverService service = Robolectric.buildService(FileObserverService.class).create().get();
        // The shadow application is told to hand back this service's binder for the component, so
        // the launcher's bind reaches the instance built above rather than a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileObserverService.class), service.onBind(new Intent()));
        FileObserverService.launcher.bind(app);
        // idle runs the main-looper work posted by the bind, such as the connection callback.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Files.write(new File(statuses, "first.jpg").toPath(), new byte[]{1, 2, 3});
        assertEquals("a new status shows a notification", 1, waitForNotifications(notifications, 1));
        // contentView is a RemoteViews. apply inflates it into a FrameLayout parent so ScreenText
        // can read the words it would show.
        List<String> words = ScreenText.of(notifications.getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app)));
        assertTrue(words.toString(), words.contains(app.getString(R.string.push_status_whatsapp_np)));
        // The PendingIntent's shadow hands back the intent that tapping the notification would
        // send.
        Intent tap = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(1, StatusPrefs.INSTANCE.getHasShowTimes());

        // its tap opens the app on the Status saver tab that it names, not on the server's default tab
        LaunchPrefs.INSTANCE.setFirstOpenApp(false);
        Robolectric.buildActivity(LaunchActivity.class, tap).setup();
        Intent homeIntent = shadowOf(app).getNextStartedActivity();
        // The default show type is set before home is built, so the assertion checks that the
        // notification's own target wins over it.
        HomePrefs.INSTANCE.setShowType(1);
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class, homeIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ScreenText.of(home).toString(), ScreenText.of(home).contains("[tab*] Status saver"));
        Dialog offer = ShadowDialog.getLatestDialog();   // the app's own push: no new version is needed for it
        assertTrue(offer == null || !ScreenText.of(offer).contains(app.getString(R.string.upgrade_popup_notify_msg)));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Files.write(new File(statuses, "second.jpg").toPath(), new byte[]{4, 5, 6});
        assertEquals("a second status within 30 minutes is not announced", 0, waitForNotifications(notifications, 1));
        assertEquals(1, StatusPrefs.INSTANCE.getHasShowTimes());
        // The service was built without a controller, so its teardown is called by hand.
        service.onDestroy();
    }
}
