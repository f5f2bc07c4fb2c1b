/*
 * Drives HomeTabActivity under Robolectric through its Status saver tab. The home intent picks the
 * tab by extras, saver finds the tab's fragment, and shows tells which child page it has on
 * screen. Each step sends a new intent, a click or a touch, then lets the main looper run for a
 * fixed time before reading the screen. The first test seeds two saved statuses, checks the tab
 * titles, skips each link page's guide, swipes the pager, and then switches to the browser to try
 * its list and folder modes and its app icons. The second test checks that a browser link still
 * reaches the tab after the activity is recreated.
 */
package com.lannetro.downloadstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.downloadstatus.simple.adapter.StatusAdapter;
import com.lannetro.downloadstatus.simple.bean.StatusHistoryGroup;
import com.lannetro.downloadstatus.simple.fragment.StatusBrowserFragment;
import com.lannetro.downloadstatus.simple.fragment.StatusDownloadFBFragment;
import com.lannetro.downloadstatus.simple.fragment.StatusDownloadFragment;
import com.lannetro.downloadstatus.simple.fragment.StatusDownloadInsFragment;
import com.lannetro.downloadstatus.simple.fragment.StatusDownloadTwitterFragment;
import com.lannetro.downloadstatus.simple.fragment.StatusSaverFragment;
import com.lannetro.home.HomeTabActivity;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.base.util.ChatConfig;
import com.talriza.chat.me.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 1: the Status saver tab of home, its four download pages, and the switch to the browser. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StatusSaverTabTest {

    @BeforeClass
    public static void backend() {
        // Started once per class, before any test builds the Application or an activity, so the
        // app's first requests already have a backend to reach.
        BackendStandIn.ensureStarted();
    }

    /**
     * A "home_type" of 2 with a "second_type": in these tests 1 opens the download pages and 2 the
     * browser, as the checks after each newIntent show. Callers may add "third_type" to pick a
     * page.
     */
    static Intent home(int secondType) {
        return new Intent(RuntimeEnvironment.getApplication(), HomeTabActivity.class)
                .putExtra("home_type", 2).putExtra("second_type", secondType);
    }

    /**
     * Only the activity's top-level fragments are searched, and the first match wins. A missing
     * tab throws AssertionError instead of returning null, so the test fails at the lookup and not
     * at a later NullPointerException.
     */
    static StatusSaverFragment saver(HomeTabActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof StatusSaverFragment) return (StatusSaverFragment) f;
        }
        throw new AssertionError("no status saver tab");
    }

    /**
     * A child counts only if it is an instance of the class (subclasses too, through isInstance),
     * is added and is not hidden. A hidden page that is still in the child fragment manager after
     * a switch does not count.
     */
    static boolean shows(Fragment parent, Class<?> child) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (child.isInstance(f) && f.isAdded() && !f.isHidden()) return true;
        }
        return false;
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void statusSaverTabShowsTheDownloadPagesThenTheBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Providers.start(app);
        // The storage permissions are granted on the shadow application before any screen is
        // built, so a check made during setup already finds them granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The guide checks further down depend on this mode, so the test waits until the config
        // reports 1.
        StatusPlayerTest.waitFor(() -> ChatConfig.instance.sourceMode() == 1);   // the server's common config has arrived
        // Both statuses are saved on the same day, which is why the browser later must show
        // exactly one date header.
        StatusPlayerTest.saveStatus(app, "a.jpg");
        StatusPlayerTest.saveStatus(app, "b.jpg");
        // setup runs the activity through create, start and resume. Two seconds of looper time
        // then let posted and delayed work that falls due in that window run.
        ActivityController<HomeTabActivity> controller = Robolectric.buildActivity(HomeTabActivity.class, home(1)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        HomeTabActivity activity = controller.get();

        List<String> texts = ScreenText.of(activity);
        // Status saver and WhatsApp must appear in the starred form, and the other three tabs in
        // the plain form.
        for (String title : new String[]{"[tab*] Status saver", "[tab*] WhatsApp", "[tab] Instagram", "[tab] Facebook", "[tab] Twitter"}) {
            assertTrue(title + " not on screen: " + texts, texts.contains(title));
        }
        StatusSaverFragment saver = saver(activity);
        assertTrue(shows(saver, StatusDownloadFragment.class));
        // the saver's own "Downloaded files" button has no action, so it is not shown (the pages' own opens the browser)
        ArrayList<View> buttons = new ArrayList<>();
        // The FIND_VIEWS_WITH_CONTENT_DESCRIPTION flag also matches views by content description,
        // not only by their text.
        saver.requireView().findViewsWithText(buttons, "Downloaded files", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Only direct children of the saver's root view are kept, so the pages' own "Downloaded
        // files" buttons deeper in the tree are not counted.
        buttons.removeIf(button -> button.getParent() != saver.requireView());
        assertTrue("a button that does nothing is shown", buttons.isEmpty());

        // the first time, each page opens on its guide (the server's status_source_mode 1); skipping it shows the page
        String[] pages = {"Instagram", "Facebook", "Twitter"};
        List<Class<? extends Fragment>> pageTypes = List.of(StatusDownloadInsFragment.class, StatusDownloadFBFragment.class, StatusDownloadTwitterFragment.class);
        // third runs from 2 to 4, and third - 2 indexes both arrays: 2 is Instagram with
        // StatusDownloadInsFragment, 3 is Facebook, 4 is Twitter.
        for (int third = 2; third <= 4; third++) {
            controller.newIntent(home(1).putExtra("third_type", third));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            LinkDownloadTest.find(activity.getSupportFragmentManager().getFragments(), pageTypes.get(third - 2)).requireView().findViewById(R.id.tv_skip).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            texts = ScreenText.of(activity);
            // The Instagram page must show "Log in", while Facebook and Twitter must show
            // "Download".
            assertTrue(texts.toString(), texts.contains("[tab*] " + pages[third - 2]) && texts.contains(third == 2 ? "Log in" : "Download"));
            if (third == 2) {   // the pages swipe again once the guide is skipped: a finger's swipe to the left shows Facebook
                View pager = LinkDownloadTest.find(saver.getChildFragmentManager().getFragments(), StatusDownloadFragment.class).requireView().findViewById(R.id.vp_download);
                int[] at = new int[2];
                pager.getLocationInWindow(at);
                // y is the pager's vertical middle in window coordinates, which is the space
                // dispatchTouchEvent on the decor view works in.
                float y = at[1] + pager.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                // The finger goes down at 90% of the pager's width, measured from its left edge.
                activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + pager.getWidth() * 0.9f, y, 0));
                // The finger makes eight steps 20 ms apart, each moving 10% of the width to the
                // left; steps 1 to 7 are MOVE and step 8 is UP. For a pager 360 px wide at x 0,
                // the finger goes down at 324 and comes up at 36, 288 px in 160 ms.
                for (int step = 1; step <= 8; step++) {
                    activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, step < 8 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                            at[0] + pager.getWidth() * (0.9f - step * 0.1f), y, 0));
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                texts = ScreenText.of(activity);
                // The outer Status saver tab must stay selected while the inner selection moves to
                // Facebook.
                assertTrue(texts.toString(), texts.contains("[tab*] Status saver") && texts.contains("[tab*] Facebook"));
            }
        }
        // nothing was downloaded, so no page speaks of a download
        assertFalse(ShadowToast.showedToast("Saved to your phone"));
        // ShadowToast keeps every toast shown in this test, so these checks cover the whole run so
        // far.
        assertFalse(ShadowToast.showedToast("Download failed"));

        controller.newIntent(home(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The saver found before is reused, so the browser must come up inside that same
        // fragment's child manager.
        assertTrue("the browser did not come up", shows(saver, StatusBrowserFragment.class));
        // with files saved, the browser lists them under their day and shows the list/folder switch hint
        View browser = LinkDownloadTest.find(saver.getChildFragmentManager().getFragments(), StatusBrowserFragment.class).requireView();
        RecyclerView list = browser.findViewById(R.id.rv_status);
        StatusPlayerTest.waitFor(() -> browser.findViewById(R.id.lav_switch_finger).isShown());
        // The items are copied first, so removeIf filters the copy and leaves the adapter's own
        // list untouched.
        List<Object> items = new ArrayList<>(((StatusAdapter) list.getAdapter()).getItems());
        items.removeIf(item -> !(item instanceof StatusHistoryGroup));
        // Both seeded statuses share a day, so exactly one StatusHistoryGroup header must be among
        // the items.
        assertEquals("one day, one header: " + items, 1, items.size());
        assertTrue(browser.findViewById(R.id.lav_switch_finger).isShown());

        // the hint's bar stops it; then the mode icons show the list by date or the folders by app, one at a time
        View window = activity.getWindow().getDecorView();
        ScreenText.press(window, "Show your downloads by date or by app folder");
        // This wait is longer than the two seconds used elsewhere, so the hint's animation and any
        // delayed hiding have finished before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(browser.findViewById(R.id.lav_switch_finger).isShown());
        assertTrue(list.isShown());
        assertFalse(browser.findViewById(R.id.tab_download).isShown());
        // The folder icon must show tab_download and vp_download and hide the date list; the date
        // icon below reverses that.
        ScreenText.touch(window, browser.findViewById(R.id.iv_change_folder));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(browser.findViewById(R.id.tab_download).isShown() && browser.findViewById(R.id.vp_download).isShown());
        assertFalse(list.isShown());
        ScreenText.touch(window, browser.findViewById(R.id.iv_change_date));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(list.isShown());
        assertFalse(browser.findViewById(R.id.tab_download).isShown());

        // an app's icon at the top goes back to that app's download page
        ArrayList<View> icons = new ArrayList<>();
        // The first view under rv_apps whose text or content description matches "Instagram" is
        // the one pressed.
        browser.findViewById(R.id.rv_apps).findViewsWithText(icons, "Instagram", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        Screens.press(window, icons.get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shows(saver, StatusDownloadFragment.class));
        assertTrue(ScreenText.of(activity).contains("[tab*] Instagram"));
    }

    /** Home rebuilt (the phone turned), a later link to the browser reaches the Status saver tab on screen. */
    @Test
    public void afterRecreationALinkReachesTheShownStatusSaverTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Providers.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<HomeTabActivity> controller = Robolectric.buildActivity(HomeTabActivity.class, home(1)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // recreate destroys and rebuilds the activity and its fragments. That is why saver is
        // looked up again from controller.get() afterwards instead of reusing an instance from
        // before.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.newIntent(home(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("the browser did not come up", shows(saver(controller.get()), StatusBrowserFragment.class));
    }
}
