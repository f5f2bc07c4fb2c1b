/*
 * Follows a copied link from the clipboard, through the floating button, to the download tab that
 * receives it. Home is brought up with overlays allowed, and a baseline count of windows is taken.
 * A copy made in the foreground, and a link no parser takes, must add no window. A parseable link
 * copied while the process reads as cached must add the button. Tapping it starts a deep link that
 * resolves to the launch screen. The intents that screen starts are fed back into the running
 * home, and the Twitter tab must end up selected with the link in its field. With overlays
 * refused, a copied post must produce one notification carrying the link instead.
 */
package com.lannetro.downloadstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lannetro.downloadstatus.simple.fragment.StatusDownloadTwitterFragment;
import com.lannetro.home.HomeTabActivity;
import com.lannetro.home.prefs.LaunchPrefs;
import com.talriza.chat.ui.activity.LaunchActivity;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * Job 5: while home runs, a link copied in another app (the app in the background) shows the
 * floating download button over other apps; tapping it opens the matching download tab with the link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ClipboardFloatingButtonTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    /**
     * Replaces the process list with a single entry for this process at IMPORTANCE_CACHED, so any
     * foreground check against ActivityManager finds the app not in front.
     */
    static void inBackground(Application app) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void aCopiedLinkShowsTheFloatingButtonThatOpensItsDownloadTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Providers.start(app);
        // Storage permissions are granted up front, so the download pages do not stop at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<HomeTabActivity> controller = Robolectric.buildActivity(HomeTabActivity.class,
                new Intent(app, HomeTabActivity.class).putExtra("home_type", 3)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows0 = Shadow.extract(wm);
        // The window count before any copy is the baseline for the "offers nothing" checks.
        int before = windows0.getViews().size();
        String link = "https://twitter.com/someone/status/1460000000000000002";
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", link));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Nothing is added here: the process list was not yet set, so the copy counts as made
        // while the app is in front.
        assertEquals("a link copied inside the app itself offers nothing", before, windows0.getViews().size());

        // The user switches to another app: the process is no longer in the foreground.
        inBackground(app);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "see you at https://example.com/party"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("a link no parser takes offers nothing", before, windows0.getViews().size());
        clipboard.setPrimaryClip(ClipData.newPlainText("text", link));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        View button = null;
        for (View v : windows) {
            // Windows are scanned for the one holding fab_download, not picked by position,
            // because others may sit in the list too.
            if (v.findViewById(R.id.fab_download) != null) button = v;
        }
        assertNotNull("no floating download button among " + windows, button);
        List<String> texts = new java.util.ArrayList<>();
        ScreenText.collect(button, texts);
        assertTrue(texts.toString(), texts.toString().contains("Download"));

        button.performClick();
        // The tap starts an activity, and that intent must carry the copied link unchanged under
        // status_url.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(link, open.getStringExtra("status_url"));
        assertTrue("the button goes away once tapped", !((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(button));

        // The deep link opens the launch screen, which brings home forward and then routes the link to it.
        assertEquals(LaunchActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        LaunchPrefs.INSTANCE.setFirstOpenApp(false);
        // Building the launch activity with that same intent replays the deep link the way the
        // system would deliver it.
        Robolectric.buildActivity(LaunchActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The launch screen starts two intents, and both must target HomeTabActivity.
        Intent route = shadowOf(app).getNextStartedActivity();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HomeTabActivity.class.getName(), route.getComponent().getClassName());
        // Delivered to the running home in the order the launch screen means them: first the one
        // that brings home forward, then the one carrying the link.
        controller.newIntent(home);
        controller.newIntent(route);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The fragment is found by class among the home's fragments, using the helper from
        // LinkDownloadTest.
        StatusDownloadTwitterFragment twitter = LinkDownloadTest.find(controller.get().getSupportFragmentManager().getFragments(), StatusDownloadTwitterFragment.class);
        TextView input = twitter.getPreviewView().getLinkPreviewEditText();
        assertEquals("the Twitter tab offers the copied link", link, input.getText().toString());
        // "[tab*]" marks the selected tab in the screen text, so Twitter must be the chosen tab
        // and not merely present.
        assertTrue(ScreenText.of(controller.get()).contains("[tab*] Twitter"));

        // Without the overlay permission a notification offers the link instead.
        ShadowSettings.setCanDrawOverlays(false);
        // Both the settings flag and the app-op are turned off, so either way the app checks
        // overlay rights, the answer is no.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Marked as in the background again before the next copy, so the foreground rule does not
        // block it.
        inBackground(app);
        String post = "https://www.instagram.com/p/CxAbc123/";
        clipboard.setPrimaryClip(ClipData.newPlainText("text", post));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Polls up to 40 rounds. Each sleeps 50 ms of real time and moves the main looper 200 ms,
        // giving work off the main thread time to post the notification.
        for (int i = 0; i < 40 && notifications.size() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(1, notifications.size());
        Intent offer = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The content intent's URI must carry third_type=2 followed by the post link, URI-encoded,
        // as status_url.
        assertTrue(offer.toUri(0), offer.toUri(0).contains("third_type=2&status_url=" + Uri.encode(post)));
    }
}
