package com.talriza.chat.me.setting;

import static com.talriza.chat.me.Screens.next;
import static com.talriza.chat.me.Screens.open;
import static com.talriza.chat.me.Screens.settle;
import static com.talriza.chat.me.Screens.tap;
import static com.talriza.chat.me.Screens.tapText;
import static com.talriza.chat.me.Screens.visitorLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.data.UploadVideoManager;
import com.talriza.chat.me.setting.settings.SettingsActivity;
import com.talriza.chat.ui.activity.notice.NoticeActivity;
import com.talriza.chat.util2.FileUtil2;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.util2.VideoCacheController;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * Settings reached from the own page: cache size and clearing, then a visitor's logout through the bind sheet, which
 * closes Settings and leaves the own page logged out, its counts unknown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsTest {

    @BeforeClass
    public static void backendUp() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void clearCacheThenLogOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        visitorLogin(app);
        assertTrue(UserPreferences.getInstance().isLoggedIn());
        File cached = new File(app.getCacheDir(), "image_cache_blur/blur1.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[3 * 1024]);

        ARouter.getInstance().build("/main/me").navigation(app);
        Activity mePage = open(shadowOf(app).getNextStartedActivity());
        tap(mePage, R.id.icon_settings);
        Activity settings = open(shadowOf(mePage).getNextStartedActivity());
        TextView size = settings.findViewById(R.id.cache_size);
        settle(() -> "3KB".contentEquals(size.getText()));
        assertEquals("3KB", size.getText().toString());
        tap(settings, R.id.clear_cache_item);
        settle(() -> "0B".contentEquals(size.getText()));
        assertEquals("0B", size.getText().toString());
        assertFalse(cached.exists());

        tap(settings, R.id.logout_item);
        Intent bindIntent = shadowOf(settings).peekNextStartedActivityForResult().intent;
        Activity bind = next(settings);
        tap(bind, R.id.logout);
        assertTrue(bind.isFinishing());
        shadowOf(settings).receiveResult(bindIntent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        settle(() -> ShadowDialog.getLatestDialog() != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.me_setting_visitor_exit_pop), ScreenText.of(confirm).get(0));
        confirm.findViewById(R.id.tv_right).performClick();
        settle(() -> !UserPreferences.getInstance().isLoggedIn());
        assertFalse(UserPreferences.getInstance().isLoggedIn());
        // Settings closes, and the own page behind it asks for a login again
        assertTrue(settings.isFinishing());
        assertTrue(ScreenText.of(mePage).toString(), ScreenText.of(mePage).contains(app.getString(R.string.please_login)));
        // its counts are unknown, so each shows "-" as the id does
        int[] counts = {R.id.txt_following_num, R.id.txt_follower_num, R.id.txt_receive_likes_num, R.id.txt_duet_num};
        for (int count : counts) {
            String shown = ((TextView) mePage.findViewById(count)).getText().toString();
            assertTrue(shown, shown.startsWith("-\n"));
        }
        // logged out: no user kept, so the notice centre asks for a login again
        assertFalse(UserPreferences.getInstance().hasUserInfo());
        Activity notices = open(new Intent(app, NoticeActivity.class).putExtra("push_type", 1));
        assertTrue(notices.isFinishing());
    }

    /** A video kept while its upload was pending is counted and cleared once the upload has left the queue. */
    @Test
    public void videoOfAFinishedUploadIsClearedWithTheCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(FileUtil2.getComposeCacheDir(app), "upload1.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[1024]);
        AfUploadVideoInfo info = new AfUploadVideoInfo();
        info.videoFile = video.getPath();
        UploadVideoManager.getInstance().putDraft(info.videoFile, info);
        VideoCacheController controller = VideoCacheController.getInstance();
        long kept = controller.calculateCacheSize(app);

        UploadVideoManager.getInstance().removeUpload(info.videoFile);
        assertEquals(kept + 1024, controller.calculateCacheSize(app));
        controller.clearAllCaches(app);
        assertFalse(video.exists());
    }

    @Test
    public void backFromASubPageReturnsToTheSettingsList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity settings = open(new Intent(app, SettingsActivity.class));
        tapText(settings, "About us");
        assertFalse(ScreenText.of(settings).contains("Clear cache"));
        settings.onBackPressed();
        settle(() -> ScreenText.of(settings).contains("Clear cache"));
        assertFalse(settings.isFinishing());
        assertTrue(ScreenText.of(settings).toString(), ScreenText.of(settings).containsAll(java.util.List.of("Settings", "Clear cache")));
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }
}

