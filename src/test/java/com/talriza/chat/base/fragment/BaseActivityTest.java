/*
 * Drives WebViewActivity under Robolectric to check the behaviour it gets from its base classes.
 * The first test idles the screen, pauses it, and measures the page view logged. It then simulates
 * a failed offline load and brings the network back through the registered network callbacks,
 * which must cause a single reload. Finally it sends the exit broadcast. The second test posts an
 * upload failure on the EventBus and checks that the retry tip appears. waitForPageView polls the
 * statistics database across upload states, because the record may already be on its way up.
 */
package com.talriza.chat.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.common.video.EventBeanUploadVideo;
import com.lannetro.statistics.db.entity.EventRecord;
import com.lannetro.statistics.db.helper.LogDatabaseManager;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.ui.activity.WebViewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The base classes under a real screen of the app (WebViewActivity: BaseUploadActivity, BaseActivity,
 * BaseActivity2): page statistics, connectivity watch and retry, and the exit receiver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BaseActivityTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pageViewIsCountedNetworkReturnRetriesAndExitBroadcastCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a normal permission, granted at install (ConnectivitySniffer needs it to watch the network)
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_NETWORK_STATE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        String page = "https://h5.video-share.example/lottery.html";
        // setup() takes the activity through create, start and resume, with the url extra naming
        // the page it loads.
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", page)).setup();
        WebViewActivity activity = controller.get();

        // page statistics: a page view with its duration and the page's address
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Pausing ends the visit; the page-view record is expected only after this.
        controller.pause();
        EventRecord view = waitForPageView(page);
        // Strips every non-digit from the params, so the duration must be the only digits in that
        // text; for example, a text of {"duration":2731} becomes 2731.
        long duration = Long.parseLong(view.getEventParams().replaceAll("\\D", ""));
        // The lower bound is the 2500 ms idled above; the upper bound leaves room for the time
        // setup and pausing take.
        assertTrue(view.getEventParams(), duration >= 2500 && duration < 5000);
        // Resumes so the rest of the test runs against an active screen whose connectivity watch
        // is in place.
        controller.resume();

        // offline, the page fails: the error view covers it; the network comes back: the page reloads
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        WebView webView = activity.findViewById(R.id.webview);
        // Takes the client the activity installed, so the error below goes through the same
        // handler a real failed load would reach.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The error callback is called directly, because Robolectric's WebView does not load
        // pages.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", page);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_web_view_network_error).getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        // At least one network callback must be registered; otherwise the capability change below
        // would reach nothing and no reload would happen.
        assertFalse(shadowOf(cm).getNetworkCallbacks().isEmpty());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A validated capability marks the network as usable again. Robolectric does not emit
        // callbacks when the active network changes, so each registered callback is called by
        // hand.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(Shadow.newInstanceOf(Network.class), caps);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one reload is expected for the single returning network.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // the app's exit action, sent to this package, closes the screen
        app.sendBroadcast(new Intent("action_exit_app_chat").setPackage(app.getPackageName()));
        // Runs the broadcast's receiver, which must finish the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uploadFailingBeforeTheScreenSawItStartShowsTheRetryTip() {
        Application app = RuntimeEnvironment.getApplication();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("url", "https://h5.video-share.example/lottery.html")).setup().get();

        // an upload that began before this screen opened fails: the queue's failure is its first event here
        AfUploadVideoInfo info = new AfUploadVideoInfo();
        // Only a path under the cache dir is set; the file itself is never created here.
        info.videoFile = new File(app.getCacheDir(), "clip.mp4").getPath();
        info.title = "clip";
        EventBeanUploadVideo failed = new EventBeanUploadVideo(info, -1);   // as the upload queue posts it
        // With code 500 and a message, the tip text expected below is the general-error one.
        failed.code = 500;
        failed.msg = "server error";
        // Posted on the default bus the screen listens on; idling the main looper then runs
        // whatever the delivery queued there.
        de.greenrobot.event.EventBus.getDefault().post(failed);
        shadowOf(Looper.getMainLooper()).idle();

        View tip = activity.findViewById(R.id.base_upload_video_tip);
        assertNotNull(tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(app.getString(R.string.base_upload_title_other_error_tip),
                ((TextView) activity.findViewById(R.id.base_upload_title_text)).getText().toString());
    }

    /**
     * Polls the statistics database for up to 20 s for a page_page_view record whose object id
     * contains the page address, idling the main looper each round so work queued there can write
     * the record.
     */
    private static EventRecord waitForPageView(String page) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            // pending (0), being sent (1) or sent (2): the statistics upload may already have taken it
            List<EventRecord> records = new ArrayList<>();
            for (int state = 0; state <= 2; state++) {
                records.addAll(LogDatabaseManager.getInstance().getDatabase().eventDao().getByUploadState(state));
            }
            for (EventRecord r : records) {
                // The object id is matched by substring, so text around the URL is allowed; the
                // first match from any state is returned.
                if ("page_page_view".equals(r.getEventName()) && r.getEventObjectId() != null
                        && r.getEventObjectId().contains(page)) {
                    return r;
                }
            }
            // Sleeps to let background writes land, then idles the main looper for work posted
            // there.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no page view of " + page);
    }
}
