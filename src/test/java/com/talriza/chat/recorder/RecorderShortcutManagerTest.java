package com.talriza.chat.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;

import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.me.setting.settings.SettingsActivity;
import com.talriza.chat.me.setting.settings.SettingsFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 5: the settings item "recorder shortcut" pins the recorder shortcut to LaunchActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RecorderShortcutManagerTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingsItemPinsRecorderShortcut() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.activity_settings_content_layout);
        View item = new View(settings);
        item.setId(R.id.recorder_st_item);
        fragment.onClick(item);
        shadowOf(Looper.getMainLooper()).idle();

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("viskt_recorder", pinned.get(0).getId());
        assertEquals("com.talriza.chat.ui.activity.LaunchActivity", pinned.get(0).getIntent().getComponent().getClassName());
        assertEquals(1, pinned.get(0).getIntent().getIntExtra("intent_launch_type", 0));
        // The pin confirmation comes back through the action_tbr broadcast.
        assertEquals(app.getString(R.string.create_recorder_st_success), ShadowToast.getTextOfLatestToast());
    }
}
