/*
 * Robolectric tests for the push helpers. HttpUtils2 posts and pings against a JDK HttpServer on
 * loopback that records every request. DeviceInfo and NetworkUtils read shadowed telephony and
 * connectivity state, and PushConfigUtils picks intervals from PushRepository. setUp saves the
 * default time zone, initialises AppContextHolder with the test application and starts the server
 * on a free port. tearDown restores the zone and stops the server. network() and operator() set
 * the shadow state that the device-info calls then read.
 */
package com.transsion.push.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;
import com.transsion.core.AppContextHolder;
import com.transsion.push.bean.ConfigInfo;
import com.transsion.push.config.PushRepository;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/** The Transsion push utilities: HTTP post and ping, device and network info, push config intervals. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class PushUtilsTest {
    private HttpServer server;
    private String base;
    /**
     * Synchronized because the handler adds to it on the server's dispatch thread while the test
     * thread reads it; each entry is "method content-type user-agent body".
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    /**
     * The default zone from before the test; it is restored in tearDown because one test replaces
     * the JVM-wide default.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        AppContextHolder.init(RuntimeEnvironment.getApplication(), false);
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            seen.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " "
                    + ex.getRequestHeaders().getFirst("User-Agent") + " " + new String(body, StandardCharsets.UTF_8));
            // Only the path /missing answers 404. Every other path answers 200 with
            // {"received":N}, where N is the request body length, so a test can check the whole
            // body arrived.
            int status = ex.getRequestURI().getPath().equals("/missing") ? 404 : 200;
            byte[] out = ("{\"received\":" + body.length + "}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(out);
            }
        });
        server.start();
        // Built from the port actually bound, since port 0 was requested.
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        server.stop(0);
    }

    private static void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network, which looks like being offline. Any other
        // type installs a connected NetworkInfo with the given type and subtype.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    private static void operator(String mccMnc) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperator(mccMnc);
    }

    @Test
    public void deviceAndNetworkInfoArePostedAndTheAnswerRead() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, 0);
        // The test expects this operator string to come back as mcc 310 and mnc 260.
        operator("310260");
        // This zone is five and a half hours ahead of GMT with no daylight saving, so "GMT+05:30"
        // is expected on any date.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        JSONObject info = new JSONObject();
        info.put("gmt", DeviceInfo.getGmtOffset());
        info.put("mcc", DeviceInfo.getMcc());
        info.put("mnc", DeviceInfo.getMnc());
        info.put("net", NetworkUtils.getNetworkName());
        // On wifi, with nothing configured or stored, this is the 4-hour default of 14400000 ms.
        info.put("interval", PushConfigUtils.getUploadInterval());
        byte[] data = info.toString().getBytes(StandardCharsets.UTF_8);

        byte[] answer = HttpUtils2.postBytes(base + "/report", data);

        // The reply comes back as raw bytes and must equal the server's {"received":N} for this
        // payload.
        assertArrayEquals(("{\"received\":" + data.length + "}").getBytes(StandardCharsets.UTF_8), answer);
        assertEquals(1, seen.size());
        // The server must see a POST with content type application/json, user agent "push" and the
        // JSON exactly as built.
        assertEquals("POST application/json push {\"gmt\":\"GMT+05:30\",\"mcc\":310,\"mnc\":260,\"net\":\"wifi\",\"interval\":14400000}",
                seen.get(0));
    }

    @Test
    public void errorStatusesGiveNoAnswerAndPingIsAGet() throws Exception {
        // A 404 makes postBytes return null instead of the body; this POST is seen.get(0).
        assertNull(HttpUtils2.postBytes(base + "/missing", "{}".getBytes(StandardCharsets.UTF_8)));
        assertTrue(HttpUtils2.pingUrl(base + "/alive"));
        // Ping gives true on 200 and false on 404; entries 1 and 2 are these two pings, both sent
        // as GET.
        assertFalse(HttpUtils2.pingUrl(base + "/missing"));
        assertTrue(seen.get(1), seen.get(1).startsWith("GET "));
        assertTrue(seen.get(2), seen.get(2).startsWith("GET "));
    }

    @Test
    public void uploadIntervalTakesConfigThenStoredValueThenDefaultPerNetwork() {
        PushRepository repo = PushRepository.getInstance();
        network(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(4 * 3600 * 1000L, PushConfigUtils.getUploadInterval());
        // Stored values are read as seconds: 120 becomes 120000 ms.
        repo.putSpValue("app_upload_interval", 120);
        assertEquals(120000L, PushConfigUtils.getUploadInterval());
        ConfigInfo.Config config = new ConfigInfo.Config();
        config.uploadInterval = 600;
        config.mobileUploadInterval = 900;
        // A saved config wins over the stored value: 600 s becomes 600000 ms.
        repo.saveConfig(config);
        assertEquals(600000L, PushConfigUtils.getUploadInterval());

        // On mobile (LTE) the mobile fields are used, so config 900 s becomes 900000 ms.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(900000L, PushConfigUtils.getUploadInterval());
        config.mobileUploadInterval = 0;
        repo.saveConfig(config);
        repo.putSpValue("app_m_upload_interval", 30);
        // A config value of 0 is treated as unset, so the stored app_m_upload_interval of 30 s
        // (30000 ms) is used instead.
        assertEquals(30000L, PushConfigUtils.getUploadInterval());

        // The default tracker interval is 15 minutes.
        assertEquals(15 * 60 * 1000L, PushConfigUtils.getTrackerReportInterval());
        // This value is stored in milliseconds; 100 days comes back as one day, so the getter caps
        // it at 24 hours.
        repo.putSpValue("tracker_report_interval", 100L * 24 * 3600 * 1000);
        assertEquals(24 * 3600 * 1000L, PushConfigUtils.getTrackerReportInterval());
        assertFalse(PushConfigUtils.isSelfDestroying());
        // A stored 2 turns isSelfDestroying true; with nothing stored it was false.
        repo.putSpValue("push_self_destroying", 2);
        assertTrue(PushConfigUtils.isSelfDestroying());
    }
}
