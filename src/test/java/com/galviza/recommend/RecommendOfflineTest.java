package com.galviza.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.TextureView;
import android.widget.TextView;

import com.galviza.recommend.adapter.RecommendAdapter;
import com.google.android.material.tabs.TabLayout;
import com.lannetro.home.HomeTabActivity;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.base.beans.ProfileInfo;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Job 7 offline: a first start without network shows the no-network bar and, in the grid, the videos bundled
 * with the app (assets/video, copied to the files folder), which play when tapped; when the network comes back
 * the grid loads the backend's creations instead and the category tabs come.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RecommendOfflineTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    /**
     * Polls up to 150 rounds, about 15 seconds. Each round sleeps in real time, which gives work
     * on other threads time to run, and moves the main looper's clock 100 ms, so posted and
     * delayed main-thread work runs too. It returns quietly on timeout, and the asserts that
     * follow report the failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void offlineStartShowsBundledVideosThenTheFeedWhenOnline() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // a normal permission of the manifest, granted at install on a device
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CHANGE_NETWORK_STATE");
        // Built up front but not installed until the reconnect step below, so the first start sees
        // only the disconnected network set next.
        NetworkInfo online = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // This must be set before Providers.start and before the activity is built, so the offline
        // check at first start already reads a disconnected network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Providers.start(RuntimeEnvironment.getApplication());
        // home_type 1 opens home on the page that holds the recommend grid this test reads.
        Intent home = new Intent(app, HomeTabActivity.class).putExtra("home_type", 1);
        HomeTabActivity activity = Robolectric.buildActivity(HomeTabActivity.class, home).setup().get();
        AfRecyclerView grid = activity.findViewById(R.id.recycler_view_recommend);
        RecommendAdapter adapter = (RecommendAdapter) grid.getAdapter();
        // List index 0 of the adapter is the one checked throughout; it fills asynchronously, so
        // the test waits for it rather than reading it right after setup.
        await(() -> !adapter.isEmpty(0));

        List<String> texts = ScreenText.of(activity);
        assertTrue(texts.toString(), texts.contains("No internet connection"));
        assertTrue(ShadowToast.showedToast("No internet connection"));
        // Exactly two bundled items are expected, and the first is the one tapped below to open
        // the player.
        List<ProfileInfo> bundled = adapter.getDatas(0);
        assertEquals(2, bundled.size());
        assertEquals("Status team", bundled.get(0).getUser().getName());
        // the covers and the video now point at the copies in the files folder
        assertTrue(new File(bundled.get(0).getCoverPicUrl()).isFile());
        assertTrue(new File(bundled.get(0).getVideo().getUrl()).isFile());
        assertTrue(new File(bundled.get(1).getPicList().get(0).getPicUrl()).isFile());

        // pull to refresh while offline only says so
        grid.autoRefresh();
        // Still two items: an offline refresh leaves the bundled list in place instead of clearing
        // or replacing it.
        assertEquals(2, adapter.getDatas(0).size());

        // the bundled video, tapped, plays in the player with its details
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap starts the player for a result. Robolectric only records that start, so the
        // player is built by hand from the recorded intent.
        PlayVideoListActivity player = Robolectric.buildActivity(PlayVideoListActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        await(() -> ScreenText.of(player).contains("Welcome to Status"));
        assertTrue(ScreenText.of(player).toString(), ScreenText.of(player).containsAll(List.of("Welcome to Status", "@Status team")));
        TextureView screen = player.findViewById(R.id.video_texture);
        // A surface texture listener on the texture view shows that a player got hooked to the
        // page, even though no frames are decoded here.
        assertNotNull("no player on the page", screen.getSurfaceTextureListener());
        player.finish();

        // the network is back: the bar goes and the grid loads the backend's creations
        shadowOf(cm).setActiveNetworkInfo(online);
        // Changing the shadow's active network info does not notify anyone on its own, so each
        // callback the app registered gets onAvailable here, with the now-connected network.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        // Four items in list 0 marks the switch from the two bundled videos to the backend's
        // creations.
        await(() -> adapter.getDatas(0).size() == 4);
        texts = ScreenText.of(activity);
        assertFalse(texts.toString(), texts.contains("No internet connection"));
        assertTrue(texts.toString(), texts.contains("Ravi") && texts.contains("[tab] Love"));

        // the For-you tabs are a finger's height: pressing Love picks it
        TabLayout tabs = activity.findViewById(R.id.tab_home);
        // Stays null if no tab's custom view reads exactly "Love", and the height check below
        // would then throw instead of failing an assert.
        TabLayout.Tab love = null;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Love".contentEquals(((TextView) tabs.getTabAt(i).getCustomView()).getText())) {
                love = tabs.getTabAt(i);
            }
        }
        float dp = activity.getResources().getDisplayMetrics().density;
        // The minimum is 48 dp rounded to pixels; at density 2.0, for example, the tab view must
        // be at least 96 px tall. The message reports the actual height in dp.
        assertTrue(love.view.getHeight() / dp + " dp", love.view.getHeight() >= Math.round(48 * dp));
        // The touch goes through the window's decor view rather than a direct click, so the tab
        // must actually be reachable by touch to be picked.
        ScreenText.touch(activity.getWindow().getDecorView(), love.view);
        // Lets the selection posted by the touch run before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(love.isSelected());
    }
}
