/*
 * Tests the notification for a posted video and its WhatsApp action. The test generates a real
 * two-second MP4 with the ffmpeg command-line tool and describes it in an upload-info object. It
 * posts that upload as finished on the default EventBus and waits for a notification on the share
 * channel. It then fires the notification's WhatsApp broadcast and unwraps the chooser that
 * starts. The last checks are that the shared file is the watermarked copy named after the video
 * id, and that its duration is still about two seconds.
 */
package com.talriza.chat.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.galviza.mobileffmpeg.Media;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.common.video.EventBeanUploadVideo;
import com.talriza.chat.net.StandInRequests;
import com.talriza.chat.ui.activity.WebViewActivity;
import com.talriza.chat.util2.FileUtil2;
import com.talriza.chat.util2.UserPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import de.greenrobot.event.EventBus;

/** Job 7, SharePostManager: a posted video's notification; its WhatsApp action sends a watermarked copy as long as the video. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SharePostTest {

    /**
     * Starts the shared backend once for the class.
     */
    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    /**
     * Resets the providers before the test.
     */
    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void postedNotificationSharesWatermarkedVideoToWhatsApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Signs in to an account that owns posted videos.
        StandInRequests.emailLogin("asha@mail.example", "seedasha1");
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("video/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, send);

        File video = new File(app.getCacheDir(), "posted.mp4");
        // Needs ffmpeg on the PATH of the machine running the tests. testsrc at 540x960, 10 fps,
        // for 2 s gives 20 frames in yuv420p.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=size=540x960:rate=10:duration=2", "-pix_fmt", "yuv420p", video.getPath()).inheritIO().start();
        // A non-zero exit code means the clip was not made, so the test stops here.
        assertEquals(0, ffmpeg.waitFor());
        AfUploadVideoInfo info = new AfUploadVideoInfo();
        info.videoFile = video.getPath();
        info.title = "Morning run";
        info.width = 540;
        info.height = 960;
        // 2000 is set to match the two-second clip above.
        info.time = 2000;

        // The activity is the one whose next started activity is read later on.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", BackendStandIn.ensureStarted() + "/h5/About.html")).setup().get();
        EventBeanUploadVideo posted = new EventBeanUploadVideo(info, 0);   // as the upload queue posts it
        // The video id becomes the prefix of the watermarked file name checked at the end.
        posted.setVideoId("v42");
        EventBus.getDefault().post(posted);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for any notification on that channel. The next lines pick the first such
        // notification, in case there are others.
        StandInRequests.waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> "lannetro_share_video".equals(n.getChannelId())));
        Notification shown = shadowOf(nm).getAllNotifications().stream()
                .filter(n -> "lannetro_share_video".equals(n.getChannelId())).findFirst().orElse(null);
        assertNotNull(shown);

        // the notification's WhatsApp button
        app.sendBroadcast(new Intent("ACTION_SHARE_POSTED_VIDEO_WHATS").setPackage(app.getPackageName()));
        Intent[] sent = new Intent[1];
        StandInRequests.waitFor(() -> (sent[0] = shadowOf(activity).getNextStartedActivity()) != null);   // after FFmpeg
        assertEquals(Intent.ACTION_CHOOSER, sent[0].getAction());
        // The chooser wraps the real share intent under EXTRA_INTENT.
        sent[0] = sent[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", sent[0].getPackage());
        assertEquals("Morning run", sent[0].getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = sent[0].getParcelableExtra(Intent.EXTRA_STREAM);
        // The file name ends in the video id plus "_water.mp4".
        assertTrue(stream.toString(), stream.getPath().endsWith("v42_water.mp4"));
        // the logo (a looping GIF) is laid over the whole video, not over its first frame only
        assertEquals(2.0, Media.duration(new File(FileUtil2.getOutputDir(app), "v42_water.mp4")), 0.2);
    }
}
