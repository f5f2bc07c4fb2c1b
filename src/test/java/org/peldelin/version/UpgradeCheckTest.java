package org.peldelin.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.message.PushIntentWrapper;
import com.talriza.chat.message.Router;
import com.talriza.chat.ui.activity.WebViewActivity;
import com.talriza.chat.webview.WebJsBridge;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    private static String backend;

    @BeforeClass
    public static void backend() {
        backend = BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void upgradeOfferFromTheBackendReachesThePageListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<VersionBean> offer = new AtomicReference<>();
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
        new Router("push").routeIntent(activity, new PushIntentWrapper(new Intent().putExtra("type", "web_new_feature")), 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("upgrade offered", dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        long end = System.currentTimeMillis() + 15000;
        while (result.get() == Integer.MIN_VALUE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, result.get());
        VersionBean bean = offer.get();
        assertEquals("1.2.3", bean.getPublishVersion());
        assertEquals(21060100L, bean.getVersionCode());
        assertEquals("https://upgrade.app.example/status/1.2.3.apk", bean.getDownloadUrl());
        assertEquals("0", bean.getUpgradeStrategy());
        Intent store = shadowOf(app).getNextStartedActivity();
        assertNotNull(store);
        assertTrue(store.getDataString(), store.getDataString().contains("com.lannetro.status"));
    }

    @Test
    public void aClosedWebPageGetsNoLaterUpgradeOffer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicInteger checks = new AtomicInteger();
        VersionUpdater.UpdateCallback counter = new VersionUpdater.UpdateCallback() {
            @Override
            public void showUpdateDialog(VersionBean data) {
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onUpdateResult(int resultCode) {
                checks.incrementAndGet();
            }

            @Override
            public boolean isSilent() {
                return true;
            }
        };
        VersionChecker.getInstance().addListener(counter);
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", backend + "/h5/Policy.html")).setup();
        WebJsBridge bridge = (WebJsBridge) shadowOf((WebView) page.get().findViewById(R.id.webview)).getJavascriptInterface("android");
        // the page's "update" asks for a check; its dialog shows the offer, the user closes it, then the page
        bridge.updateApp();
        waitForChecks(checks, 1);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull("upgrade offered", offer);
        offer.dismiss();
        page.pause().stop().destroy();

        // a later check reaches no dialog of the closed page
        VersionUpdater.getInstance().startUpdate();
        waitForChecks(checks, 2);
        VersionChecker.getInstance().removeListener(counter);
        assertSame(offer, ShadowDialog.getLatestDialog());
    }

    private static void waitForChecks(AtomicInteger checks, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (checks.get() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, checks.get());
    }
}
