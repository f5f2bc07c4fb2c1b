/*
 * Tests the feed's comment sheet and video deletion through the real activities, dialogs and touch
 * dispatch, with BackendStandIn answering requests. open() starts PlayVideoListActivity through
 * ARouter the way links do. feed() and page() then find the PlayVideoListFragment and its resumed
 * VideoDetailFragment, and listed() reads the texts in the sheet's comment list. Each test signs
 * in first, because posting and deleting depend on who is signed in. Most steps idle the main
 * looper or call StandInRequests.waitFor, since clicks, dialogs and server replies finish
 * asynchronously.
 */
package com.talriza.chat.recommend.popular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.tanssnetviewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.home.HomeTabActivity;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.net.StandInRequests;
import com.talriza.chat.recommend.popular.adapter.CommentAdapter;
import com.talriza.chat.recommend.popular.play.PlayVideoListFragment;
import com.talriza.chat.recommend.popular.stats.VideoDetailFragment;
import com.talriza.chat.request.VideoRequest;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

/** Job 8: the feed's comment panel, opened from a video page's comment button, lists and posts comments. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CommentPanelTest {

    /**
     * Started once for the class; every test's requests go to it.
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
    public void commentButtonOpensThePanelWithTheVideosCommentsAndPostsOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a visitor account, as the app's start signs one in
        StandInRequests.visitorLogin();

        // the feed opened on a creation, as notifications and deep links open it; its page's comment button
        VideoDetailFragment page = page(open(app, "300000001"));
        // The click opens the sheet as a Dialog, so the latest shown dialog is the panel.
        page.requireView().findViewById(R.id.video_comment).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        // The comments load from the server after the sheet shows, so the text is waited for
        // rather than read at once.
        StandInRequests.waitFor(() -> listed(panel).contains("Good morning!"));
        assertTrue(listed(panel).toString(), listed(panel).contains("Good morning!"));

        // the input bar opens the edit dialog; its post button sends the comment
        panel.findViewById(R.id.input_box_area).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.tv_comment_edit)).setText("Lovely light");
        editor.findViewById(R.id.btn_post).performClick();
        // Blocks until the post request reaches the server, before the list is checked.
        StandInRequests.await("play/creation/comment");
        StandInRequests.waitFor(() -> listed(panel).contains("Lovely light"));
        // newest first, "Just now"
        List<String> rows = listed(panel);
        // Rows 1 and 2 must be the new comment's text and its relative time. This places the new
        // comment at the top, ahead of the existing "Good morning!", which must come after index
        // 2.
        assertEquals(rows.toString(), Arrays.asList("Lovely light", "Just now"), rows.subList(1, 3));
        assertTrue(rows.toString(), rows.indexOf("Good morning!") > 2);
        // the stand-in now lists it among the video's comments
        try (InputStream in = new URL(BackendStandIn.ensureStarted()
                + "/play/creation/list-comment?creation_id=300000001").openStream()) {
            String listed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(listed, listed.contains("\"content\":\"Lovely light\""));
        }
    }

    /**
     * The video's owner deletes a comment from the panel (long press, Delete comment), then the video (share sheet, Delete);
     * the next video's page keeps its own comment count.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void ownerDeletesACommentThenTheVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInRequests.emailLogin("asha@mail.example", "seedasha1");   // Asha's "Keep going #quotes"
        // The signed-in account owns video 300000004, which is what makes the delete options
        // available later.
        PlayVideoListActivity activity = open(app, "300000004");
        // the video in a list (as the explore page opens it), before Asha's "Rise and shine" that the list holds in full
        AfVideoInfo next = new AfVideoInfo();
        next.setAsMetaData("300000001");
        next.setUrl(BackendStandIn.ensureStarted() + "/h5/About.html");
        next.comment_count = 1;
        PlayVideoListActivity.startPlayVideoList(activity, feed(activity).getVideoItem(0), new ArrayList<>(), "catagroy_video_source", "quotes");
        // The list player is built from the intent the first activity just started, so it receives
        // the same extras.
        PlayVideoListActivity list = Robolectric.buildActivity(PlayVideoListActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The EventBus post supplies the list contents: the shown video followed by the prepared
        // next one.
        EventBus.getDefault().post(new VideoRequest("catagroy_video_source",
                new ArrayList<>(Arrays.asList(feed(activity).getVideoItem(0), next)), false, "quotes", true));
        shadowOf(Looper.getMainLooper()).idle();
        // A real touch through the decor view, not performClick, so the tap goes through the same
        // dispatch as a finger.
        ScreenText.touch(list.getWindow().getDecorView(), page(list).requireView().findViewById(R.id.video_comment));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(R.id.input_box_area).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.tv_comment_edit)).setText("Back soon");
        editor.findViewById(R.id.btn_post).performClick();
        StandInRequests.waitFor(() -> listed(panel).contains("Back soon"));

        // a long press on it offers "Delete comment"; OK deletes it and the panel no longer lists it
        ArrayList<View> found = new ArrayList<>();
        panel.findViewById(R.id.rv_comment).findViewsWithText(found, "Back soon", View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // Climbs from the matching text view to the RecyclerView's direct child, so the long press
        // goes to the whole row rather than an inner view.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ScreenText.press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete comment");
        shadowOf(Looper.getMainLooper()).idle();
        // The first press picks the menu item and the second confirms the dialog it opens; idling
        // between them lets that dialog show.
        ScreenText.press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        StandInRequests.waitFor(() -> !listed(panel).contains("Back soon"));
        assertFalse(listed(panel).toString(), listed(panel).contains("Back soon"));

        // the panel closed: the share sheet's Delete, then OK; the video leaves, the next shows
        ScreenText.touch(panel.getWindow().getDecorView(), panel.findViewById(R.id.iv_close));
        deleteShownVideo(list, "@Asha");
        // After the deletion only the prepared video remains, so the count drops from 2 to 1.
        StandInRequests.waitFor(() -> feed(list).getVideoCount() == 1 && !ScreenText.of(list).contains("Keep going #quotes"));
        assertEquals("300000001", feed(list).getVideoItem(0).vid);
        assertFalse(ScreenText.of(list).toString(), ScreenText.of(list).contains("Keep going #quotes"));
        // with its own comment count, not the deleted video's
        assertEquals("1", ((TextView) page(list).requireView().findViewById(R.id.video_comment_count)).getText().toString());
    }

    /** Deleting the player's only video closes the player. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void deletingTheOnlyVideoClosesThePlayer() throws Exception {
        StandInRequests.phoneLogin("91", "9000000001", "seedravi1");   // Ravi's "Monday mood #funny"
        // The player holds only video 300000002, owned by the signed-in account, so deleting it
        // leaves nothing to show.
        PlayVideoListActivity player = open(RuntimeEnvironment.getApplication(), "300000002");
        deleteShownVideo(player, "@Ravi");
        // The player closes asynchronously after the server confirms, so isFinishing is waited
        // for.
        StandInRequests.waitFor(player::isFinishing);
        assertTrue("the player closed", player.isFinishing());
    }

    /** On a For-you video, the comments closed with their X open again; so do the next video's. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void commentsOpenAgainAfterClosingWithX() throws Exception {
        StandInRequests.visitorLogin();
        // home_type 1 opens the For-you tab.
        Intent forYou = new Intent(RuntimeEnvironment.getApplication(), HomeTabActivity.class).putExtra("home_type", 1);
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class, forYou).setup().get();
        RecyclerView grid = home.findViewById(R.id.recycler_view_recommend);
        // The grid fills from the server, so the first row is waited for before it is touched.
        StandInRequests.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        ScreenText.touch(home.getWindow().getDecorView(), grid.findViewHolderForAdapterPosition(0).itemView);
        shadowOf(Looper.getMainLooper()).idle();
        PlayVideoListActivity player = Robolectric.buildActivity(PlayVideoListActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        View screen = player.getWindow().getDecorView();
        Dialog panel = openComments(player);
        // After the X the sheet must be hidden, and the next openComments must show it again.
        ScreenText.touch(panel.getWindow().getDecorView(), panel.findViewById(R.id.iv_close));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isShowing());
        // the X ignores a second tap within a second, so this time Back closes them
        openComments(player).onBackPressed();
        // a finger's swipe up to the next video
        long t = SystemClock.uptimeMillis();
        // Vertical positions as fractions of screen height: down at 0.8, moves to 0.7 and 0.2, up
        // at 0.2. That is an upward drag of 60% of the height, over 150 ms in 50 ms steps, along
        // the middle of the screen.
        float[] ys = {0.8f, 0.7f, 0.2f, 0.2f};
        for (int k = 0; k < 4; k++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * k, k == 0 ? MotionEvent.ACTION_DOWN : k < 3
                    ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, screen.getWidth() / 2f, ys[k] * screen.getHeight(), 0));
        }
        // One second of looper time lets the pager finish settling on the next page before the
        // current item is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ((ViewPager2) player.findViewById(R.id.verticalviewpager)).getCurrentItem());
        // openComments asserts the sheet shows, so this checks the next video's comments open too.
        openComments(player);
    }

    /** A next page of comments longer than the list shown so far is added to it. */
    @Test
    public void aNextPageLongerThanTheListShownIsAdded() {
        // The adapter adds to the list it was given: 2 shown plus a 5-item page gives 7 in the
        // same list object.
        List<AfCommentInfo> shown = comments("c1", "c2");
        new CommentAdapter(shown, "", "", RuntimeEnvironment.getApplication(), null)
                .addComments(comments("c3", "c4", "c5", "c6", "c7"));
        assertEquals(7, shown.size());
    }

    /** The shown video's comment button, touched: its comments sheet shows. */
    private static Dialog openComments(PlayVideoListActivity player) {
        // page() finds the page that is resumed, so this targets whichever video the pager
        // currently shows.
        ScreenText.touch(player.getWindow().getDecorView(), page(player).requireView().findViewById(R.id.video_comment));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        return panel;
    }

    /** The shown video's share sheet, once its details (its owner) are in: Delete, then OK. */
    private static void deleteShownVideo(PlayVideoListActivity player, String owner) throws Exception {
        // The owner's name appears once the video's details have loaded; before that the share
        // sheet may not offer Delete.
        StandInRequests.waitFor(() -> ScreenText.of(player).contains(owner));
        ScreenText.touch(player.getWindow().getDecorView(), page(player).requireView().findViewById(R.id.video_share));
        shadowOf(Looper.getMainLooper()).idle();
        ScreenText.press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        shadowOf(Looper.getMainLooper()).idle();
        // The first press picks Delete in the share sheet and the second confirms; idling between
        // them lets the confirmation show.
        ScreenText.press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
    }

    /** The player opened on a creation, as notifications and deep links open it. */
    private static PlayVideoListActivity open(Application app, String creationId) {
        // Routes to /main/play_video with a creation id; the activity Robolectric recorded as
        // started is then built and set up by hand.
        ARouter.getInstance().build("/main/play_video").withString("resource_creation_id", creationId).navigation(app);
        PlayVideoListActivity activity = Robolectric.buildActivity(PlayVideoListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PlayVideoListFragment feed(PlayVideoListActivity activity) {
        // The feed fragment sits in the activity's R.id.container.
        return (PlayVideoListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The player's video page in sight. */
    private static VideoDetailFragment page(PlayVideoListActivity activity) {
        // Only the resumed VideoDetailFragment counts; the pager can keep neighbouring pages
        // created but not resumed.
        for (Fragment f : feed(activity).getChildFragmentManager().getFragments()) {
            if (f instanceof VideoDetailFragment && f.isResumed()) {
                return (VideoDetailFragment) f;
            }
        }
        // Fails the test when no page is resumed, instead of returning null.
        throw new AssertionError("no video page shown");
    }

    private static List<AfCommentInfo> comments(String... ids) {
        // Only comment_id is set; the adapter test compares list sizes, not contents.
        List<AfCommentInfo> list = new ArrayList<>();
        for (String id : ids) {
            AfCommentInfo c = new AfCommentInfo();
            c.comment_id = id;
            list.add(c);
        }
        return list;
    }

    /** The texts shown in the panel's comment list. */
    private static List<String> listed(Dialog panel) {
        List<String> texts = new ArrayList<>();
        // Collects texts from every row currently in the comment RecyclerView, in screen order.
        ScreenText.collect(panel.findViewById(R.id.rv_comment), texts);
        return texts;
    }
}
