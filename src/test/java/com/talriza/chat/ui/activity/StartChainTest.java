package com.talriza.chat.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lannetro.home.HomeTabActivity;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.VshowApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The app's start: VshowApplication, LaunchActivity, the first-open guide, then home. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartChainTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    static Intent nextStarted(Application app) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        return next;
    }

    @Test
    public void firstOpenShowsTheGuideWhoseButtonLeadsHome() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof VshowApplication);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(LaunchActivity.class, launcher()).setup();
        Intent guideIntent = nextStarted(app);
        assertEquals(LaunchGuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        Activity guide = Robolectric.buildActivity(LaunchGuideActivity.class, guideIntent).setup().get();
        View next = guide.findViewById(R.id.tv_next);
        Intent home = null;
        for (int press = 0; press < 3 && home == null; press++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            home = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the guide's button never left the guide", home);
        assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        HomeTabActivity tabs = Robolectric.buildActivity(HomeTabActivity.class, home).setup().get();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.home_tab_layout).getVisibility());
    }

}
