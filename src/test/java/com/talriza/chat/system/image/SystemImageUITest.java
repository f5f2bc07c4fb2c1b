/*
 * Checks that an image shared from another app resolves to SystemImageUI, that SystemImageUI
 * passes the picture's path on to LaunchActivity and finishes, and that a set of notification
 * channels exists. The share intent is resolved through the package manager the way the share
 * sheet would resolve it. The resolved activity is then built with that intent, and the intent it
 * starts is inspected. The channel check needs no further steps, because the application object
 * exists before the test body runs.
 */
package com.talriza.chat.system.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.ui.activity.LaunchActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** A picture shared from another app reaches the app's start; the app's notification channels exist after start. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SystemImageUITest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void sharedImageIsForwardedToLaunchAndChannelsExist() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "shared.jpg");
        // An empty file is enough, since only its path is checked; createNewFile returns false if
        // the file already exists, which fails here.
        assertTrue(picture.createNewFile());
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        // the share sheet finds the app's target through its manifest filter
        ResolveInfo target = app.getPackageManager().resolveActivity(send, 0);
        assertEquals(SystemImageUI.class.getName(), target.activityInfo.name);

        // setup() runs create through resume, so whatever SystemImageUI starts in those steps is
        // recorded on the shadow application.
        Activity ui = Robolectric.buildActivity(SystemImageUI.class, send.setClassName(app, target.activityInfo.name)).setup().get();
        Intent forwarded = shadowOf(ui).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), forwarded.getComponent().getClassName());
        // The extra is read with a default of 0, so a missing extra fails the check instead of
        // matching 3.
        assertEquals(3, forwarded.getIntExtra("intent_launch_type", 0));
        // The forwarded value is the plain file path of the shared file Uri, not the Uri string.
        assertEquals(picture.getPath(), forwarded.getStringExtra("key_default_image"));
        assertTrue(ui.isFinishing());

        // channels made at the application's start, the corner-push one included
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each id is the failure message, so the report names the channel that is missing.
        for (String id : new String[]{"lannetro_corner_push", "lannetro_notice_like", "lannetro_persist_popular", "fcm_default_channel"}) {
            assertNotNull(id, nm.getNotificationChannel(id));
        }
    }
}
