/*
 * Follows the app's start from the launcher intent through LaunchActivity and the first-open guide
 * into HomeTabActivity. Each screen is built by hand from the intent the previous one started,
 * read through nextStarted. nextStarted first drains the main looper, so starts that were posted
 * there are recorded. The guide type is set to 3 only after the launch profile has set a non-zero
 * type. The guide's permission request is answered by granting exactly what it asked for, with the
 * status folder created and the watcher service bound beforehand. After that, the guide must start
 * home and finish.
 */
package com.talriza.chat.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.lannetro.downloadstatus.simple.service.FileObserverService;
import com.lannetro.home.HomeTabActivity;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.util.GuideSettings;
import com.talriza.chat.net.StandInRequests;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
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

    /**
     * Drains the main looper before popping, because starts posted to it are recorded only when
     * they run; it fails with a message instead of returning null.
     */
    static Intent nextStarted(Application app) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        return next;
    }

    @Test
    public void firstOpenShowsTheGuideWhoseButtonLeadsHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the application class the manifest declares, so this checks that the
        // declared class is VshowApplication.
        assertTrue(app instanceof VshowApplication);
        Robolectric.buildActivity(LaunchActivity.class, launcher()).setup();
        Intent guideIntent = nextStarted(app);
        assertEquals(LaunchGuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        // the launch profile has come; its guide type 3 wants storage before home
        StandInRequests.waitFor(() -> GuideSettings.INSTANCE.getStatusSaverType() != 0);
        GuideSettings.INSTANCE.setStatusSaverType(3);
        Activity guide = Robolectric.buildActivity(LaunchGuideActivity.class, guideIntent).setup().get();
        View next = guide.findViewById(R.id.tv_next);
        // The button is pressed three times, with one second of looper time before each press, and
        // only after the third is a permission request expected.
        for (int press = 0; press < 3; press++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next.performClick();
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(guide).getLastRequestedPermission();
        assertNotNull("the guide's button asked for nothing", asked);
        assertEquals(1002, asked.requestCode);
        // the user allows it: the guide starts the watcher of WhatsApp's status folder and hands over to home
        assertTrue(new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").mkdirs());
        // The service is built for real and its binder registered, so any bindService call for
        // FileObserverService receives this service's binder.
        FileObserverService watcher = Robolectric.buildService(FileObserverService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileObserverService.class), watcher.onBind(new Intent()));
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, which is one PERMISSION_GRANTED per requested permission,
        // since PERMISSION_GRANTED is 0.
        guide.onRequestPermissionsResult(1002, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Intent home = nextStarted(app);
        assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // Home is built from the guide's own intent, and its tab bar must be visible after setup.
        HomeTabActivity tabs = Robolectric.buildActivity(HomeTabActivity.class, home).setup().get();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.home_tab_layout).getVisibility());
    }
}
