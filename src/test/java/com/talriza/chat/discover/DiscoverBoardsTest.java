/*
 * Walks the discover page as a logged-in seeded user. LaunchActivity turns a deep link into a
 * SearchActivity start, and that page's boards, category tabs and Hot page are checked against the
 * backend's seeded data. The top-creator board then opens ExplorerRankingActivity, where rows
 * expand and a creator is followed. The backend clock is moved ahead and two likes reorder the
 * ranking, which a fresh ranking screen shows as rank arrows. The local helpers poll while idling
 * the main looper, so queued callbacks get to run between checks.
 */
package com.talriza.chat.discover;

import static com.talriza.chat.me.Screens.press;
import static com.talriza.chat.me.Screens.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannetro.common.me.bean.AfListNumInfo;
import com.lannetro.home.prefs.LaunchPrefs;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.discover.explore.activity.ExplorerRankingActivity;
import com.talriza.chat.me.Screens;
import com.talriza.chat.net.StandInRequests;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.ui.activity.LaunchActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Job 6: the discover page's boards and categories from the backend; the top-creator board opens its
 * ranking, where a creator is followed.
 */
@RunWith(RobolectricTestRunner.class)
// a phone-sized screen, so the ranking shows its rows above the signed-in user's own bar
@Config(sdk = 35, qualifiers = "w360dp-h740dp")
public class DiscoverBoardsTest {

