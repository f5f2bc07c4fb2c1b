package com.talriza.chat.system.player;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.android.exoplayer2.ui.PlayerView;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

/** A video opened from another app plays; a second one sent to the open player plays in its place. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SystemVideoPlayerUITest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void secondVideoSentToTheOpenPlayerIsPlayed() {
        Application app = RuntimeEnvironment.getApplication();
        Uri first = Uri.fromFile(new File(app.getCacheDir(), "first.mp4"));
        Uri second = Uri.fromFile(new File(app.getCacheDir(), "second.mp4"));
        ActivityController<SystemVideoPlayerUI> ui = Robolectric.buildActivity(SystemVideoPlayerUI.class,
                new Intent(Intent.ACTION_VIEW, first, app, SystemVideoPlayerUI.class)).setup();
        PlayerView view = ui.get().findViewById(R.id.player_view);
        assertEquals(first, view.getPlayer().getCurrentMediaItem().playbackProperties.uri);

        ui.newIntent(new Intent(Intent.ACTION_VIEW, second, app, SystemVideoPlayerUI.class));
        assertEquals(second, view.getPlayer().getCurrentMediaItem().playbackProperties.uri);
    }
}
