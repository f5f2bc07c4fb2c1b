/*
 * Robolectric tests drive WebViewActivity the way a page would. They call the WebJsBridge object
 * the activity registers under the name "android", then watch ShadowWebView's last loaded URL for
 * the script the app sends back. A backend is started once per class and the process providers
 * before each test. open() goes through ARouter, so the route table, not a hand-made intent, picks
 * the activity. Bridge answers come back later, so waitForScript polls the main looper until a
 * javascript: URL with the awaited callback name shows up.
 */
package com.talriza.chat.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.me.login.login.like.LikeLoginActivity;
import com.talriza.chat.ui.activity.WebViewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** The H5 container /main/web, opened through ARouter as its callers open it, and its JS bridge "android". */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WebViewActivityTest {

    /**
     * Base URL returned by BackendStandIn.ensureStarted(); it is set once for the class and
     * prefixes every page URL below.
     */
    private static String backend;

    @BeforeClass
    public static void backend() {
        backend = BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        // Runs before every test because Robolectric gives each test a new Application, and the
        // providers must be started on that one.
        Providers.start(RuntimeEnvironment.getApplication());
    }

    private WebViewActivity open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        // navigation(app) starts from the application context; Robolectric records the start
        // request instead of showing the activity, so the intent can be read back on the next
        // line.
        ARouter.getInstance().build("/main/web").withString("url", url).navigation(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        // Fails if the "/main/web" route resolves to any class other than WebViewActivity.
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // The recorded intent, with its "url" extra, builds the activity; setup() runs create,
        // start and resume so the WebView has been given the page before the test looks at it.
        return Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
    }

    private static void waitForScript(ShadowWebView web, String prefix) throws InterruptedException {
        // Wall-clock deadline of 20 seconds, checked before each wait, so a missing answer fails
        // with the last loaded URL in the message instead of looping forever.
        long end = System.currentTimeMillis() + 20_000;
        while (web.getLastLoadedUrl() == null || !web.getLastLoadedUrl().startsWith(prefix)) {
            assertTrue("no call of " + prefix + ", last: " + web.getLastLoadedUrl(), System.currentTimeMillis() < end);
            // Sleeping lets other threads make progress; idling then runs whatever they queued on
            // the main looper, including a loadUrl that carries the answer.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pageCallsBridgePostAndTitleThroughTheApp() throws Exception {
        String page = backend + "/h5/About.html";
        WebViewActivity activity = open(page);
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        // The page URL reaches loadUrl unchanged, and the extra client header sent with it holds a
        // JSON object, hence the check for a leading "{".
        assertEquals(page, web.getLastLoadedUrl());
        assertTrue(web.getLastAdditionalHttpHeaders().get("X-Trassnet-Client").startsWith("{"));

        // This is the object the page sees as window.android; calling its methods directly
        // imitates the page's script.
        WebJsBridge bridge = (WebJsBridge) web.getJavascriptInterface("android");
        // as the page's script calls window.android.post(json, needLogin)
        bridge.post("{\"path\":\"https://api.service-host.example/vms/for-you/creation-tabs/get\","
                + "\"params\":{\"page\":1},\"callback\":\"onTabs\"}", "false");
        // Each call uses its own callback name, so a later wait cannot be satisfied by an earlier
        // answer that is still the last loaded URL.
        waitForScript(web, "javascript:onTabs('");
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("For you"));
        // window.android.get reaches the same backend; a request that is not JSON is dropped: no script reaches the page
        bridge.get("{\"path\":\"https://api.service-host.example/vms/for-you/creation-tabs/get\",\"callback\":\"onGet\"}", "false");
        waitForScript(web, "javascript:onGet('");
        String answered = web.getLastLoadedUrl();
        assertTrue(answered, answered.contains("For you"));
        bridge.post("{\"path\":", "false");
        bridge.get("not json", "false");
        shadowOf(Looper.getMainLooper()).idle();
        // One idle pass runs anything the two malformed calls queued; the last loaded URL must
        // still be the onGet answer.
        assertEquals(answered, web.getLastLoadedUrl());

        // the page's share info does not parse: the share tap still offers the share sheet
        bridge.setShareInfo("{\"title\":");
        bridge.showShareButton("1");
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.toolbar_action).performClick();
        // idleFor advances the looper clock by one second, so delayed tasks scheduled by the click
        // also run before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ShareTargetFragment") != null);

        bridge.setTitleText("Weekly prize");
        shadowOf(Looper.getMainLooper()).idle();
        // ScreenText is also passed as the failure message, so a failure shows what was on screen.
        assertTrue(ScreenText.of(activity).toString(), ScreenText.of(activity).contains("Weekly prize"));
    }

    @Test
    public void bridgeRequestsNeedingLoginOrNetworkAnswerWithErrorCodes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", backend + "/h5/Policy.html")).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
        WebJsBridge bridge = (WebJsBridge) web.getJavascriptInterface("android");
        String request = "{\"path\":\"https://api.video-share.example/user/self-info/get\",\"callback\":\"onInfo\"}";

        // no user: the page's request is refused with NOTOKEN and the login screen opens
        bridge.post(request, "true");
        waitForScript(web, "javascript:onInfo('");
        // With needLogin "true" and no signed-in user, the callback still fires, carrying 30003,
        // and the login activity is started as well.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("30003"));
        assertEquals(LikeLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // offline: NETWORKERROR, nothing sent
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to code that asks
        // ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The callback is renamed so that waitForScript cannot match the earlier onInfo answer.
        // needLogin is "false", so only the offline check can refuse this call.
        bridge.get(request.replace("onInfo", "onOffline"), "false");
        waitForScript(web, "javascript:onOffline('");
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("30002"));
    }
}
