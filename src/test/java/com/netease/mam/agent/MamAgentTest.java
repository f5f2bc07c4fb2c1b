package com.netease.mam.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.netease.mam.agent.http.apache.HttpClientHostnameVerifier;
import com.netease.mam.agent.util.ClientIpCache;
import com.talriza.chat.net.HttpUtils;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The NetEase MAM agent that the app's Application starts (BaseApplication.initMamAgent), its records answered by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MamAgentTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopAgent() {
        MamAgent.stop();
    }

    private static Application startedAgent() {
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull("the app did not start the MAM agent", MamAgent.get());
        assertEquals(app.getString(R.string.mam_product_key), MamAgent.get().getConfig().getProductKey());
        return app;
    }

    private static OkHttpClient tracedClient() {
        return HttpUtils.getInstance().getOkHttpClient();
    }

    private static void get(OkHttpClient client, String url) throws Exception {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            response.body().string();
        }
    }

    /** How many records of this kind the stand-in took whose text contains the given part. */
    private static int taken(String kind, String part) throws Exception {
        OkHttpClient plain = new OkHttpClient();
        try (Response response = plain.newCall(new Request.Builder().url(BackendStandIn.ensureStarted() + "/_stub/reports").build()).execute()) {
            int n = 0;
            for (JsonElement e : JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonArray("data")) {
                JsonObject o = e.getAsJsonObject();
                if (kind.equals(o.get("_kind").getAsString()) && o.toString().contains(part)) n++;
            }
            return n;
        }
    }

    /** Uploads until the stand-in took this many such records (the agent stores a record on its own thread; others may go first). */
    private static void uploadUntilTaken(String kind, String part, int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (taken(kind, part) < count) {
            assertTrue("not uploaded", System.currentTimeMillis() < end);
            MamAgent.get().getConfig().getDataHandler().upload();
            Thread.sleep(50);
        }
        assertEquals(count, taken(kind, part));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void aTracedRequestIsUploadedToTheCollector() throws Exception {
        startedAgent();
        get(tracedClient(), "https://api.app.example/omp/common/config/pull?traced=1");

        uploadUntilTaken("mam:http", "traced=1", 1);
    }

    @Test
    public void aNetworkChangeFetchesTheClientAddressAndUploadsADiagnosis() throws Exception {
        Application app = startedAgent();
        int before = taken("mam:diagnose", "networkType");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        String loopback = InetAddress.getLoopbackAddress().getHostAddress();
        waitFor(() -> loopback.equals(ClientIpCache.getClientIp()));

        uploadUntilTaken("mam:diagnose", "networkType", before + 1);
    }

    @Test
    public void aRequestByIpIsCheckedAgainstTheHostOfThatIpOnly() throws Exception {
        // two domains sent by ip through the shared Apache verifier (HttpInstrumentation)
        HttpClientHostnameVerifier verifier = new HttpClientHostnameVerifier(new StrictHostnameVerifier());
        verifier.addHost("10.0.0.1", "api.app.example");
        verifier.addHost("10.0.0.2", "cdn.app.example");
        verifier.verify("10.0.0.1", new String[]{"api.app.example"}, null);
        try {
            verifier.verify("10.0.0.1", new String[]{"cdn.app.example"}, null);
            fail("the certificate of the other domain was taken");
        } catch (SSLException expected) {
        }
    }
}
