/*
 * One Robolectric test follows an upgrade from a push route to the result callback. It registers
 * an UpdateCallback on the VersionChecker singleton and routes a push intent through Router on a
 * bare AppCompatActivity. It then taps the positive button of the dialog that appears and polls
 * the main looper until onUpdateResult fires. Finally it checks the offered VersionBean and the
 * store intent the app started.
 */
package org.peldelin.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.message.PushIntentWrapper;
import com.talriza.chat.message.Router;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A push of a type this build cannot open: Router offers the upgrade; confirming opens the store and sends the
 * signed upgrade check, whose answer reaches the listener a page registered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UpgradeCheckTest {

    @BeforeClass
    public static void backend() {
        // Started once for the class; unlike the web test, the base URL is not kept, because no
        // page URL is built here.
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        // Runs before every test because Robolectric gives each test a fresh Application.
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void upgradeOfferFromTheBackendReachesThePageListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<VersionBean> offer = new AtomicReference<>();
        // Integer.MIN_VALUE marks "no result yet", so a real result of 0 can be told apart. The
        // atomics let the anonymous callback store values that the test method reads, which
        // captured locals could not take.
        AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        // as SettingsFragment / PlayVideoListFragment register
        VersionChecker.getInstance().addListener(new VersionUpdater.UpdateCallback() {
            @Override
            public void showUpdateDialog(VersionBean data) {
                offer.set(data);
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onUpdateResult(int resultCode) {
                result.set(resultCode);
            }

            @Override
            public boolean isSilent() {
                return true;
            }
        });

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Only the "type" extra is set on the push intent.
        new Router("push").routeIntent(activity, new PushIntentWrapper(new Intent().putExtra("type", "web_new_feature")), 0, null);
        // Idling runs any work the routing queued on the main looper before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("upgrade offered", dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The loop stops on a result or after 15 seconds without failing by itself; a timeout
        // leaves MIN_VALUE, which the assertEquals(0, ...) below reports.
        long end = System.currentTimeMillis() + 15000;
        while (result.get() == Integer.MIN_VALUE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, result.get());
        VersionBean bean = offer.get();
        // The offer must carry exactly these values from the backend's answer.
        assertEquals("1.2.3", bean.getPublishVersion());
        assertEquals(21060100L, bean.getVersionCode());
        assertEquals("https://upgrade.app.example/status/1.2.3.apk", bean.getDownloadUrl());
        assertEquals("0", bean.getUpgradeStrategy());
        // Confirming also started an activity, and its data string must contain the package name
        // checked below.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertNotNull(store);
        assertTrue(store.getDataString(), store.getDataString().contains("com.lannetro.status"));
    }
}
