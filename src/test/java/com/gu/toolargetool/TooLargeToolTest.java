/*
 * Checks TooLargeTool's logging of saved-state bundles under Robolectric. A FragmentActivity
 * hosting a fragment that saves 3000 bytes is run through its lifecycle, and the Log output under
 * the tag "TooLargeTool" is read back. A second test drives FragmentBundleTracker directly, with a
 * capturing logger: a formatter that throws must turn into one reported exception and no message,
 * and a disabled tracker must log nothing. The @After hook stops logging on the shared
 * application, so registration from one test cannot leak into the next.
 */
package com.gu.toolargetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** TooLargeTool: the saved-state bundles of activities and their fragments logged with their sizes. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class TooLargeToolTest {

    /**
     * Adds a 3000-byte entry under "big" to its saved state. The logs show it as "3.0 KB", so
     * sizes there count 1000 bytes per KB.
     */
    public static class BigFragment extends Fragment {
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putByteArray("big", new byte[3000]);
        }
    }

    @After
    public void stop() {
        TooLargeTool.stopLogging(RuntimeEnvironment.getApplication());
    }

    /**
     * commitNow adds the fragment synchronously while the activity is only created. The fragment
     * is therefore attached before start and resume, and it saves state together with the
     * activity.
     */
    private static ActivityController<FragmentActivity> activityWithFragment() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        FragmentActivity activity = controller.get();
        FrameLayout root = new FrameLayout(activity);
        // The container needs a view id for the fragment transaction to place the fragment in it.
        root.setId(0x7f0f0001);
        activity.setContentView(root);
        activity.getSupportFragmentManager().beginTransaction().add(root.getId(), new BigFragment(), "big").commitNow();
        return controller.start().resume();
    }

    /**
     * Only messages logged under the "TooLargeTool" tag are gathered, so other log output does not
     * affect the prefix search below.
     */
    private static List<String> logged() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TooLargeTool")) {
            out.add(item.msg);
        }
        return out;
    }

    @Test
    public void savedBundlesAreLoggedWithTheirSizes() {
        TooLargeTool.startLogging(RuntimeEnvironment.getApplication());
        // saveInstanceState comes after stop and before destroy. That is the point where both the
        // activity's and the fragment's bundles are written and logged.
        activityWithFragment().pause().stop().saveInstanceState(new Bundle()).destroy();

        List<String> logs = logged();
        String fragmentLog = null;
        String activityLog = null;
        for (String msg : logs) {
            if (msg.startsWith("BigFragment.onSaveInstanceState wrote: Bundle")) fragmentLog = msg;
            if (msg.startsWith("FragmentActivity.onSaveInstanceState wrote: Bundle")) activityLog = msg;
        }
        // The fragment's entry must appear on its own line with its size. For the activity, only a
        // KB figure is required.
        assertTrue(String.valueOf(logs), fragmentLog != null && fragmentLog.contains("\n* big = 3.0 KB"));
        assertTrue(String.valueOf(logs), activityLog != null && activityLog.contains("KB"));
    }

    @Test
    public void aTrackerLogsEachBundleOnceAndReportsFormatFailures() {
        final List<String> messages = new ArrayList<>();
        final List<Exception> failures = new ArrayList<>();
        TooLargeLogger logger = new TooLargeLogger() {
            @Override
            public void logMessage(String msg) {
                messages.add(msg);
            }

            @Override
            public void logException(Exception e) {
                failures.add(e);
            }
        };
        // Fragment formatting always throws, which exercises the tracker's error path.
        BundleFormatter failing = new BundleFormatter() {
            @Override
            public String formatActivity(Activity activity, Bundle bundle) {
                return "";
            }

            @Override
            public String formatFragment(FragmentManager fm, Fragment fragment, Bundle bundle) {
                throw new IllegalStateException("cannot format");
            }
        };
        ActivityController<FragmentActivity> controller = activityWithFragment();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        FragmentBundleTracker tracker = new FragmentBundleTracker(failing, logger);
        // With recursive set to true, the callbacks also cover child fragments, and the single
        // BigFragment is tracked.
        fm.registerFragmentLifecycleCallbacks(tracker, true);
        controller.pause().stop().saveInstanceState(new Bundle()).destroy();
        assertEquals(0, messages.size());
        // One failure and no message: the throwing format went to logException exactly once for
        // the one saved fragment bundle.
        assertEquals(1, failures.size());

        ActivityController<FragmentActivity> second = activityWithFragment();
        FragmentBundleTracker quiet = new FragmentBundleTracker(new DefaultFormatter(), logger);
        // Disabled before registration, so even with a working DefaultFormatter the tracker must
        // add nothing to the shared message list.
        quiet.disable();
        second.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(quiet, true);
        second.pause().stop().saveInstanceState(new Bundle()).destroy();
        assertEquals(0, messages.size());
    }
}
