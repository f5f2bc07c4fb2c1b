package com.talriza.chat.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galviza.recommend.adapter.RecommendAdapter;
import com.galviza.recommend.fragment.RecommendFragment;
import com.galviza.recommend.viewmodel.RecommendViewModel;
import com.galviza.recommend.widget.UploadStatusView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannetro.common.main.service.IComposeService;
import com.lannetro.common.main.service.IUploadVideoService;
import com.lannetro.common.me.bean.MvDetailInfo;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.common.video.EventBeanUploadVideo;
import com.lannetro.home.HomeTabActivity;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.base.beans.ProfileInfo;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.camera.mv.MvPostActivity;
import com.talriza.chat.me.Screens;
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
import org.robolectric.android.controller.ActivityController;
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
 * the For you feed's upload bar ends on "Posted", its WhatsApp and Facebook icons share the posted video, and goes.
 * An MV whose save answers are lost ends on "Post failed" after its screen is left; the bar's retry finds the saved
 * creation and lists it once. An MV posted with its screen open is listed once too.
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
    public void queuedVideosAreUploadedInSlicesSavedAndSharedFromTheBar() throws Exception {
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
        RecommendAdapter grid = (RecommendAdapter) ((RecyclerView) home.findViewById(R.id.recycler_view_recommend)).getAdapter();
        StandInRequests.waitFor(() -> !grid.isEmpty(0));   // its first page (tab HOT, 0, on a first start)

        PackageInfo whatsApp = new PackageInfo();   // WhatsApp is on the phone
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);   // as an install grants it

        AfUploadVideoInfo info = video(app, "clip", 700 * 1024);
        IUploadVideoService queue = (IUploadVideoService) ARouter.getInstance().build("/main/upload_service").navigation();
        Events events = new Events();
        EventBus.getDefault().register(events, 1);   // ahead of the bar, so that both get each batch alike
        queue.uploadVideo(app, info, false);
        runQueue(app);
        StandInRequests.waitFor(() -> info.isUploadDone());
        assertTrue(info.isUploadDone());
        assertTrue(StandInRequests.to("create/file-slice/upload").size() >= 3);
        assertEquals(creations + 1, StandInRequests.state().get("creations").getAsLong());
        // the upload bar's events as the main thread gets them: registered (3), "uploading" (1) before the progress (2),
        // never after it, then the success (0), last
        StandInRequests.waitFor(() -> events.seen.contains("0"));
        assertTrue(events.seen.toString(), String.join(" ", events.seen).matches("3 1( 2)+ 0"));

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
        // its WhatsApp and Facebook icons share the posted video's address
        String first = events.posted;
        LiveData<ProfileInfo> feed = new ViewModelProvider(FragmentManager.<RecommendFragment>findFragment(bar))
                .get(RecommendViewModel.class).getProfileInfoLD();
        sharesPosted(home, bar, feed, first);
        // and goes after 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, bar.getVisibility());

        // an MV's video, queued by its post screen, which is then left (back); its save answers are lost (the stand-in
        // saves, the phone hears errors): "Post failed"; its retry finds the saved creation and ends on "Posted" under its id
        Screens.backend("_stub/lose?path=create/creation/save&count=2");
        ActivityController<MvPostActivity> left = mvScreen(app, "other clip", 600 * 1024);
        left.get().onBackPressed();
        left.pause().stop().destroy();
        runQueue(app);
        StandInRequests.waitFor(() -> ScreenText.of(bar).contains("Post failed"));
        assertTrue(ScreenText.of(bar).toString(), ScreenText.of(bar).contains("Post failed"));
        ScreenText.touch(home.getWindow().getDecorView(), bar.findViewById(R.id.iv_upload_refresh));
        shadowOf(Looper.getMainLooper()).idle();
        runQueue(app);
        StandInRequests.waitFor(() -> ScreenText.of(bar).contains("Posted"));
        assertTrue(ScreenText.of(bar) + ": " + first + " then \"" + events.posted + "\"",
                ScreenText.of(bar).contains("Posted") && !events.posted.isEmpty() && !first.equals(events.posted));
        assertEquals(creations + 2, StandInRequests.state().get("creations").getAsLong());   // one post
        // it is shared as the first was, and listed once atop the grid
        sharesPosted(home, bar, feed, events.posted);
        assertEquals(grid.getCreateIds(0).toString(), 1, Collections.frequency(grid.getCreateIds(0), events.posted));

        // an MV posted with its screen open: the screen gets its creation and, closed, posts it too (MvEventBean); listed once
        ActivityController<MvPostActivity> open = mvScreen(app, "third clip", 500 * 1024);
        runQueue(app);
        StandInRequests.waitFor(() -> open.get().findViewById(R.id.tv_fb).isSelected()   // the screen has its creation
                && grid.getCreateIds(0).contains(events.posted));
        ProfileInfo before = feed.getValue();
        open.get().onBackPressed();
        open.pause();
        StandInRequests.waitFor(() -> feed.getValue() != before);
        assertEquals(grid.getCreateIds(0).toString(), 1, Collections.frequency(grid.getCreateIds(0), events.posted));
    }

    /** A logged-in user's MV, to be saved on the phone, whose screen is left before its creation comes: the video stays. */
    @Test
    public void mvSavedOnThePhoneIsKeptWhenItsScreenIsLeftAtOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StandInRequests.visitorLogin();
        MvDetailInfo template = new MvDetailInfo();
        template.setTitle("kept clip");
        template.setMv_id("101");
        AfUploadVideoInfo made = new AfUploadVideoInfo();
        made.picFile = file(app, "kept clip.webp", 2048);
        ActivityController<MvPostActivity> screen = Robolectric.buildActivity(MvPostActivity.class,
                new Intent(app, MvPostActivity.class).putExtra("mvInfo", template).putExtra("source_list", new ArrayList<String>())
                        .putExtra("uploadInfo", made).putExtra("save", true)).setup();
        String video = file(app, "kept clip.mp4", 400 * 1024);
        File kept = FileUtils2.buildVstatusFile(app, new File(video), null, 2);   // the phone's copy of the video
        Events events = new Events();
        EventBus.getDefault().register(events);
        screen.get().onRecordFinished(video, null);
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        assertTrue(kept.getPath(), kept.isFile());
        // its upload goes on without the screen, to its end
        runQueue(app);
        StandInRequests.waitFor(() -> events.seen.contains("0"));
        EventBus.getDefault().unregister(events);
    }

    /** The compose service that uploads wait on is found through its route, as the upload service is. */
    @Test
    public void composeServiceIsFoundThroughItsRoute() {
        assertTrue(ARouter.getInstance().build("/main/compose_service").navigation() instanceof IComposeService);
    }

    /**
     * The bar's WhatsApp icon, tapped at once, shares this creation or nothing (no earlier upload's video); its WhatsApp
     * and Facebook icons, tapped once the creation has reached the feed, each start a share of its full address.
     */
    private static void sharesPosted(HomeTabActivity home, UploadStatusView bar, LiveData<ProfileInfo> feed, String id) {
        Intent early = share(home, bar, "WhatsApp");
        assertTrue(String.valueOf(early), early == null || String.valueOf(early.getExtras()).contains("?videoid=" + id + "&"));
        StandInRequests.waitFor(() -> feed.getValue() != null && id.equals(feed.getValue().getCreationId())
                && !AutoPlayStrings.downCountText.isEmpty());   // and the share address (share-server/get) has come
        for (String target : new String[]{"WhatsApp", "Facebook"}) {
            Intent share = share(home, bar, target);
            assertNotNull(target + " started nothing", share);
            assertTrue(target + ": " + share.getExtras(),
                    String.valueOf(share.getExtras()).contains("https://share.video.example/share?videoid=" + id + "&"));
        }
    }

    /** A finger's tap on the bar's share icon for the target; the share it started, if any. */
    private static Intent share(HomeTabActivity home, UploadStatusView bar, String target) {
        ArrayList<View> icon = new ArrayList<>();
        bar.findViewsWithText(icon, target, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ScreenText.touch(home.getWindow().getDecorView(), icon.get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(home).getNextStartedActivity();
    }

    /** Runs the upload queue's next start of FileTransportIntentService (the app starts services of its own too). */
    private static void runQueue(Application app) {
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && (started.getComponent() == null
                || !FileTransportIntentService.class.getName().equals(started.getComponent().getClassName()))) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        Robolectric.buildIntentService(FileTransportIntentService.class, started).create().get().onHandleIntent(started);
    }

    /** The MV post screen, open, handed the video its recorder makes (the encoder needs the device's EGL): it queues its upload. */
    private static ActivityController<MvPostActivity> mvScreen(Application app, String title, int size) throws Exception {
        MvDetailInfo template = new MvDetailInfo();
        template.setTitle(title);
        template.setMv_id("101");
        AfUploadVideoInfo made = new AfUploadVideoInfo();
        made.picFile = file(app, title + ".webp", 2048);
        ActivityController<MvPostActivity> screen = Robolectric.buildActivity(MvPostActivity.class,
                new Intent(app, MvPostActivity.class).putExtra("mvInfo", template)
                        .putExtra("source_list", new ArrayList<String>()).putExtra("uploadInfo", made)).setup();
        screen.get().onRecordFinished(file(app, title + ".mp4", size), null);
        return screen;
    }

    private static AfUploadVideoInfo video(Application app, String title, int size) throws Exception {
        AfUploadVideoInfo info = new AfUploadVideoInfo();
        info.videoFile = file(app, title + ".mp4", size);
        info.picFile = file(app, title + ".webp", 2048);
        info.title = title;
        info.buildUploadInfo();
        info.setUploadId();   // as the publish screen does
        return info;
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

    /** The upload events' states in the order the main thread gets them (as the upload bar does). */
    public static final class Events {
        final List<String> seen = Collections.synchronizedList(new ArrayList<>());
        String posted;   // the creation id of the last success

        public void onEventMainThread(EventBeanUploadVideo event) {
            seen.add(String.valueOf(event.tempState));
            posted = event.tempState == 0 ? event.getVideoId() : posted;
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
