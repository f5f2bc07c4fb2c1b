package com.talriza.chat.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lannetro.common.me.bean.AfMusicColletInfo;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.home.prefs.LaunchPrefs;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.discover.common.protocal.SearchResultView;
import com.talriza.chat.discover.common.protocal.impl.SearchResultPresenter;
import com.talriza.chat.ui.activity.LaunchActivity;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Job 6: the discover page /main/search with its banner, and a search for users and topics. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SearchActivityTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void searchPageShowsBannerAndFindsUsers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LaunchPrefs.INSTANCE.setFirstOpenApp(false);
        Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("lannetro://com.lannetro.status/main/search"))).setup();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();

        // The banner holds the stand-in's live banners (lannetro/banner/v2/getlist).
        ViewPager bannerPages = (ViewPager) ((Banner) activity.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> bannerPages.getAdapter() != null && bannerPages.getAdapter().getCount() > 0);
        assertEquals(2, bannerPages.getAdapter().getCount());

        EditText box = activity.findViewById(R.id.search_src_text);
        box.setText("Asha");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> ScreenText.of(activity).lastIndexOf("Asha") > ScreenText.of(activity).indexOf("Asha"));
        List<String> text = ScreenText.of(activity);
        assertTrue(text.toString(), text.contains("[tab*] Top"));
        // The query in the box, then the user found on the "Top" results page, without a "Follow" that does nothing.
        assertTrue(text.toString(), text.lastIndexOf("Asha") > text.indexOf("Asha") && !text.contains("Follow"));
    }

    @Test
    public void aSearchMadeBeforeTheViewIsAttachedDoesNotBlockTheNext() throws Exception {
        SearchResultPresenter presenter = new SearchResultPresenter();
        presenter.search("Asha", 1, 5, 1L);   // no view yet: nothing is sent
        List<Object> answers = new ArrayList<>();
        SearchResultView view = new SearchResultView() {
            @Override
            public void onSearchResult(List<AfUserInfo> users, List<AfInvestInfo> hashtags, List<AfMusicColletInfo> music, List<AfDuetInfo> duets, Object object) {
                answers.add(users);
            }

            @Override
            public void onSearchError(int requestType, int errCode, String msg, Object object) {
                answers.add(msg);
            }
        };
        presenter.attachView(view);
        presenter.search("Asha", 1, 5, 1L);
        waitFor(() -> !answers.isEmpty());
        assertEquals(1, answers.size());
    }

    /** The search page's view taken down and built again (detach, attach) while the page lives on shows the page again. */
    @Test
    public void searchViewBuiltAgainShowsThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.search_src_text).isShown());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
