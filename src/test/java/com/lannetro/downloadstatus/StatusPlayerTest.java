/*
 * Exercises StatusPlayerActivity on statuses that are written straight into the history DAO
 * instead of being downloaded. saveStatus writes a source file under WhatsApp/Media/.Statuses,
 * copies it to the saved path chosen by StatusHistory.createByFilePath, marks the record with
 * downloadStatus 3 and inserts it. The first test opens the player on one of two same-day
 * statuses, taps the image to cycle between them, opens the share dialog and confirms a delete. It
 * then checks that the saved copy and the row are gone while the source stays. The second removes
 * the saved copy first and checks the row still goes, then deletes both its rows and files.
 */
package com.lannetro.downloadstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.lannetro.downloadstatus.player.StatusPlayerActivity;
import com.lannetro.downloadstatus.simple.dao.IStatusHistoryDao;
import com.lannetro.downloadstatus.simple.dao.StatusHistory;
import com.lannetro.downloadstatus.simple.room.AppDatabaseHolder;
import com.lannetro.status.R;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Job 4: a saved status opened in /status/player is shared through the share dialog and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StatusPlayerTest {

    @BeforeClass
    public static void backend() {
        // Only starts the backend; unlike LinkDownloadTest.backend it sets no social-host
        // property.
        BackendStandIn.ensureStarted();
    }

    /**
     * Same polling as LinkDownloadTest.waitFor but capped at 60 rounds, about 3 s real and 12 s
     * looper time; it also returns without failing when the condition stays false.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    static View withText(View root, String text) {
        List<View> found = new ArrayList<>();
        // findViewsWithText fills an ArrayList<View>, so the double cast passes the list as that
        // type; the first match is returned, or null when none.
        root.findViewsWithText((ArrayList<View>) (ArrayList<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A WhatsApp status saved today (its file copied, its record stored as downloaded). */
    static StatusHistory saveStatus(Application app, String name) throws Exception {
        File source = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses/" + name);
        source.getParentFile().mkdirs();
        // The source file holds its own name as bytes, so "s.jpg" is 5 bytes and "tt.jpg" 6, which
        // gives the two statuses different sizes.
        Files.write(source.toPath(), name.getBytes());
        // The saved path is taken from the record that createByFilePath returns, not built here;
        // the 1 passed matches the sourceType the player intent uses.
        StatusHistory history = StatusHistory.Companion.createByFilePath(source.getPath(), 1);
        File saved = new File(history.getLocalPath());
        saved.getParentFile().mkdirs();
        // Files.copy without REPLACE_EXISTING throws when the target exists, so each name can be
        // saved only once per run.
        Files.copy(source.toPath(), saved.toPath());
        history.setDownloadStatus(3);
        AppDatabaseHolder.Companion.getInstance().getDatabase(app).statusHistoryDao().insertSyn(history);
        return history;
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void savedStatusIsSharedThenDeletedWithItsFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Providers.start(app);
        StatusHistory history = saveStatus(app, "s.jpg");
        saveStatus(app, "tt.jpg");
        File source = new File(history.getSourcePath());
        File saved = new File(history.getLocalPath());
        IStatusHistoryDao dao = AppDatabaseHolder.Companion.getInstance().getDatabase(app).statusHistoryDao();

        // The intent carries the record's id and its creation time, with the same sourceType 1 the
        // record was created with.
        Intent intent = new Intent(app, StatusPlayerActivity.class).putExtra("statusId", history.getId())
                .putExtra("time", history.getCTime()).putExtra("sourceType", 1);
        StatusPlayerActivity player = Robolectric.buildActivity(StatusPlayerActivity.class, intent).setup().get();
        waitFor(() -> player.findViewById(R.id.tv_del) != null);
        assertNotNull("the player page did not come up", player.findViewById(R.id.tv_del));
        // Both records were made on the same day, so the pager holds a single page for them.
        assertEquals("one page for the day of both files", 1, ((ViewPager2) player.findViewById(R.id.vp)).getAdapter().getItemCount());

        // a tap on the picture (between the file size and the buttons) moves to the day's other status
        TextView size = player.findViewById(R.id.tv_file_size);
        waitFor(() -> size.getText().length() > 0);
        String first = size.getText().toString();
        ScreenText.touch(player.getWindow().getDecorView(), player.findViewById(R.id.img));
        shadowOf(Looper.getMainLooper()).idle();
        // The file size text shows which status is on screen: 5 bytes for s.jpg and 6 for tt.jpg,
        // so a tap must change it and a second tap must bring the first back.
        assertTrue(first + " then " + size.getText(), size.getText().length() > 0 && !first.contentEquals(size.getText()));
        ScreenText.touch(player.getWindow().getDecorView(), player.findViewById(R.id.img));   // and on, round to the first
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, size.getText().toString());

        // The page's items load in the background; until then the buttons do nothing.
        waitFor(() -> player.findViewById(R.id.fl_share).performClick() && ShadowDialog.getLatestDialog() != null);
        Dialog share = ShadowDialog.getLatestDialog();
        assertNotNull("sharing opened no share dialog", share);
        assertTrue(share.isShowing());
        share.dismiss();

        player.findViewById(R.id.tv_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(ScreenText.of(confirm).contains("Delete this status?"));
        // The confirm button is found by the app's R.string.confirm text inside the dialog's
        // window.
        withText(confirm.getWindow().getDecorView(), app.getString(R.string.confirm)).performClick();
        // Deletion runs asynchronously, so the file and the row are each polled for; the source
        // under .Statuses must remain because only the saved copy is removed.
        waitFor(() -> !saved.exists());
        assertFalse("the saved file is still there", saved.exists());
        waitFor(() -> dao.queryCountById(history.getId()) == 0);
        assertEquals(0, dao.queryCountById(history.getId()));
        assertTrue(source.exists());
    }

    /** A saved status whose file was removed outside the app still leaves the history when deleted. */
    @Test
    public void savedStatusWithoutItsFileIsDeletedFromHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Providers.start(app);
        StatusHistory history = saveStatus(app, "gone.jpg");
        StatusHistory kept = saveStatus(app, "kept.jpg");
        IStatusHistoryDao dao = AppDatabaseHolder.Companion.getInstance().getDatabase(app).statusHistoryDao();
        try {
            // delete returning true shows the saved copy existed and is gone before the player
            // opens.
            assertTrue(new File(history.getLocalPath()).delete());
            Intent intent = new Intent(app, StatusPlayerActivity.class).putExtra("statusId", history.getId())
                    .putExtra("time", history.getCTime()).putExtra("sourceType", 1);
            StatusPlayerActivity player = Robolectric.buildActivity(StatusPlayerActivity.class, intent).setup().get();
            waitFor(() -> player.findViewById(R.id.tv_del) != null);
            // Waiting for the share dialog also waits for the page's items to load, so the delete
            // below runs on loaded data even though the file is missing.
            waitFor(() -> player.findViewById(R.id.fl_share).performClick() && ShadowDialog.getLatestDialog() != null);
            ShadowDialog.getLatestDialog().dismiss();

            player.findViewById(R.id.tv_del).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.confirm)).performClick();
            waitFor(() -> dao.queryCountById(history.getId()) == 0);
            assertEquals(0, dao.queryCountById(history.getId()));
        } finally {
            // the other case lists the day's statuses, so these go
            dao.delete(Arrays.asList(history, kept)).blockingAwait();
            // File.delete just returns false for a copy already removed, so the loop cannot fail
            // on it.
            for (StatusHistory h : new StatusHistory[] {history, kept}) {
                new File(h.getSourcePath()).delete();
                new File(h.getLocalPath()).delete();
            }
        }
    }
}
