/*
 * Covers WhatsApp's status page in the Status saver tab under Robolectric. The first test fakes an
 * installed WhatsApp and checks that the empty page's button launches it. The second seeds the
 * status folder, lets LaunchActivity fetch a config that makes the saver open on its browser, and
 * picks files in the grid. It then checks a save that fails because the file vanished, a good save
 * copied under Download/vstatus/<day>/Whatsapp, the reports sent to the statistics host, and the
 * browser listing the save.
 */
package com.lannetro.downloadstatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lannetro.downloadstatus.simple.adapter.StatusAdapter;
import com.lannetro.downloadstatus.simple.dao.StatusHistory;
import com.lannetro.downloadstatus.simple.fragment.StatusBrowserFragment;
import com.lannetro.downloadstatus.simple.fragment.StatusDownloadFragment;
import com.lannetro.downloadstatus.simple.fragment.StatusSaverFragment;
import com.lannetro.home.HomeTabActivity;
import com.lannetro.home.prefs.StatusPrefs;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.me.Screens;
import com.talriza.chat.net.StandInRequests;
import com.talriza.chat.ui.activity.LaunchActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Job 2: statuses put in WhatsApp's status folder are scanned, shown in the grid and saved; with none, a guide opens WhatsApp. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WhatsAppStatusSaveTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    /**
     * Polls up to 100 times. Each pass sleeps 50 ms of real time and runs 200 ms of looper time,
     * about 5 s of real time in all. It returns without failing when the condition never holds, so
     * each caller's next assertion is what reports a failure.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** The save results the statistics host holds, once the app has sent its events. */
    static long saveReports() {
        // The count StandInRequests holds for this one event name; it grows by one per save result
        // the app reports.
        return StandInRequests.reported("local_download_result_statussaver_page");
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void withoutStatusesTheGuideOpensWhatsApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Providers.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StatusPrefs.INSTANCE.setFirstEnterWhatsapp(false);
        // An activity with a MAIN/LAUNCHER filter is added to the shadow package manager, so a
        // launch intent for com.whatsapp resolves as if the app were installed.
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");   // WhatsApp is installed
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsApp, launcher);

        // second_type 1 with third_type 1 opens the WhatsApp download page directly.
        Intent intent = new Intent(app, HomeTabActivity.class).putExtra("home_type", 2)
                .putExtra("second_type", 1).putExtra("third_type", 1);
        HomeTabActivity activity = Robolectric.buildActivity(HomeTabActivity.class, intent).setup().get();
        String open = app.getString(R.string.open_whatsapp);
        waitFor(() -> ScreenText.of(activity).contains(open));
        ScreenText.press(activity.getWindow().getDecorView(), open);   // a finger on it (48 dp tall)
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity gives the intent the button started; only its package is checked,
        // not the activity.
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void statusesAreShownAndTheChosenOneIsSavedUnderVstatus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Providers.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        assertTrue(statuses.mkdirs() || statuses.isDirectory());
        byte[] older = {1, 2, 3, 4}, newer = {5, 6, 7, 8, 9};
        Files.write(new File(statuses, "older.jpg").toPath(), older);
        Files.write(new File(statuses, "newer.jpg").toPath(), newer);
        // older.jpg is dated a minute back, so in newest-first order newer.jpg is at position 0
        // and older.jpg at position 1.
        new File(statuses, "older.jpg").setLastModified(System.currentTimeMillis() - 60_000);
        // A text file with picture bytes must not count: the grid below must hold exactly the two
        // .jpg files.
        Files.write(new File(statuses, "notes.txt").toPath(), older);
        StatusPrefs.INSTANCE.setFirstEnterWhatsapp(false);
        // a phone the server puts in arm 2 of status_browser_page_type (the stand-in buckets by device id): the saver opens on its browser
        VshowApplication.deviceInfo.setDeviceid("arm-2");
        Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        StandInRequests.waitFor(() -> StatusPrefs.INSTANCE.getBrowserPageType() == 2);

        // No "second_type" is given, so which page opens is left to the browser page type just
        // fetched.
        HomeTabActivity activity = Robolectric.buildActivity(HomeTabActivity.class, new Intent(app, HomeTabActivity.class).putExtra("home_type", 2)).setup().get();
        waitFor(() -> StatusSaverTabTest.shows(StatusSaverTabTest.saver(activity), StatusBrowserFragment.class));
        ScreenText.press(activity.getWindow().getDecorView(), "Select files to download");
        RecyclerView grid = activity.findViewById(R.id.rv_media);
        // The wait needs both the two items and a bound thumbnail view, because the position
        // lookups below need laid-out view holders.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2 && grid.findViewById(R.id.thumbnail) != null);
        assertEquals("the grid shows the two pictures, newest first", 2, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, grid.getVisibility());
        ArrayList<View> videos = new ArrayList<>();
        grid.findViewsWithText(videos, "Video", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals("pictures described as videos", 0, videos.size());
        float dp = activity.getResources().getDisplayMetrics().density;
        View cell = grid.findViewHolderForAdapterPosition(0).itemView;
        // A cell must be at least 100 dp tall. The failure message converts pixels back to dp by
        // dividing by the density.
        assertTrue("a cell is " + cell.getWidth() / dp + " x " + cell.getHeight() / dp + " dp", cell.getHeight() >= 100 * dp);
        // both are on the last row, whose cells take the last one's bottom space: the size label sits on the picture
        Rect picture = new Rect(), label = new Rect();
        // Hit rectangles are in each view's parent's coordinates, so the containment test compares
        // the two views within the cell's layout.
        cell.findViewById(R.id.thumbnail).getHitRect(picture);
        cell.findViewById(R.id.tv_file_size).getHitRect(label);
        assertTrue("label " + label + " off the picture " + picture, picture.contains(label));

        // the server's download page type 2: the downloads browser opens once the saves are done
        StatusPrefs.INSTANCE.setDownloadPageType(2);
        // Today's local date as eight digits (year, month, day), computed at test time to build
        // the folder the app writes to.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        File saves = new File(Environment.getExternalStorageDirectory(), "Download/vstatus/" + day + "/Whatsapp");
        TextView action = activity.findViewById(R.id.bt_action);
        StatusSaverFragment saver = StatusSaverTabTest.saver(activity);

        // the older status vanishes before it is saved: nothing is saved, and the page says so
        ScreenText.touch(activity.getWindow().getDecorView(), grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbnail));
        shadowOf(Looper.getMainLooper()).idle();
        // The file is deleted after it is picked and before Download is pressed, so the save has
        // to fail.
        assertTrue(new File(statuses, "older.jpg").delete());
        ScreenText.touch(activity.getWindow().getDecorView(), action);
        waitFor(() -> ShadowToast.showedToast("Download failed"));
        assertTrue(ShadowToast.getTextOfLatestToast().toString(), ShadowToast.showedToast("Download failed"));
        assertFalse(ShadowToast.showedToast("Saved to your phone"));
        assertFalse(new File(saves, "older.jpg").exists());
        // it reaches the statistics host as its first save result, the failed one
        StandInRequests.waitFor(() -> saveReports() == 1);
        assertEquals("the failed save is not reported", 1, saveReports());
        // Page type 2 opens the browser only after saves succeed, so a failed save must leave it
        // closed.
        assertFalse(StatusSaverTabTest.shows(saver, StatusBrowserFragment.class));
        // as after a good save, the pick is cleared and the list scanned again: no cell keeps a tick or dimming
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View left = grid.findViewHolderForAdapterPosition(i).itemView;
            assertFalse("cell " + i + " still picked", left.findViewById(R.id.iv_selected).isSelected() || left.findViewById(R.id.cover).isShown());
        }

        ShadowSettings.setCanDrawOverlays(true);   // a later download asks for drawing over other apps; granted
        // picked by its mark, a finger's size with its word; a second press unpicks it, and its tick goes
        View mark = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_selected);
        // The first press picks the file, the second unpicks it, and the third picks it again.
        // Only then does the button read "Download (1)".
        Screens.press(activity.getWindow().getDecorView(), mark);
        Screens.press(activity.getWindow().getDecorView(), mark);
        assertFalse("an unpicked cell keeps its tick", mark.isSelected());
        Screens.press(activity.getWindow().getDecorView(), mark);
        assertEquals("Download (1)", action.getText().toString());
        ScreenText.touch(activity.getWindow().getDecorView(), action);

        File saved = new File(saves, "newer.jpg");
        waitFor(saved::exists);
        assertTrue(saved + " was not saved", saved.exists());
        // The saved file must be a byte-for-byte copy of newer.jpg.
        assertArrayEquals(newer, Files.readAllBytes(saved.toPath()));
        // the save is reported to the statistics host
        StandInRequests.waitFor(() -> saveReports() == 2);
        assertEquals("the save was not reported", 2, saveReports());
        // the browser comes up and lists the new save
        View browser = LinkDownloadTest.find(saver.getChildFragmentManager().getFragments(), StatusBrowserFragment.class).requireView();
        StatusAdapter listed = (StatusAdapter) ((RecyclerView) browser.findViewById(R.id.rv_status)).getAdapter();
        // The list must hold a StatusHistory whose local path equals the saved file's path.
        waitFor(() -> listed.getItems().stream().anyMatch(i -> i instanceof StatusHistory && saved.getPath().equals(((StatusHistory) i).getLocalPath())));
        assertTrue(StatusSaverTabTest.shows(saver, StatusBrowserFragment.class));
        assertTrue(listed.getItems().toString(), listed.getItems().stream()
                .anyMatch(i -> i instanceof StatusHistory && saved.getPath().equals(((StatusHistory) i).getLocalPath())));
        // the day's header and the new save's row take their content's height: the save is in sight, its picture described
        RecyclerView rows = browser.findViewById(R.id.rv_status);
        // Exactly two rows must be laid out, the day's header and the new save, so the save is in
        // view without scrolling.
        assertEquals("rows in sight", 2, rows.getChildCount());
        View thumbnail = rows.getChildAt(1).findViewById(R.id.iv_status);
        // contentEquals compares the view's CharSequence description with "Status" without
        // converting it to a String.
        assertTrue(thumbnail.getHeight() / dp + " dp", thumbnail.getHeight() >= 48 * dp && "Status".contentEquals(thumbnail.getContentDescription()));

        // back on the download pages, WhatsApp's page rebuilt (Twitter and back): the save is not reported again
        ShadowToast.reset();
        ArrayList<View> apps = new ArrayList<>();
        browser.findViewById(R.id.rv_apps).findViewsWithText(apps, "WhatsApp", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        Screens.press(activity.getWindow().getDecorView(), apps.get(0));
        TabLayout tabs = LinkDownloadTest.find(saver.getChildFragmentManager().getFragments(), StatusDownloadFragment.class).requireView().findViewById(R.id.tab_download);
        // Tab 3 and then tab 0 take the pager away from WhatsApp's page and back, so that page is
        // built again.
        for (int tab : new int[]{3, 0}) {
            ScreenText.touch(activity.getWindow().getDecorView(), tabs.getTabAt(tab).view);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertTrue(ScreenText.of(activity).contains("[tab*] WhatsApp"));
        assertFalse("the browser opened again", StatusSaverTabTest.shows(saver, StatusBrowserFragment.class));
        assertFalse(ShadowToast.showedToast("Saved to your phone"));
    }
}
