package com.talriza.chat.ui.activity.notice;

import static com.talriza.chat.me.Screens.press;
import static com.talriza.chat.me.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.sun.net.httpserver.HttpServer;
import com.talriza.chat.me.login.common.api.LoginApi;
import com.talriza.chat.me.login.common.api.impl.LoginApiImpl;
import com.talriza.chat.me.login.login.like.LikeLoginActivity;
import com.talriza.chat.net.BackendSetting;
import com.talriza.chat.net.StandInRequests;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.util2.UserPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The notice centre behind its login gate, fed by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NoticeActivityTest {

    private static String backend;

    @BeforeClass
    public static void backend() {
        backend = BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    private static JsonObject post(String path, String json) throws Exception {
        Request request = new Request.Builder().url(backend + "/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    private static void idleFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Ravi signs in on the stand-in as the app's password screen does (MD5, is_secret). */
    private static String raviToken() throws Exception {
        return post("user/phone/login", "{\"pcc\":\"91\",\"phone\":\"9000000001\",\"is_secret\":1,\"password\":\""
                + UseOkHttp.getStringMD5("seedravi1") + "\"}")
                .getAsJsonObject("data").get("token").getAsString();
    }

    @Test
    public void followNoticeShownOnlyAfterLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // not logged in: the follower page sends the user to log in and closes
        NoticeActivity gated = Robolectric.buildActivity(NoticeActivity.class,
                new Intent(app, NoticeActivity.class).putExtra("push_type", 3)).setup().get();
        assertTrue(gated.isFinishing());
        assertEquals(LikeLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the app logs in as a visitor; another user follows that visitor
        LoginApi.LoginCallback ignore = (LoginApi.LoginCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LoginApi.LoginCallback.class}, (p, m, a) -> null);
        new LoginApiImpl().loginVisitor(ignore);
        for (int i = 0; i < 100 && !UserPreferences.getInstance().hasUserInfo(); i++) {
            idleFor(100);
        }
        String me = UserPreferences.getInstance().getMyUserId();
        String ravi = raviToken();
        assertEquals(0, post("user/follow", "{\"token\":\"" + ravi + "\",\"userId\":\"" + me + "\"}").get("code").getAsInt());

        NoticeActivity.startNoticeActivity(app, 3);
        Intent started = shadowOf(app).getNextStartedActivity();
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, started).setup().get();
        idleFor(3000);
        List<String> texts = ScreenText.of(notice);
        assertTrue(texts.toString(), texts.contains("Ravi") && texts.contains("started following you"));

        // follow back from the notice, then Clear (Yes) empties the list, which then says so
        press(notice, R.id.notice_follow_action_button);
        settle(() -> !notice.findViewById(R.id.notice_follow_action_button).isShown());
        assertTrue(notice.findViewById(R.id.follow_arrow).isShown());
        press(notice, R.id.toolbar_action);
        Dialog clear = ShadowDialog.getLatestDialog();
        press(clear.getWindow().getDecorView(), clear.findViewById(R.id.tv_right));
        settle(() -> !ScreenText.of(notice).contains("Ravi"));
        assertTrue(ScreenText.of(notice).toString(), !ScreenText.of(notice).contains("Ravi")
                && ScreenText.of(notice).contains(app.getString(R.string.no_content)));
    }

    /** A page that never had a notice (its first answer is 110006, "no notices") says so, as a cleared one does. */
    @Test
    public void pageThatNeverHadANoticeSaysSo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInRequests.visitorLogin();
        List<String> texts = noticePage(app, 2);
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.no_content)));
    }

    /** The page's view taken down and built again (detach, attach) while the page lives on shows the page again. */
    @Test
    public void pageViewBuiltAgainShowsThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInRequests.visitorLogin();
        NoticeActivity.startNoticeActivity(app, 2);
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Fragment page = notice.getSupportFragmentManager().findFragmentById(R.id.activity_notices_content);
        notice.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        notice.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        idleFor(3000);
        assertTrue(ScreenText.of(notice).toString(), ScreenText.of(notice).contains(app.getString(R.string.no_content)));
    }

    private static List<String> noticePage(Application app, int pushType) throws InterruptedException {
        NoticeActivity.startNoticeActivity(app, pushType);
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idleFor(3000);
        return ScreenText.of(notice);
    }

    @Test
    public void likesAndCommentsListedAndAnAnswerThatDoesNotParseAskedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInRequests.emailLogin("asha@mail.example", "seedasha1");
        String ravi = raviToken();
        // Ravi likes and comments on Asha's oldest video, which he has not liked yet
        JsonArray videos = post("lannetro/video/v3/users/videos", "{\"user_id\":\"" + UserPreferences.getInstance().getMyUserId() + "\"}")
                .getAsJsonArray("data");
        String video = "\"creation_id\":\"" + videos.get(videos.size() - 1).getAsJsonObject().get("video_id").getAsString() + "\"";
        assertEquals(0, post("play/creation/like", "{\"token\":\"" + ravi + "\"," + video + "}").get("code").getAsInt());
        assertEquals(0, post("play/creation/comment", "{\"token\":\"" + ravi + "\"," + video + ",\"content\":\"Lovely light\"}")
                .get("code").getAsInt());
        List<String> likes = noticePage(app, 1);
        assertTrue(likes.toString(), likes.contains("Ravi"));
        List<String> comments = noticePage(app, 2);
        assertTrue(comments.toString(), comments.contains("Ravi") && comments.contains("Lovely light"));

        // a server whose answer does not parse: the page asks once and gives up, it does not ask on and on
        AtomicInteger asked = new AtomicInteger();
        HttpServer garbled = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        garbled.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("msg/message/list")) asked.incrementAndGet();
            byte[] page = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        garbled.start();
        System.setProperty(BackendSetting.PROPERTY, "http://127.0.0.1:" + garbled.getAddress().getPort());
        try {
            noticePage(app, 3);
        } finally {
            System.setProperty(BackendSetting.PROPERTY, backend);
            garbled.stop(0);
        }
        assertEquals(1, asked.get());
    }
}
