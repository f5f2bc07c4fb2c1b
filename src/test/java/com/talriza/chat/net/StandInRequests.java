package com.talriza.chat.net;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannetro.statistics.open.StatisticsSdk;
import com.lannetro.status.testing.BackendStandIn;
import com.network.callback.AfHttpResultListener;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.me.login.common.bean.LoginBean;
import com.talriza.chat.util2.UserPreferences;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Reads the requests the backend stand-in received (its _stub/requests hook); waits with the main looper run. */
public final class StandInRequests {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private StandInRequests() {
    }

    /** The stand-in's counts (_stub/state). */
    public static JsonObject state() throws Exception {
        return JsonParser.parseString(read("_stub/state")).getAsJsonObject().getAsJsonObject("data");
    }

    /** How many of the event the statistics host holds, once the app has sent its events. */
    public static long reported(String event) {
        // reportEvent is called before reading so events still held in the app are counted; a
        // missing key such as event:x reads as 0.
        StatisticsSdk.INSTANCE.reportEvent();
        try {
            JsonElement n = state().getAsJsonObject("counters").get("event:" + event);
            return n == null ? 0 : n.getAsLong();
        } catch (Exception e) {
            // The checked exception is wrapped so callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    private static String read(String path) throws Exception {
        // The path is joined to the base URL that ensureStarted returns with a slash, so callers
        // give paths without a leading one.
        HttpURLConnection c = (HttpURLConnection) new URL(BackendStandIn.ensureStarted() + "/" + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Requests received for the path (no leading slash), oldest first. */
    public static List<JsonObject> to(String path) throws Exception {
        // The full request list is fetched each time and kept only where the recorded path field
        // equals the given path exactly.
        String text = read("_stub/requests");
        JsonArray all = JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("data");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("path").getAsString().equals(path)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** Waits (up to 20 s) until a request for the path has arrived, running the main looper; returns the latest. */
    public static JsonObject await(String path) throws Exception {
        // The array carries the last list read inside the lambda out to the return below.
        List<JsonObject>[] found = new List[1];
        waitFor(() -> {
            try {
                found[0] = to(path);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return !found[0].isEmpty();
        });
        // If 20 s pass with nothing received, null is returned rather than thrown; with several
        // matches the newest wins.
        return found[0].isEmpty() ? null : found[0].get(found[0].size() - 1);
    }

    /**
     * Runs the main looper as each message comes, as a phone's does (a check at least every 50 ms), until done or 20 s.
     * EventBus hands a worker's events on in a batch that yields after 10 ms, while an event posted on the main thread is
     * handed on at once; a looper run only now and then would let it overtake one that waited in such a batch.
     */
    public static void waitFor(BooleanSupplier done) {
        // Wall-clock time bounds the loop; on timeout it simply returns, so callers must assert on
        // the outcome themselves.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // idle runs every message already due before each check, so the condition sees what
            // callbacks posted to the main thread did.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // poll blocks for up to 50 ms for a new message, so work posted from other threads is
            // picked up without a busy loop.
            Shadow.<ShadowPausedLooper>extract(Looper.getMainLooper()).poll(50);
        }
    }

    /**
     * Logs in through the app's email login (UseOkHttp) with what the password screen sends (the password's MD5)
     * and keeps the account as the login screens do.
     */
    public static void emailLogin(String email, String password) throws InterruptedException {
        login(email, kept -> new UseOkHttp().emailLogin(email, UseOkHttp.getStringMD5(password), kept));
    }

    /** As emailLogin, through the app's phone login. */
    public static void phoneLogin(String pcc, String phone, String password) throws InterruptedException {
        login(phone, kept -> new UseOkHttp().phoneLogin(pcc, phone, UseOkHttp.getStringMD5(password), kept));
    }

    /**
     * Only the callback sets the flag, after storing the user id, token and user info from the
     * LoginBean, so a missing answer after 20 s raises an AssertionError naming the account.
     */
    private static void login(String account, Consumer<AfHttpResultListener> ask) throws InterruptedException {
        boolean[] in = {false};
        ask.accept((type, code, msg, data, extra) -> {
            LoginBean bean = (LoginBean) JsonUtils.fromJson((String) data, LoginBean.class);
            UserPreferences.getInstance().setMyUserId(bean.getData().userid);
            UserPreferences.getInstance().setToken(bean.getData().token);
            CacheManager.getInstance().setUserInfo(bean.getData());
            in[0] = true;
        });
        waitFor(() -> in[0]);
        if (!in[0]) {
            throw new AssertionError("no login answer for " + account);
        }
    }

    /** Signs in a visitor through the app's visitor login (UseOkHttp) and keeps the account as the app's start does. */
    public static void visitorLogin() throws InterruptedException {
        String[] login = {null};
        new UseOkHttp().visitorLogin((type, code, msg, data, req) -> login[0] = String.valueOf(data));
        // Allows up to three 20 s waits, 60 s in all, before the answer is parsed.
        for (int i = 0; i < 3 && login[0] == null; i++) {   // behind the start's own requests on a busy machine
            waitFor(() -> login[0] != null);
        }
        // The answer's data object supplies the token and user id, and the whole object is also
        // kept as the user info.
        JsonObject user = JsonParser.parseString(login[0]).getAsJsonObject().getAsJsonObject("data");
        UserPreferences.getInstance().setUserToken(user.get("token").getAsString());
        UserPreferences.getInstance().setMyUserId(user.get("userid").getAsString());
        UserPreferences.getInstance().setMyUserInfo(user.toString());
    }

    /**
     * Reads from the recorded request's headers object and returns null for a header that was not
     * sent.
     */
    public static String header(JsonObject request, String name) {
        JsonElement value = request.getAsJsonObject("headers").get(name);
        return value == null ? null : value.getAsString();
    }
}
