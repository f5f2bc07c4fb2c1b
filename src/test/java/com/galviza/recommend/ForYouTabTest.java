package com.galviza.recommend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lannetro.home.HomeTabActivity;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/**
 * Job 7: the For you tab of home takes its category tabs from the backend (stand-in seed: Love, Funny, Quotes)
 * and fills its grid with the backend's creations (their creators' names).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ForYouTabTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Test
    public void forYouTabShowsTheCategoriesTheBackendGives() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
        Intent home = new Intent(RuntimeEnvironment.getApplication(), HomeTabActivity.class).putExtra("home_type", 1);
        HomeTabActivity activity = Robolectric.buildActivity(HomeTabActivity.class, home).setup().get();
        List<String> texts = ScreenText.of(activity);
        for (int i = 0; i < 100 && !(String.valueOf(texts).contains("Quotes") && texts.contains("Ravi")); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            texts = ScreenText.of(activity);
        }
        for (String category : new String[]{"Love", "Funny", "Quotes", "Ravi"}) {
            assertTrue(category + " not on screen: " + texts, String.valueOf(texts).contains(category));
        }
    }
}
