package com.lannetro.downloadstatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.stream.MalformedJsonException;
import com.lannetro.downloadstatus.simple.dao.StatusHistory;
import com.lannetro.downloadstatus.simple.fragment.StatusDownloadBaseFragment;
import com.lannetro.downloadstatus.simple.fragment.StatusDownloadInsFragment;
import com.lannetro.downloadstatus.simple.fragment.StatusDownloadTwitterFragment;
import com.lannetro.downloadstatus.simple.remote.InstagramApi;
import com.lannetro.downloadstatus.simple.room.AppDatabaseHolder;
import com.lannetro.home.HomeTabActivity;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.sun.net.httpserver.HttpServer;
import com.talriza.chat.base.util.ChatConfig;
import com.talriza.chat.ui.activity.WebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Job 3: a pasted Twitter or Instagram link is resolved on the stand-in, its file downloaded under vstatus and recorded. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LinkDownloadTest {
    static String backend;

    @BeforeClass
    public static void backend() {
        backend = BackendStandIn.ensureStarted();
        // The social hosts (Instagram, Twitter's download site) go to the stand-in too.
        System.setProperty("lannetro.social", backend);
    }

    /** Registers something on the stand-in through one of its _stub hooks; returns its answer. */
    static String hook(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            T child = find(f.getChildFragmentManager().getFragments(), type);
            if (child != null) return child;
        }
        return null;
    }

    static Intent home(Application app, int thirdType) {
        return new Intent(app, HomeTabActivity.class).putExtra("home_type", 2)
                .putExtra("second_type", 1).putExtra("third_type", thirdType);
    }

    /** Pastes the link into the tab's input, taps "parse", then "Download" once the preview is there. */
    static void pasteAndDownload(StatusDownloadBaseFragment tab, String link) throws InterruptedException {
        tab.getPreviewView().getLinkPreviewEditText().setText(link);
        tab.getPreviewView().findViewById(R.id.tv_parse).performClick();
        waitFor(() -> !tab.getPreviewView().getLinkPreviewEditText().isLoading());
        tab.requireView().findViewById(R.id.bt_action).performClick();
    }

    static File saved(String app, String name) {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return new File(Environment.getExternalStorageDirectory(), "Download/vstatus/" + day + "/" + app + "/" + name);
    }

    static String storedName(String answer) {
        return answer.replaceAll("(?s).*/files/([0-9a-f]+\\.mp4).*", "$1");
    }

    @Test
    public void pastedTwitterAndInstagramLinksAreDownloadedAndRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Providers.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        waitFor(() -> ChatConfig.instance.sourceMode() == 1);   // the server's common config has arrived
        byte[] clip = "twitter video bytes".getBytes(StandardCharsets.UTF_8);
        String tweet = hook("/_stub/social/twitter/tweet", "{\"id\":\"1460000000000000001\",\"file_name\":\"clip.mp4\",\"duration\":7,\"data\":\""
                + Base64.getEncoder().encodeToString(clip) + "\"}");
        byte[] reel = "instagram reel bytes".getBytes(StandardCharsets.UTF_8);
        String post = hook("/_stub/social/instagram/post", "{\"shortcode\":\"CxAbc123\",\"username\":\"mira\",\"file_name\":\"reel.mp4\",\"width\":720,\"height\":1280,\"duration\":9.5,\"data\":\""
                + Base64.getEncoder().encodeToString(reel) + "\"}");

        ActivityController<HomeTabActivity> controller = Robolectric.buildActivity(HomeTabActivity.class, home(app, 4)).setup();
        FragmentActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StatusDownloadTwitterFragment twitter = find(activity.getSupportFragmentManager().getFragments(), StatusDownloadTwitterFragment.class);
        pasteAndDownload(twitter, "https://twitter.com/someone/status/1460000000000000001?s=20");
        File twitterFile = saved("Twitter", storedName(tweet));
        waitFor(() -> twitterFile.length() == clip.length);
        assertTrue(twitterFile + " not downloaded", twitterFile.exists());
        assertArrayEquals(clip, Files.readAllBytes(twitterFile.toPath()));

        controller.newIntent(home(app, 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StatusDownloadInsFragment instagram = find(activity.getSupportFragmentManager().getFragments(), StatusDownloadInsFragment.class);
        // A story link needs the Instagram login: in the server's story-tray mode the tab opens Instagram's login page.
        instagram.getPreviewView().getLinkPreviewEditText().setText("https://www.instagram.com/stories/mira/2900000000000000000/");
        instagram.getPreviewView().findViewById(R.id.tv_parse).performClick();
        waitFor(() -> !instagram.getPreviewView().getLinkPreviewEditText().isLoading());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("https://www.instagram.com/accounts/login/", login.getStringExtra("bannerhtmlurl"));
        assertEquals(2, login.getIntExtra("sourceType", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        pasteAndDownload(instagram, "https://www.instagram.com/p/CxAbc123/?utm_source=ig_web_copy_link");
        File instagramFile = saved("Instagram", storedName(post));
        waitFor(() -> instagramFile.length() == reel.length);
        assertTrue(instagramFile + " not downloaded", instagramFile.exists());
        assertArrayEquals(reel, Files.readAllBytes(instagramFile.toPath()));

        waitFor(() -> AppDatabaseHolder.Companion.getInstance().getDatabase(app).statusHistoryDao().allSyn().size() == 2);
        List<StatusHistory> rows = AppDatabaseHolder.Companion.getInstance().getDatabase(app).statusHistoryDao().allSyn();
        assertEquals("both downloads recorded: " + rows, 2, rows.size());
        for (StatusHistory row : rows) {
            assertEquals(3, row.getDownloadStatus());
            assertTrue(row.getLocalPath(), row.getLocalPath().equals(twitterFile.getPath()) || row.getLocalPath().equals(instagramFile.getPath()));
        }
    }

    /** The error a social page request fails with (unwrapped from RxJava's wrapper of checked exceptions). */
    static Throwable pageFailure(String url) {
        try {
            InstagramApi.getInstance().fetchPage(url, null).blockingGet();
        } catch (RuntimeException e) {
            return e.getCause() != null ? e.getCause() : e;
        }
        throw new AssertionError("the page request did not fail");
    }

    @Test
    public void aSocialServerThatDoesNotAnswerFailsWithTheTimeout() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Throwable failure = pageFailure("http://127.0.0.1:" + silent.getLocalPort() + "/mira/?__a=1");
            assertTrue(String.valueOf(failure), failure instanceof SocketTimeoutException);
        }
    }

    @Test
    public void aSocialPageThatIsNotJsonReachesTheConverterUnread() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = "<html><body>Log in</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            // the converter fails on the page itself, not on a body already read and closed
            Throwable failure = pageFailure("http://127.0.0.1:" + server.getAddress().getPort() + "/mira/?__a=1");
            assertTrue(String.valueOf(failure), failure instanceof MalformedJsonException);
        } finally {
            server.stop(0);
        }
    }
}
