package com.lannetro.downloadstatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.home.HomeTabActivity;
import com.lannetro.home.prefs.StatusPrefs;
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

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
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

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void withoutStatusesTheGuideOpensWhatsApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Providers.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StatusPrefs.INSTANCE.setFirstEnterWhatsapp(false);
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");   // WhatsApp is installed
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsApp, launcher);

        Intent intent = new Intent(app, HomeTabActivity.class).putExtra("home_type", 2)
                .putExtra("second_type", 1).putExtra("third_type", 1);
        HomeTabActivity activity = Robolectric.buildActivity(HomeTabActivity.class, intent).setup().get();
        String open = app.getString(R.string.open_whatsapp);
        waitFor(() -> ScreenText.of(activity).contains(open));
        ScreenText.press(activity.getWindow().getDecorView(), open);   // a finger on it (48 dp tall)
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void statusesAreShownAndTheChosenOneIsSavedUnderVstatus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Providers.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        assertTrue(statuses.mkdirs() || statuses.isDirectory());
        byte[] older = {1, 2, 3, 4}, newer = {5, 6, 7, 8, 9};
        Files.write(new File(statuses, "older.jpg").toPath(), older);
        Files.write(new File(statuses, "newer.jpg").toPath(), newer);
        new File(statuses, "older.jpg").setLastModified(System.currentTimeMillis() - 60_000);
        Files.write(new File(statuses, "notes.txt").toPath(), older);
        StatusPrefs.INSTANCE.setFirstEnterWhatsapp(false);

        Intent intent = new Intent(app, HomeTabActivity.class).putExtra("home_type", 2)
                .putExtra("second_type", 1).putExtra("third_type", 1);
        HomeTabActivity activity = Robolectric.buildActivity(HomeTabActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_media);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2 && grid.findViewById(R.id.thumbnail) != null);
        assertEquals("the grid shows the two pictures, newest first", 2, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, grid.getVisibility());

        grid.findViewById(R.id.thumbnail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView action = activity.findViewById(R.id.bt_action);
        assertEquals("Download (1)", action.getText().toString());
        action.performClick();

        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/vstatus/" + day + "/Whatsapp/newer.jpg");
        waitFor(saved::exists);
        assertTrue(saved + " was not saved", saved.exists());
        assertArrayEquals(newer, Files.readAllBytes(saved.toPath()));
        assertTrue(!new File(saved.getParentFile(), "older.jpg").exists());
    }
}
