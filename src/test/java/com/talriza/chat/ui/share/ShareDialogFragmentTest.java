/*
 * Tests the share sheet opened from a web page. The test gets the page's JavaScript bridge from
 * the WebView shadow and gives it share info, which shows the toolbar share button. It then opens
 * the sheet twice: first to copy the short link, then to send it. The copied link is resolved on
 * the backend without following redirects to check where it points. WhatsApp is registered as
 * installed so that its entry can be offered and targeted.
 */
package com.talriza.chat.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;


import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.net.StandInRequests;
import com.talriza.chat.ui.activity.WebViewActivity;
import com.talriza.chat.webview.WebJsBridge;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/** Job 7: the share sheet a web page asks for, its short link copied or sent to WhatsApp. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ShareDialogFragmentTest {

    /**
     * Base URL from ensureStarted; used for the page URL and for resolving the short link.
     */
    private static String backend;

    /**
     * Starts the shared backend once for the class.
     */
    @BeforeClass
    public static void backend() {
        backend = BackendStandIn.ensureStarted();
    }

    /**
     * Resets the providers before each test.
     */
    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    /**
     * Clicks the view directly, without going through touch events.
     */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // the press animation, then the action
    }

    /** Touches an entry of the sheet by its word, as a finger does. */
    private static void press(ShareDialogFragment sheet, String word) {
        // Idles first so the dialog is shown and laid out before its text is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ScreenText.press(sheet.getDialog().getWindow().getDecorView(), word);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // the press animation, then the action
    }

    @Test
    public void pageShareButtonOpensSheetThatCopiesShortLinkAndSendsToWhatsApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registers the package so the app sees WhatsApp as installed.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", backend + "/h5/About.html")).setup().get();
        // The bridge is the object the page registered under the name "android", taken back from
        // the WebView shadow.
        WebJsBridge bridge = (WebJsBridge) shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("android");
        String longUrl = "https://video.example/share/c42";
        bridge.setShareInfo("{\"title\":\"My clip\",\"shareUrl\":\"" + longUrl + "\"}");
        // Lets the bridge's UI work run before the button's visibility is checked.
        bridge.showShareButton("1");
        shadowOf(Looper.getMainLooper()).idle();
        View share = activity.findViewById(R.id.toolbar_action);
        assertEquals(View.VISIBLE, share.getVisibility());

        click(share);
        // The sheet is found by the tag it is shown under; null means no sheet was shown.
        ShareDialogFragment sheet = (ShareDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareTargetFragment");
        assertNotNull(sheet);
        press(sheet, "Copy link");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Waits until the copy has reached the clipboard.
        StandInRequests.waitFor(clipboard::hasPrimaryClip);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith("https://s.video.example/"));
        // The short code is the last path segment of the copied link, requested under /s/.
        // Following redirects is turned off so the Location header can be read directly.
        HttpURLConnection link = (HttpURLConnection) new URL(backend + "/s/" + copied.substring(copied.lastIndexOf('/') + 1)).openConnection();
        link.setInstanceFollowRedirects(false);
        assertEquals(longUrl + "?shareType=2", link.getHeaderField("Location"));   // the link made for "copy"

        // Opens the sheet a second time, so it is looked up again by tag instead of reusing the
        // earlier reference.
        click(share);
        sheet = (ShareDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareTargetFragment");
        press(sheet, "WhatsApp");
        Intent[] sent = new Intent[1];
        // A one-element array lets the lambda store the intent it found for the assertions that
        // follow.
        StandInRequests.waitFor(() -> (sent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("com.whatsapp", sent[0].getPackage());
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        // The text sent is the short link, not the long page URL.
        assertTrue(sent[0].getStringExtra(Intent.EXTRA_TEXT).startsWith("https://s.video.example/"));
        assertEquals("My clip", sent[0].getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
