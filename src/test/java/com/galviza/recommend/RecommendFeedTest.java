package com.galviza.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.tanssnetviewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galviza.recommend.adapter.RecommendAdapter;
import com.galviza.recommend.bean.RequestBean;
import com.galviza.recommend.manager.IProfileInfoService;
import com.galviza.recommend.manager.VideoSourceEnum;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.common.recommend.service.IRecommendService;
import com.lannetro.common.video.EventBeanUploadVideo;
import com.lannetro.home.HomeTabActivity;
import com.lannetro.status.R;
import com.lannetro.status.stub.Main;
import com.lannetro.status.testing.AdapterNotices;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.base.beans.ProfileInfo;
import com.talriza.chat.recommend.popular.play.PlayVideoListFragment;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Job 7: the For you grid (RecommendFragment → RecommendItemFragment) pages to its end, refreshes on a pull and
 * shows the upload banner; a tapped creation opens the player, which pages on; ProfileInfoService loads the
 * player's lists by source; RecommendService counts what was viewed.
 * The stand-in is seeded with 16 creations, so a tab of all creations has a second page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RecommendFeedTest {

    /** On a first start no tabs are cached: the grid loads the default tab "HOT" (id 0, all creations). */
    private static final int HOT = 0;

    @BeforeClass
    public static void backend() throws Exception {
        JsonObject seed;
        try (InputStreamReader in = new InputStreamReader(Main.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        JsonArray creations = seed.getAsJsonArray("creations");
        for (int i = 0; i < 12; i++) {
            JsonObject c = creations.get(i % 4).getAsJsonObject().deepCopy();
            c.addProperty("key", "extra" + i);
            c.addProperty("title", "Extra " + i);
            c.addProperty("age_minutes", 1000 + i * 60);
            creations.add(c);
        }
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        Main server = Main.start(0, file.getPath(), null, true);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:" + server.port());
        BackendStandIn.ensureStarted();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void pressTab(HomeTabActivity activity, String title) {
        TabLayout tabs = activity.findViewById(R.id.tab_home);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (ScreenText.of(tabs.getTabAt(i).view).contains(title)) {
                ScreenText.touch(activity.getWindow().getDecorView(), tabs.getTabAt(i).view);
            }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void forYouGridPagesRefreshesAndShowsTheUploadBanner() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
        Intent home = new Intent(RuntimeEnvironment.getApplication(), HomeTabActivity.class).putExtra("home_type", 1);
        HomeTabActivity activity = Robolectric.buildActivity(HomeTabActivity.class, home).setup().get();
        AfRecyclerView grid = activity.findViewById(R.id.recycler_view_recommend);
        RecommendAdapter adapter = (RecommendAdapter) grid.getAdapter();
        await(() -> adapter.getDatas(HOT) != null && adapter.getDatas(HOT).size() == 10);
        assertEquals(10, adapter.getDatas(HOT).size());
        // each cell in sight shows its cover, the first (with the tap guide over it) and the others
        assertTrue(grid.getChildCount() > 2);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cover = grid.getChildAt(i).findViewById(R.id.iv_recommend);
            assertTrue("cover " + i + ": " + cover.getWidth() + "x" + cover.getHeight(), cover.getWidth() > 0 && cover.getHeight() > 0);
            // and a cell wholly in sight is counted as seen (its impression names its own row)
            int row = grid.getChildAdapterPosition(grid.getChildAt(i));
            String seen = adapter.getDatas(HOT).get(row).getLogExposureStamp();
            assertTrue("row " + row + ": " + seen, grid.getChildAt(i).getBottom() > grid.getHeight() || (seen != null && seen.endsWith("_" + row)));
        }

        // scrolled to the end: page 2 (6 more) is appended
        grid.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        await(() -> adapter.getDatas(HOT).size() == 16);
        List<String> titles = new ArrayList<>();
        for (ProfileInfo p : adapter.getDatas(HOT)) {
            titles.add(p.getCreationTitle());
        }
        assertEquals(16, titles.size());
        assertEquals(16, new HashSet<>(titles).size());

        // scrolled to the end again: the stand-in's empty page 3 ends the paging
        grid.scrollToPosition(adapter.getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        grid.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        await(grid::isNoMore);
        assertTrue("paging did not end", grid.isNoMore());
        assertEquals(16, adapter.getDatas(HOT).size());

        // pulled down from the top with a finger: page 1 again, replacing the list (the sizes it is shown at,
        // as page 2 may follow at once)
        grid.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> sizes = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                sizes.add(adapter.getDatas(HOT).size());
            }
        });
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 200, 0));
        await(() -> sizes.contains(10));
        assertTrue("shown at " + sizes, sizes.contains(10));
        // and pages again from the start
        grid.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        await(() -> adapter.getDatas(HOT).size() == 16);
        assertEquals(16, adapter.getDatas(HOT).size());

        // a tab pressed with a finger pages to its end (Love: 4), and the next tab starts over and pages on
        // ("For you", id 1: all 16)
        pressTab(activity, "Love");
        await(() -> adapter.getDatas(2) != null && adapter.getDatas(2).size() == 4);
        grid.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        await(grid::isNoMore);
        pressTab(activity, "For you");
        await(() -> adapter.getDatas(1) != null && adapter.getDatas(1).size() == 10);
        grid.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        await(() -> adapter.getDatas(1).size() == 16);
        assertEquals(16, adapter.getDatas(1).size());

        // the upload service's progress and success events show the banner over the feed
        EventBeanUploadVideo uploading = new EventBeanUploadVideo(null, 2);
        uploading.progress = 42;
        de.greenrobot.event.EventBus.getDefault().post(uploading);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = ScreenText.of(activity);
        assertTrue(texts.toString(), texts.contains("Uploading") && texts.contains("42%"));
        de.greenrobot.event.EventBus.getDefault().post(new EventBeanUploadVideo(null, 0));
        shadowOf(Looper.getMainLooper()).idle();
        texts = ScreenText.of(activity);
        assertTrue(texts.toString(), texts.contains("Posted") && !texts.contains("42%"));
        // and it goes away after 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(!ScreenText.of(activity).contains("Posted"));

        // the player's list service: a user's own creations, the ones the user liked, a hashtag's creations
        String asha = null;
        for (ProfileInfo p : adapter.getDatas(HOT)) {
            if ("Asha".equals(p.getUser().getName())) {
                asha = p.getUser().getUserId();
            }
        }
        IProfileInfoService lists = (IProfileInfoService) ARouter.getInstance().build("/recommend/profileinfo_manager").navigation();
        RequestBean mine = new RequestBean();
        mine.setSource(VideoSourceEnum.PROFILE_MY);
        mine.setUserId(asha);
        List<AfVideoInfo> own = lists.onRefresh(mine).blockingFirst().body().getData();
        assertEquals(8, own.size());
        assertEquals(8, lists.getProfileInfoList().size());
        RequestBean liked = new RequestBean();
        liked.setSource(VideoSourceEnum.PROFILE_LIKE);
        liked.setUserId(asha);
        List<AfVideoInfo> likes = lists.onLoadMore(liked).blockingFirst().body().getData();
        assertEquals("Monday mood #funny", likes.get(0).tips);
        // another source on load-more starts a new list
        assertEquals(likes.size(), lists.getProfileInfoList().size());
        RequestBean tag = new RequestBean();
        tag.setSource(VideoSourceEnum.COLLECT);
        tag.setInvestId("500001"); // the stand-in's first seed hashtag, "love"
        tag.setPage(1);
        List<AfVideoInfo> love = lists.onRefresh(tag).blockingFirst().body().getData();
        assertEquals(4, love.size());
        assertEquals("Always you #love", lists.getProfileDetail(love.get(0).vid).tips);
    }

    /** A tapped creation hides the tap guide and opens the player on its page with its details; swiping on near the end adds the next page. */
    @Test
    public void tappedCreationOpensThePlayerThatAddsTheNextPage() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
        Intent home = new Intent(RuntimeEnvironment.getApplication(), HomeTabActivity.class).putExtra("home_type", 1);
        HomeTabActivity activity = Robolectric.buildActivity(HomeTabActivity.class, home).setup().get();
        AfRecyclerView grid = activity.findViewById(R.id.recycler_view_recommend);
        RecommendAdapter adapter = (RecommendAdapter) grid.getAdapter();
        await(() -> adapter.getDatas(HOT) != null && adapter.getDatas(HOT).size() == 10);
        ProfileInfo tapped = adapter.getDatas(HOT).get(0);
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, first.findViewById(R.id.click_anim_ll).getVisibility());
        first.performClick();
        // the tap guide over the first cell goes with the tap
        assertEquals(View.GONE, first.findViewById(R.id.click_anim_ll).getVisibility());

        PlayVideoListActivity player = Robolectric.buildActivity(PlayVideoListActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        PlayVideoListFragment feed = (PlayVideoListFragment) player.getSupportFragmentManager().findFragmentById(R.id.container);
        await(() -> ScreenText.of(player).contains(tapped.getCreationTitle()));
        assertTrue(ScreenText.of(player).toString(), ScreenText.of(player).contains(tapped.getCreationTitle())
                && ScreenText.of(player).contains("@" + tapped.getUser().getName()));
        assertEquals(10, feed.getVideoCount());
        // swiped on to the eighth: page 2 (six more) is added behind the ten
        ((ViewPager2) player.findViewById(R.id.verticalviewpager)).setCurrentItem(7, false);
        await(() -> feed.getVideoCount() == 16);
        assertEquals(16, feed.getVideoCount());
        assertEquals(tapped.getCreationId(), feed.getVideoItem(0).vid);
    }

    /** A further page of the shown tab is announced to the grid as rows inserted behind it, its repeats left out. */
    @Test
    public void furtherPageIsAnnouncedAsInsertedRows() {
        RecommendAdapter adapter = new RecommendAdapter();
        adapter.addAll(HOT, profiles("a", "b"));
        List<String> told = AdapterNotices.record(adapter);
        adapter.addAll(HOT, profiles("b", "c", "d"));
        assertEquals(Arrays.asList("inserted 2+2"), told);
        assertEquals(4, adapter.getItemCount());
    }

    /** A page or a like count for a tab not shown switches the grid to that tab, and the grid is told all rows changed. */
    @Test
    public void pageOrLikeCountOfAnotherTabRebindsTheWholeGrid() {
        RecommendAdapter adapter = new RecommendAdapter();
        adapter.addAll(2, profiles("x"));
        adapter.addAll(HOT, profiles("a", "b"));
        List<String> told = AdapterNotices.record(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told.add("all changed");
            }
        });
        adapter.addAll(2, profiles("y"));
        AfVideoInfo liked = new AfVideoInfo();
        liked.vid = "a";
        adapter.refresh(HOT, liked);
        assertEquals(Arrays.asList("all changed", "inserted 1+1", "all changed", "changed 0+1"), told);
    }

    private static List<ProfileInfo> profiles(String... ids) {
        List<ProfileInfo> list = new ArrayList<>();
        for (String id : ids) {
            ProfileInfo p = new ProfileInfo();
            p.creationId = id;
            list.add(p);
        }
        return list;
    }

    /** A video or photo counts once while it is remembered, local files never, and clearing starts over. */
    @Test
    public void recommendServiceCountsEachViewedItemOnce() {
        IRecommendService service = (IRecommendService) ARouter.getInstance().build("/recommend/service").navigation();
        AfVideoInfo video = new AfVideoInfo();
        video.vid = "v1";
        video.setUrl("http://cdn.example/v1.mp4");
        service.viewVideo(video);
        service.viewVideo(video);
        AfVideoInfo local = new AfVideoInfo();
        local.vid = "v2";
        local.setUrl("/sdcard/v2.mp4");
        service.viewVideo(local);
        ProfileInfo.PhotoProfile photo = new ProfileInfo.PhotoProfile();
        photo.setPicUrl("https://cdn.example/p.jpg");
        service.viewPhoto(photo);
        service.viewPhoto(photo);
        assertEquals(700, service.getSaveSize());
        service.clearCache();
        service.viewVideo(video);
        assertEquals(500, service.getSaveSize());
    }
}
