package com.talriza.chat.camera.hashtag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The rules of the publish screen's tag suggestions. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HashTagSearchViewModelTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void debouncedSearchAsksOnlyTheLastWord() throws Exception {
        HashTagSearchViewModel model = new HashTagSearchViewModel();
        model.search("#fu", 4);
        model.search("#mor", 4);
        HashTagSearchViewModel.HashTagsResult result = await(model);
        assertNotNull(result);
        assertEquals("#mor", result.query);
        assertEquals(1, result.tags.size());
        // The tag name comes back without the leading #.
        assertEquals("morning", result.tags.get(0).getName());
    }

    @Test
    public void withoutNetworkTheTypedWordIsTheOnlySuggestion() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network info, the model is offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HashTagSearchViewModel model = new HashTagSearchViewModel();
        model.searchDelayed("#sunset", 0, 0);
        HashTagSearchViewModel.HashTagsResult result = await(model);
        assertEquals(1, result.tags.size());
        // The typed word, minus its #, is the single suggestion.
        assertEquals("sunset", result.tags.get(0).getName());
    }

    @Test
    public void noPageAfterTheThird() {
        // With 3 as the last argument, loadMore returns false.
        assertFalse(new HashTagSearchViewModel().loadMore("#love", 0, 3));
    }

    private static HashTagSearchViewModel.HashTagsResult await(HashTagSearchViewModel model) throws InterruptedException {
        // At most 100 rounds of a 100 ms real sleep plus 100 ms of main-looper time. It returns
        // null if nothing arrived, which the first test reports through assertNotNull.
        for (int i = 0; i < 100 && model.getSearchResult().getValue() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return model.getSearchResult().getValue();
    }
}
