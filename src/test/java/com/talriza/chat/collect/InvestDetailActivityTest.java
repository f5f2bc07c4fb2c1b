package com.talriza.chat.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.home.prefs.LaunchPrefs;
import com.lannetro.status.R;
import com.lannetro.status.testing.AdapterNotices;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.collect.activity.MusicCollectActivity;
import com.talriza.chat.profile.video.VideoGridAdapter;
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
import java.util.function.BooleanSupplier;

/** Job 7: a topic and a sound found by search open their pages, filled by their presenters and models from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InvestDetailActivityTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void topicFromSearchOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LaunchPrefs.INSTANCE.setFirstOpenApp(false);
        Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("lannetro://com.lannetro.status/main/search"))).setup();
        Activity search = Robolectric.buildActivity(com.talriza.chat.discover.SearchActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        EditText box = search.findViewById(R.id.search_src_text);
        box.setText("love");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity page = search;
        waitFor(() -> find(page.getWindow().getDecorView(), "love") != null);
        // The topic row of the "Top" results page.
        View row = find(search.getWindow().getDecorView(), "love");
        assertNotNull(ScreenText.of(search).toString(), row);
        while (!row.hasOnClickListeners() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        row.performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(InvestDetailActivity.class.getName(), opened.getComponent().getClassName());
        Activity topic = Robolectric.buildActivity(InvestDetailActivity.class, opened).setup().get();
        waitFor(() -> ScreenText.of(topic).contains("Love statuses"));
        List<String> text = ScreenText.of(topic);
        assertTrue(text.toString(), text.contains("#love"));
        assertTrue(text.toString(), text.contains("Love statuses"));

        // The sound row of the same results opens the music page (MusicCollectPresenter/Model).
        View sound = find(search.getWindow().getDecorView(), "Love theme");
        assertNotNull(sound);
        while (!sound.hasOnClickListeners() && sound.getParent() instanceof View) {
            sound = (View) sound.getParent();
        }
        sound.performClick();
        Intent music = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicCollectActivity.class.getName(), music.getComponent().getClassName());
        Activity musicPage = Robolectric.buildActivity(MusicCollectActivity.class, music).setup().get();
        waitFor(() -> ScreenText.of(musicPage).contains("0 joined"));
        List<String> musicText = ScreenText.of(musicPage);
        assertTrue(musicText.toString(), musicText.contains("Love theme"));
        assertTrue(musicText.toString(), musicText.contains("0 joined"));
    }

    /** A further page of a topic's videos is announced to its grid as tiles inserted behind the shown ones. */
    @Test
    public void furtherPageIsAnnouncedAsInsertedTiles() {
        VideoGridAdapter adapter = new VideoGridAdapter(RuntimeEnvironment.getApplication(), "LatestFragment", null);
        adapter.appendVideos(Arrays.asList(video("v1"), video("v2")));
        List<String> told = AdapterNotices.record(adapter);
        adapter.appendVideos(Arrays.asList(video("v3")));
        assertEquals(Arrays.asList("inserted 2+1"), told);
    }

    private static AfVideoInfo video(String vid) {
        AfVideoInfo v = new AfVideoInfo();
        v.vid = vid;
        return v;
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && !(v instanceof EditText) && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
