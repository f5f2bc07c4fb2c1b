package com.talriza.chat.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galviza.recommend.widget.UploadStatusView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannetro.common.main.service.IUploadVideoService;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.common.video.EventBeanUploadVideo;
import com.lannetro.home.HomeTabActivity;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.net.StandInRequests;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.util2.UserPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Job 7: the upload queue (/main/upload_service) hands a video to FileTransportIntentService, which uploads and saves it;
 * the For you feed's upload bar ends on "Posted" and goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h740dp")
public class UploadQueueTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void queuedVideoIsUploadedInSlicesAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] login = {null};
        new UseOkHttp().visitorLogin((type, code, msg, data, req) -> login[0] = String.valueOf(data));
        StandInRequests.waitFor(() -> login[0] != null);
        JsonObject user = JsonParser.parseString(login[0]).getAsJsonObject().getAsJsonObject("data");
        UserPreferences.getInstance().setUserToken(user.get("token").getAsString());
        UserPreferences.getInstance().setMyUserId(user.get("userid").getAsString());
        UserPreferences.getInstance().setMyUserInfo(user.toString());
        long creations = StandInRequests.state().get("creations").getAsLong();
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class,
                new Intent(app, HomeTabActivity.class).putExtra("home_type", 1)).setup().get();   // the For you feed

        AfUploadVideoInfo info = new AfUploadVideoInfo();
        info.videoFile = file(app, "clip.mp4", 700 * 1024);
        info.picFile = file(app, "cover.webp", 2048);
        info.title = "my clip";
        info.buildUploadInfo();
        IUploadVideoService queue = (IUploadVideoService) ARouter.getInstance().build("/main/upload_service").navigation();
        Events events = new Events();
        EventBus.getDefault().register(events);
        queue.uploadVideo(app, info, false);

        // The app starts services of its own (the advertising id service, the home's keep-alive); take the queue's.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && (started.getComponent() == null
                || !FileTransportIntentService.class.getName().equals(started.getComponent().getClassName()))) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        FileTransportIntentService service = Robolectric.buildIntentService(FileTransportIntentService.class, started).create().get();
        service.onHandleIntent(started);
        StandInRequests.waitFor(() -> info.isUploadDone());
        assertTrue(info.isUploadDone());
        assertTrue(StandInRequests.to("create/file-slice/upload").size() >= 3);
        assertEquals(creations + 1, StandInRequests.state().get("creations").getAsLong());
        // the upload bar's events as the main thread gets them, each as state/saves asked for by then: registered (3),
        // "uploading" (1) before any save and the progress (2), never after them, then the success (0) after the save, last
        StandInRequests.waitFor(() -> events.seen.contains("0/1"));
        assertTrue(events.seen.toString(), String.join(" ", events.seen).matches("3/0 1/0( 2/[01])+ 0/1"));

        // the feed's upload bar shows "Posted" beside the cover and its share buttons (48 dp, each with a word) in it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // a frame: the bar is laid out
        UploadStatusView bar = bar(home.getWindow().getDecorView());
        ViewGroup row = bar.findViewById(R.id.ll_tips);
        Rect inside = new Rect(bar.findViewById(R.id.iv_upload_icon).getRight(), 0, bar.getWidth(), bar.getHeight());
        List<CharSequence> words = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            View shown = row.getChildAt(i);
            if (shown.getVisibility() == View.VISIBLE) {
                Rect at = new Rect(0, 0, shown.getWidth(), shown.getHeight());
                bar.offsetDescendantRectToMyCoords(shown, at);
                assertTrue(at.toString(), inside.contains(at));
                if (shown instanceof TextView) {
                    words.add(((TextView) shown).getText());
                } else {
                    words.add(shown.getContentDescription());
                    assertTrue(shown.getHeight() >= 48 * bar.getResources().getDisplayMetrics().density);
                }
            }
        }
        assertEquals("[Posted, WhatsApp, Instagram, Facebook]", words.toString());
        // and goes after 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, bar.getVisibility());
    }

    private static UploadStatusView bar(View v) {
        if (v instanceof UploadStatusView) {
            return (UploadStatusView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            UploadStatusView found = bar(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The upload events in the order the main thread gets them (as the upload bar does), each as state/saves. */
    public static final class Events {
        final List<String> seen = Collections.synchronizedList(new ArrayList<>());

        public void onEventMainThread(EventBeanUploadVideo event) throws Exception {
            seen.add(event.tempState + "/" + StandInRequests.to("create/creation/save").size());
        }
    }

    private static String file(Application app, String name, int size) throws Exception {
        File file = new File(app.getCacheDir(), name);
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file.getPath();
    }
}
