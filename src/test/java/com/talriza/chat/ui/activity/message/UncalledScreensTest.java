/*
 * Starts screens and dialogs directly, as a host would, and checks that each one comes up.
 * DirectMessageActivity is launched from a bare intent. The dialogs and fragments share one plain
 * FragmentActivity host, so they run one after another on the same fragment manager. The rating
 * dialog is also driven through one click to the activity it opens. After each step the main
 * looper is idled, because show() and click handlers run their effects later.
 */
package com.talriza.chat.ui.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.lannetro.downloadstatus.simple.fragment.StatusDownloadDialogFragment;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.base.score.guide.ScoreGuideDialog;
import com.talriza.chat.me.setting.settings.SettingsActivity;
import com.talriza.chat.ui.activity.notice.ClearNoticeDialog;
import com.talriza.chat.ui.network.NetworkErrorFragment;
import com.talriza.chat.widget.ScoreRatingBar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Job 13: screens and dialogs nothing in the app shows, started as a host would start them (their example):
 * DirectMessageActivity (registered), ScoreGuideDialog, ClearNoticeDialog, NetworkErrorFragment, StatusDownloadDialogFragment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UncalledScreensTest {

    /**
     * Starts the shared backend once for the class.
     */
    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    /**
     * Resets the providers before the test runs.
     */
    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void eachStartsInItsHost() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent carries no extras, so the screen has to come up from its defaults alone.
        DirectMessageActivity dm = Robolectric.buildActivity(DirectMessageActivity.class,
                new Intent(app, DirectMessageActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Its text is expected to include the entry "Item 1"; the joined text is the failure
        // message.
        assertTrue(ScreenText.of(dm).toString(), ScreenText.of(dm).contains("Item 1"));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClearNoticeDialog clear = new ClearNoticeDialog();
        // show() commits the fragment asynchronously, so the dialog is checked only after the idle
        // further down.
        clear.show(host.getSupportFragmentManager(), "clear");
        NetworkErrorFragment error = new NetworkErrorFragment();
        // commitNow adds the fragment synchronously, so getView() is non-null on the very next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, error).commitNow();
        assertNotNull(error.getView().findViewById(R.id.play_video_list_network_error));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clear.getDialog().isShowing());
        // Dismissed so that later lookups on the same fragment manager don't find it still
        // showing.
        clear.dismiss();

        // the rating prompt of an upload trigger: 3 stars go to the feedback settings
        ScoreGuideDialog score = new ScoreGuideDialog();
        Bundle args = new Bundle();
        // The trigger type is read from the arguments, so it has to be set before show().
        args.putInt("key_trigger_type", 2);
        score.setArguments(args);
        score.show(host.getSupportFragmentManager(), "score");
        shadowOf(Looper.getMainLooper()).idle();
        ((ScoreRatingBar) score.getView().findViewById(R.id.score_guide_rating_bar)).setCurrentIndex(3);
        score.getView().findViewById(R.id.score_guide_rate_btn).performClick();
        // Gives the click 500 ms of looper time, so a delayed start of the next screen is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Null here would fail with a NullPointerException on the next line rather than a clear
        // assertion.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        // the status download sheet opens with no title
        StatusDownloadDialogFragment download = StatusDownloadDialogFragment.Companion.create(1);
        download.showDialog(host.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(download.getDialog().isShowing());
        // FEATURE_NO_TITLE on the dialog window is what the test means by opening with no title.
        assertTrue(download.getDialog().getWindow().hasFeature(Window.FEATURE_NO_TITLE));
    }
}
