package com.talriza.chat.ui.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;


import com.alibaba.android.arouter.launcher.ARouter;
import com.galviza.recommend.manager.VideoSourceEnum;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.status.R;
import com.lannetro.status.testing.AdapterNotices;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.cache.PreloadController;
import com.talriza.chat.net.StandInRequests;
import com.talriza.chat.recommend.popular.adapter.VideoPagerAdapter;
import com.talriza.chat.recommend.popular.play.PlayVideoListFragment;
import com.talriza.chat.request.VideoRequest;
import com.talriza.chat.util2.UserPreferences;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The video feed player /main/play_video: one creation by id, and a list whose pages its source hands over. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PlayVideoListActivityTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void creationOpenedByIdThenListPagesArriveFromItsSource() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a single creation, opened as notifications and deep links open it
        ARouter.getInstance().build("/main/play_video").withString("resource_creation_id", "300000001").navigation(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayVideoListActivity.class.getName(), started.getComponent().getClassName());
        PlayVideoListActivity single = Robolectric.buildActivity(PlayVideoListActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PlayVideoListFragment feed = (PlayVideoListFragment) single.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(1, feed.getVideoCount());
        assertEquals("300000001", feed.getVideoItem(0).vid);
        // its page gets the creation's details and the share address, so its sheet's "Copy link" gives the video's address
        StandInRequests.waitFor(() -> ScreenText.of(single).contains("Rise and shine #morning")
                && !AutoPlayStrings.downCountText.isEmpty());
        assertTrue(ScreenText.of(single).toString(), ScreenText.of(single).contains("@Asha"));
        single.findViewById(R.id.video_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(ScreenText.of(sheet).toString(), ScreenText.of(sheet).containsAll(Arrays.asList("WhatsApp", "Copy link", "Cancel")));
        ScreenText.press(sheet.getWindow().getDecorView(), "Copy link");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        StandInRequests.waitFor(clipboard::hasPrimaryClip);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.startsWith("https://share.video.example/share?videoid=300000001&"));

        // a list opened from the explore page; its source then hands over the category's videos
        AfVideoInfo first = video("300000002");
        PlayVideoListActivity.startPlayVideoList(single, first, new ArrayList<>(), "catagroy_video_source", "funny");
        PlayVideoListActivity list = Robolectric.buildActivity(PlayVideoListActivity.class,
                shadowOf(single).getNextStartedActivity()).setup().get();
        EventBus.getDefault().post(new VideoRequest("catagroy_video_source",
                new ArrayList<>(Arrays.asList(first, video("300000003"), video("300000004"))), true, "funny", true));
        shadowOf(Looper.getMainLooper()).idle();
        PlayVideoListFragment listFeed = (PlayVideoListFragment) list.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(3, listFeed.getVideoCount());
        assertEquals("300000004", listFeed.getVideoItem(2).vid);
    }

    /** Videos added while the no-network page ends the list take its place: the pager is told it left and they came. */
    @Test
    public void videosAddedAfterTheNoNetworkPageTakeItsPlace() throws Exception {
        Activity explore = Robolectric.buildActivity(Activity.class).setup().get();
        PlayVideoListActivity.startPlayVideoList(explore, video("300000002"), new ArrayList<>(), "catagroy_video_source", "funny");
        PlayVideoListActivity player = Robolectric.buildActivity(PlayVideoListActivity.class,
                shadowOf(explore).getNextStartedActivity()).setup().get();
        PlayVideoListFragment feed = (PlayVideoListFragment) player.getSupportFragmentManager().findFragmentById(R.id.container);
        VideoPagerAdapter adapter = new VideoPagerAdapter(feed, Arrays.asList(video("300000002"), video("300000003")));
        adapter.showNetPlaceholder(null, null);
        List<String> told = AdapterNotices.record(adapter);
        adapter.addVideos(Arrays.asList(video("300000004")));
        assertEquals(Arrays.asList("removed 2+1", "inserted 2+1"), told);
        assertEquals("300000004", adapter.getVideoAt(2).vid);
        // the no-network page on screen when the server asks for videos after the one shown
        adapter.showNetPlaceholder(null, null);
        PreloadController.getInstance().setSelectedIndex(3);
        UserPreferences.getInstance().setPopularForceAppend(1);
        adapter.addVideos(Arrays.asList(video("300000001")));
        assertEquals("300000001", adapter.getVideoAt(3).vid);
    }

    /** A topic's list in the player asks for the topic's next page; "no more data" (110005) ends the paging. */
    @Test
    public void topicListStopsAskingAtItsEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as a topic page opens the player: three of its videos; the topic "quotes" (500003) holds two, one page
        Intent topic = new Intent(app, PlayVideoListActivity.class)
                .putExtra("resource_creation", video("300000001"))
                .putStringArrayListExtra("resource_creation_list", new ArrayList<>(Arrays.asList("300000001", "300000004", "300000002")))
                .putExtra("resourecefromactivity", "500003")
                .putExtra("source_video_enum", VideoSourceEnum.COLLECT);
        PlayVideoListActivity player = Robolectric.buildActivity(PlayVideoListActivity.class, topic).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.tanssnetviewpager2.widget.ViewPager2) player.findViewById(R.id.verticalviewpager)).setCurrentItem(1, false);
        StandInRequests.waitFor(() -> ShadowToast.showedToast("No more data"));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(ShadowToast.showedToast("No more data"));
        // asked once for each page shown near the end (the first and the swiped-to one), not again and again
        int asked = StandInRequests.to("vms/search/hashtag/list-creation").size();
        assertTrue(asked + " requests", asked >= 1 && asked <= 2);
    }

    /** A video of a list (as the explore page opens it): its share sheet's Download saves it; a second Download finds it saved. */
    @Test
    public void secondDownloadSaysTheVideoIsAlreadySaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AfVideoInfo clip = video("300000002");
        clip.setUrl(BackendStandIn.ensureStarted() + "/h5/About.html");   // any file the backend serves
        Activity explore = Robolectric.buildActivity(Activity.class).setup().get();
        PlayVideoListActivity.startPlayVideoList(explore, clip, new ArrayList<>(), "catagroy_video_source", "funny");
        PlayVideoListActivity player = Robolectric.buildActivity(PlayVideoListActivity.class,
                shadowOf(explore).getNextStartedActivity()).setup().get();
        EventBus.getDefault().post(new VideoRequest("catagroy_video_source", new ArrayList<>(Arrays.asList(clip)), false, "funny", true));
        shadowOf(Looper.getMainLooper()).idle();
        // what the phone's decoder reads of the fetched file
        DataSource fetched = DataSource.toDataSource(new File(FileUtils2.getAppCacheDir(app), "video_300000002.mp4").getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(fetched, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "360");
        ShadowMediaMetadataRetriever.addMetadata(fetched, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640");
        ShadowMediaMetadataRetriever.addMetadata(fetched, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        long before = downloadReports();
        download(player, "Saved to gallery");
        // the sheet reports the new save to the statistics host
        StandInRequests.waitFor(() -> downloadReports() > before);
        assertTrue("the download was not reported", downloadReports() > before);
        download(player, "Video already saved");
        assertFalse(ShadowToast.showedToast("Could not save"));
    }

    /** A video the page holds without its address (a deep link to a creation the backend no longer has): Download fails, and is reported. */
    @Test
    public void downloadWithoutTheVideosAddressSaysSoAndIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ARouter.getInstance().build("/main/play_video").withString("resource_creation_id", "300000099").navigation(app);
        PlayVideoListActivity player = Robolectric.buildActivity(PlayVideoListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        long before = downloadReports();
        download(player, "Could not save");
        StandInRequests.waitFor(() -> downloadReports() > before);
        assertTrue("the failed download was not reported", downloadReports() > before);
    }

    /** A picture post (as a deep link opens it): Download saves its two pictures to the gallery, a second finds them saved. */
    @Test
    public void pictureDownloadSavesThePostsPictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ARouter.getInstance().build("/main/play_video").withString("resource_creation_id", "300000001").navigation(app);
        PlayVideoListActivity player = Robolectric.buildActivity(PlayVideoListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        StandInRequests.waitFor(() -> ScreenText.of(player).contains("Rise and shine #morning"));
        download(player, "Saved to gallery");
        assertEquals(2, DeviceUtils.getCameraDirectory(app).listFiles((dir, name) -> name.endsWith(".jpg")).length);
        download(player, "Video already saved");
        assertFalse(ShadowToast.showedToast("Could not save"));
    }

    /** Share, then the sheet's Download, till the toast said shows. */
    private static void download(Activity player, String said) throws Exception {
        Thread.sleep(2100);   // the sheet drops a press that comes within 2 s of the last one
        ScreenText.touch(player.getWindow().getDecorView(), player.findViewById(R.id.video_share));
        shadowOf(Looper.getMainLooper()).idle();
        ScreenText.press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Download");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // its press animation
        StandInRequests.waitFor(() -> ShadowToast.showedToast(said));
        assertTrue(said + ", not " + ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast(said));
    }

    /** The download results the statistics host holds, once the app has sent its events. */
    private static long downloadReports() {
        return StandInRequests.reported("local_download_result_foryouplayer_page");
    }

    private static AfVideoInfo video(String vid) {
        AfVideoInfo v = new AfVideoInfo();
        v.setAsMetaData(vid);
        return v;
    }
}