    /**
     * Started once for the class.
     */
    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void boardsAndCategoriesShowThenTheRankingFollowsACreator() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Logged in before any screen is built, so the page and ranking load as this user.
        StandInRequests.emailLogin("asha@mail.example", "seedasha1");
        // Set before LaunchActivity is built; the test then expects its next started activity to
        // be the search page.
        LaunchPrefs.INSTANCE.setFirstOpenApp(false);
        Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("lannetro://com.lannetro.status/main/search"))).setup();
        // Robolectric only records the start, so a SearchActivity is built by hand from the
        // recorded intent.
        Activity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // waitFor gives up silently after 100 rounds, so on a timeout it is the assertions after
        // it that fail.
        waitFor(() -> ScreenText.of(search).contains("Duet leaders") && ScreenText.of(search).contains("Quotes"));
        List<String> text = ScreenText.of(search);
        // the two boards, then the category tabs: the app's own "Hot" before the backend's categories
        assertTrue(text.toString(), text.indexOf("Top creators") < text.indexOf("Duet leaders"));
        assertTrue(text.toString(), text.indexOf("Hot") < text.indexOf("Love") && text.indexOf("Love") < text.indexOf("Funny"));
        // the banner starts below the search bar
        int[] bar = new int[2], banner = new int[2];
        search.findViewById(R.id.search_toolbar).getLocationInWindow(bar);
        search.findViewById(R.id.banner).getLocationInWindow(banner);
        // Both tops are in window coordinates; the banner must begin at or below the toolbar's
        // bottom, and the message prints both values.
        assertTrue(bar[1] + search.findViewById(R.id.search_toolbar).getHeight() + " > " + banner[1],
                banner[1] >= bar[1] + search.findViewById(R.id.search_toolbar).getHeight());

        // the Hot page below the header: the backend's videos, most viewed first (their view counts), a row in sight
        waitFor(() -> ScreenText.of(search).contains("120"));
        text = ScreenText.of(search);
        // Everything after "Quotes", the last category tab, is the Hot page's text and must be
        // exactly these two view counts, in order.
        assertEquals(text.toString(), Arrays.asList("300", "120"), text.subList(text.indexOf("Quotes") + 1, text.size()));
        // the Funny tab, pressed with a finger below the header, asks for its own page: the one funny video
        View funny = ((ViewGroup) search.findViewById(R.id.explorer_category)).getChildAt(2);
        // Child 2 is the third tab, after Hot and Love; it must be at least 48 dp wide, converted
        // by the display density.
        assertTrue(funny.getWidth() + " px wide", funny.getWidth() >= 48 * funny.getResources().getDisplayMetrics().density);
        ScreenText.press(search.getWindow().getDecorView(), "Funny");
        View pager = search.findViewById(R.id.vp_explorer);
        // the pager scrolls to the tab as frames are drawn
        waitFor(() -> {
            // Advances the pager's scroller each round, since no frames are drawn by themselves
            // here.
            pager.computeScroll();
            return !ScreenText.of(search).contains("120") && ScreenText.of(search).contains("300");
        });
        text = ScreenText.of(search);
        assertEquals(text.toString(), Arrays.asList("300"), text.subList(text.indexOf("Quotes") + 1, text.size()));

        // the top-creator board opens its ranking: Asha (2 likes) before Ravi (1 like)
        search.findViewById(R.id.top_creator).performClick();
        // The click only records the ranking intent; its ranktype extra is checked before the
        // activity is built from it.
        Intent rankIntent = shadowOf(search).getNextStartedActivity();
        assertEquals("lannetro_board_tc", rankIntent.getStringExtra("ranktype"));
        ExplorerRankingActivity ranking = Robolectric.buildActivity(ExplorerRankingActivity.class, rankIntent).setup().get();
        waitFor(() -> ScreenText.of(ranking).contains("Ravi"));
        List<String> rows = ScreenText.of(ranking);
        assertTrue(rows.toString(), rows.indexOf("Asha") >= 0 && rows.indexOf("Asha") < rows.indexOf("Ravi"));
        // the top row opens by itself; a tapped row opens instead, showing its videos and its Follow
        ViewGroup list = ranking.findViewById(R.id.user_recyclerview);
        // rl_bottom being shown marks an expanded row; the top row is expected to expand without a
        // tap.
        waitFor(() -> rowOf(list, R.id.iv_name, "Asha").findViewById(R.id.rl_bottom).isShown());
        assertTrue(rowOf(list, R.id.iv_name, "Asha").findViewById(R.id.rl_bottom).isShown());
        tapText(ranking, "Ravi");
        waitFor(() -> rowOf(list, R.id.iv_name, "Ravi").findViewById(R.id.rl_bottom).isShown());
        assertTrue(rowOf(list, R.id.iv_name, "Ravi").findViewById(R.id.rl_bottom).isShown());
        assertTrue(!rowOf(list, R.id.iv_name, "Asha").findViewById(R.id.rl_bottom).isShown());
        // press targets the tapped row's own follow text, which is visible only while that row is
        // expanded.
        press(ranking.getWindow().getDecorView(), rowOf(list, R.id.iv_name, "Ravi").findViewById(R.id.follow_text));
        // Asha already follows Mei (seed); now Ravi too, and his row says so
        waitFor(() -> following() == 2);
        // One follow from the seed plus this one; following() returns -1 when no answer came,
        // which also fails here.
        assertEquals(2, following());
        waitFor(() -> ScreenText.of(rowOf(list, R.id.iv_name, "Ravi")).contains("Following"));
        assertTrue(ScreenText.of(rowOf(list, R.id.iv_name, "Ravi")).toString(),
                ScreenText.of(rowOf(list, R.id.iv_name, "Ravi")).contains("Following"));

        // a week on, Ravi and a visitor like his video (3 likes to her 2, 1 to 2 before): he rises above her, by one place
        Screens.backend("_stub/clock?advance_ms=" + 7L * 24 * 3600 * 1000);
        // Each like is sent as the user who is currently logged in, so the login is switched
        // before each of the two likes.
        StandInRequests.phoneLogin("91", "9000000001", "seedravi1");
        like("300000002", 1);
        StandInRequests.visitorLogin();
        like("300000002", 1);
        // A new screen from the same intent loads the ranking afresh after the clock advance and
        // the likes.
        ExplorerRankingActivity later = Robolectric.buildActivity(ExplorerRankingActivity.class, rankIntent).setup().get();
        ViewGroup rows2 = later.findViewById(R.id.user_recyclerview);
        waitFor(() -> rowOf(rows2, R.id.iv_name, "Asha") != null && rowOf(rows2, R.id.iv_name, "Ravi") != null);
        View ravi = rowOf(rows2, R.id.iv_name, "Ravi"), asha = rowOf(rows2, R.id.iv_name, "Asha");
        assertTrue(ravi.findViewById(R.id.iv_up).isShown() && asha.findViewById(R.id.iv_up).isShown());
        // The arrow images are told apart by the drawable resource they were created from.
        assertEquals(R.drawable.discover_ic_shangsheng, shadowOf(((ImageView) ravi.findViewById(R.id.iv_up)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.discover_ic_xiajiang, shadowOf(((ImageView) asha.findViewById(R.id.iv_up)).getDrawable()).getCreatedFromResId());
        // Both rows show a move of one place: one up, one down.
        assertEquals(Arrays.asList("1", "1"), Arrays.asList(((TextView) ravi.findViewById(R.id.tv_up_rank)).getText().toString(),
                ((TextView) asha.findViewById(R.id.tv_up_rank)).getText().toString()));
    }

    /** The signed-in user likes a video (1) or takes the like back (2), as the player's like button asks. */
    private static void like(String creationId, int type) throws InterruptedException {
        // done becomes true only when the callback reports code 0; a failed like leaves it false
        // until waitFor times out.
        boolean[] done = {false};
        new UseOkHttp().likeOrUnLikeV2(creationId, type, (t, code, msg, data, extra) -> done[0] = code == 0);
        waitFor(() -> done[0]);
    }

    /** Asha's following count, as the app reads it from the backend. */
    private static int following() {
        // Holds the answer set from the callback; null until the backend replies.
        AtomicReference<AfListNumInfo> counts = new AtomicReference<>();
        new UseOkHttp().getPersonListNum(null, counts::set, (code, msg) -> { });
        // At most 100 rounds, each a 20 ms sleep plus 20 ms of main-looper time.
        for (int i = 0; i < 100 && counts.get() == null; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early; the method then returns -1 if no answer has
                // come.
                break;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return counts.get() == null ? -1 : counts.get().following;
    }

    /** The list row showing the name. */
    private static View rowOf(ViewGroup list, int nameId, String name) {
        // Only attached children are searched, so a row scrolled out of the list is not found; a
        // null list also gives null.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(nameId) instanceof TextView
                    && name.contentEquals(((TextView) row.findViewById(nameId)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Up to 100 rounds, each a 100 ms sleep then 100 ms of main-looper time; it ends without
     * failing, so the caller's assertions report a timeout.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
