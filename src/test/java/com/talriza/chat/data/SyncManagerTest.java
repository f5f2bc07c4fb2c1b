/*
 * Drives SyncManager against the BackendStandIn server in one test. A sync asked before any login
 * must answer false at once. A visitor login's token, user id and user JSON are then stored in the
 * UserPreferences singleton, and the push-settings, operation-message and unread-count syncs read
 * that state, so the login must be stored before they run. A second seeded account logs in and
 * follows through raw OkHttp posts, which creates the single notice that the final unread count
 * checks.
 */
package com.talriza.chat.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.net.StandInRequests;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.util2.UserPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Job 5: SyncManager syncs push settings, operation messages and unread counts for a logged-in user (the FCM token needs a Firebase project). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SyncManagerTest {

    /**
     * Started once for the class; ensureStarted also yields the base address that post prepends to
     * each path.
     */
    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    /**
     * Runs before every test, on the Robolectric application, ahead of any SyncManager or
     * UserPreferences use.
     */
    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loggedInSyncsReachTheServer() throws Exception {
        // One-element arrays let the lambdas hand a value back to the test; null means the
        // callback has not fired yet.
        Boolean[] result = {null};
        // No wait follows this call, so the assertion below holds only if the callback runs before
        // syncUnreadCount returns when no user is logged in.
        SyncManager.getInstance().syncUnreadCount(true, ok -> result[0] = ok);
        assertEquals(Boolean.FALSE, result[0]);   // logged out: nothing asked

        String[] login = {null};
        new UseOkHttp().visitorLogin((type, code, msg, data, req) -> login[0] = String.valueOf(data));
        // Polls until the login callback has stored the response; its "data" object holds the
        // token and userid read next.
        StandInRequests.waitFor(() -> login[0] != null);
        JsonObject user = JsonParser.parseString(login[0]).getAsJsonObject().getAsJsonObject("data");
        UserPreferences.getInstance().setUserToken(user.get("token").getAsString());
        UserPreferences.getInstance().setMyUserId(user.get("userid").getAsString());
        UserPreferences.getInstance().setMyUserInfo(user.toString());

        // The same null-until-called pattern; true is expected only once the server has answered
        // as the stored user.
        Boolean[] settings = {null};
        SyncManager.getInstance().syncNoticePushSettings(ok -> settings[0] = ok);
        StandInRequests.waitFor(() -> settings[0] != null);
        assertEquals(Boolean.TRUE, settings[0]);
        // A non-null await shows that the settings sync really sent its request to this path.
        assertNotNull(StandInRequests.await("msg/fcm/notify/config/getlist"));
        // This sync takes no callback, so the test waits on its pull request to reach the server
        // instead.
        SyncManager.getInstance().syncOperationMessages();
        assertNotNull(StandInRequests.await("omp/message/v2/pull"));

        // another user follows this one: the unread count of the follower notices becomes 1
        String ravi = post("user/phone/login", "{\"pcc\":\"91\",\"phone\":\"9000000001\",\"is_secret\":1,\"password\":\""
                + UseOkHttp.getStringMD5("seedravi1") + "\"}")
                .getAsJsonObject("data").get("token").getAsString();
        // post blocks until the server has answered, so the follow is stored before
        // syncUnreadCount asks.
        post("user/follow", "{\"token\":\"" + ravi + "\",\"userId\":\"" + user.get("userid").getAsString() + "\"}");
        Boolean[] unread = {null};
        SyncManager.getInstance().syncUnreadCount(false, ok -> unread[0] = ok);
        StandInRequests.waitFor(() -> unread[0] != null);
        assertEquals(Boolean.TRUE, unread[0]);
        // Exactly 1, because this fresh visitor's only notice is the single follow just made.
        assertEquals(1L, NoticesManager.getInstance().getTotalUnreadCount());
    }

    /**
     * Sends the JSON synchronously with its own OkHttpClient, outside the app's request layer, and
     * parses the reply body as an object. try-with-resources closes the response even when parsing
     * throws.
     */
    private static JsonObject post(String path, String json) throws Exception {
        Request request = new Request.Builder().url(BackendStandIn.ensureStarted() + "/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
