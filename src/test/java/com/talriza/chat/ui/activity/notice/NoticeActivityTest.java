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

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.me.login.common.api.LoginApi;
import com.talriza.chat.me.login.common.api.impl.LoginApiImpl;
import com.talriza.chat.me.login.login.like.LikeLoginActivity;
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
import java.util.List;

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
        String ravi = post("user/phone/login", "{\"pcc\":\"91\",\"phone\":\"9000000001\",\"is_secret\":1,\"password\":\""
                + UseOkHttp.getStringMD5("seedravi1") + "\"}")
                .getAsJsonObject("data").get("token").getAsString();
        assertEquals(0, post("user/follow", "{\"token\":\"" + ravi + "\",\"userId\":\"" + me + "\"}").get("code").getAsInt());

        NoticeActivity.startNoticeActivity(app, 3);
        Intent started = shadowOf(app).getNextStartedActivity();
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, started).setup().get();
        idleFor(3000);
        List<String> texts = ScreenText.of(notice);
        assertTrue(texts.toString(), texts.contains("Ravi"));

        // follow back from the notice, then Clear (Yes) empties the list
        press(notice, R.id.notice_follow_action_button);
        settle(() -> !notice.findViewById(R.id.notice_follow_action_button).isShown());
        assertTrue(notice.findViewById(R.id.follow_arrow).isShown());
        press(notice, R.id.toolbar_action);
        Dialog clear = ShadowDialog.getLatestDialog();
        press(clear.getWindow().getDecorView(), clear.findViewById(R.id.tv_right));
        settle(() -> !ScreenText.of(notice).contains("Ravi"));
        assertTrue(ScreenText.of(notice).toString(), !ScreenText.of(notice).contains("Ravi"));
    }
}
