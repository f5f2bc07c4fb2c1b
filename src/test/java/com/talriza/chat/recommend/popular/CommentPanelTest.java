package com.talriza.chat.recommend.popular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.net.StandInRequests;
import com.talriza.chat.recommend.popular.play.PlayVideoListFragment;
import com.talriza.chat.recommend.popular.stats.VideoDetailFragment;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 8: the feed's comment panel, opened from a video page's comment button, lists and posts comments. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CommentPanelTest {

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
        ARouter.getInstance().build("/main/play_video").withString("resource_creation_id", "300000001").navigation(app);
        PlayVideoListActivity activity = Robolectric.buildActivity(PlayVideoListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PlayVideoListFragment feed = (PlayVideoListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        VideoDetailFragment page = null;
        for (Fragment f : feed.getChildFragmentManager().getFragments()) {
            if (f instanceof VideoDetailFragment) {
                page = (VideoDetailFragment) f;
            }
        }
        assertNotNull("no video page shown", page);
        page.requireView().findViewById(R.id.video_comment).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        StandInRequests.waitFor(() -> listed(panel).contains("Good morning!"));
        assertTrue(listed(panel).toString(), listed(panel).contains("Good morning!"));

        // the input bar opens the edit dialog; its post button sends the comment
        panel.findViewById(R.id.input_box_area).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.tv_comment_edit)).setText("Lovely light");
        editor.findViewById(R.id.btn_post).performClick();
        StandInRequests.await("play/creation/comment");
        StandInRequests.waitFor(() -> listed(panel).contains("Lovely light"));
        // newest first, "Just now"
        List<String> rows = listed(panel);
        assertEquals(rows.toString(), Arrays.asList("Lovely light", "Just now"), rows.subList(1, 3));
        assertTrue(rows.toString(), rows.indexOf("Good morning!") > 2);
        // the stand-in now lists it among the video's comments
        try (InputStream in = new URL(BackendStandIn.ensureStarted()
                + "/play/creation/list-comment?creation_id=300000001").openStream()) {
            String listed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(listed, listed.contains("\"content\":\"Lovely light\""));
        }
    }

    /** The texts shown in the panel's comment list. */
    private static List<String> listed(Dialog panel) {
        List<String> texts = new ArrayList<>();
        ScreenText.collect(panel.findViewById(R.id.rv_comment), texts);
        return texts;
    }
}
