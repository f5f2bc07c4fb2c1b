package com.talriza.chat.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.lannetro.common.main.service.IMainCommonService;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.sun.net.httpserver.HttpServer;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.data.bean.FreeHostName;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Job 1: HttpUtils (/main/service_http) and the Retrofit ApiService reach the backend, signed. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HttpStackTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void useOkHttpCallArrivesSignedAndRetrofitServiceToo() throws Exception {
        // The /main/service_http route must resolve to an HttpUtils instance.
        Object routed = ARouter.getInstance().build("/main/service_http").navigation();
        assertTrue(routed instanceof HttpUtils);
        // One-element arrays let the callback lambdas store a result the test thread can poll; -1
        // means no answer yet.
        int[] code = {-1};
        new UseOkHttp().emailCheck("nobody@mail.example", (type, c, msg, data, req) -> code[0] = c);
        StandInRequests.waitFor(() -> code[0] != -1);
        assertEquals(0, code[0]);
        // await returns the newest request for the path, so the headers checked belong to this
        // call.
        JsonObject request = StandInRequests.await("user/email/account/check");
        // The host header must name the API host, a signature header must be present, and the
        // client header must carry the device id.
        assertEquals("api.video-share.example", StandInRequests.header(request, "X-backend-host"));
        assertNotNull(StandInRequests.header(request, "X-trassnet-sign"));
        assertTrue(StandInRequests.header(request, "X-trassnet-client").contains("deviceid"));

        // Retrofit service of MainCommonServiceImpl, on HttpUtils' client
        IMainCommonService common = (IMainCommonService) ARouter.getInstance().build("/main/common_service").navigation();
        common.fetchProfile("c1").blockingSubscribe(r -> { }, e -> { });
        request = StandInRequests.await("vms/user-profile/creation/get");
        assertEquals("api.service.example", StandInRequests.header(request, "X-backend-host"));
        assertNotNull(StandInRequests.header(request, "X-trassnet-sign"));
    }

    @Test
    public void serverErrorCodeReachesTheCallerAsItsCode() throws Exception {
        int[] code = {-1};
        // data starts as a non-null marker, so the null assertion shows the callback really
        // delivered null rather than never running.
        Object[] data = {"unset"};
        new UseOkHttp().emailLogin("nobody@mail.example", "secret1", (type, c, msg, d, req) -> {
            data[0] = d;
            code[0] = c;
        });
        StandInRequests.waitFor(() -> code[0] != -1);
        assertEquals(210210, code[0]);   // account does not exist
        assertEquals(null, data[0]);
    }

    /** A gateway's HTML page in place of a list reaches the caller as an answer that did not parse, not as a parser's exception. */
    @Test
    public void htmlPageInPlaceOfAListIsAnUnparsedAnswer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back with getAddress().getPort().
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            // The status is 200, so only the HTML body can make the list parse fail.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        gateway.start();
        try {
            // Starts at 1, which neither callback sets, so the wait ends on either outcome; -100
            // is the code the error callback must report.
            int[] code = {1};
            HttpUtils.getInstance().get("http://127.0.0.1:" + gateway.getAddress().getPort() + "/list", 63,
                    new HttpUtils.ListDataCallback<String>(String.class, list -> code[0] = 0, (c, msg) -> code[0] = c));
            StandInRequests.waitFor(() -> code[0] != 1);
            assertEquals(-100, code[0]);
        } finally {
            // stop(0) shuts the server without waiting for open exchanges, and finally ensures
            // this runs even when an assertion fails.
            gateway.stop(0);
        }
    }

    /** A 500 answer is asked for again, and the list of the next answer reaches the caller. */
    @Test
    public void serverErrorIsRetriedAndTheNextListArrives() throws Exception {
        int[] calls = {0};
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            // The first request gets a 500 with a non-JSON body, and every later one gets code 0
            // with the list ["a"].
            boolean first = calls[0]++ == 0;
            byte[] page = (first ? "busy" : "{\"code\":0,\"data\":[\"a\"]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(first ? 500 : 200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        gateway.start();
        try {
            int[] code = {1};
            HttpUtils.getInstance().get("http://127.0.0.1:" + gateway.getAddress().getPort() + "/list", 0,
                    new HttpUtils.ListDataCallback<String>(String.class, list -> code[0] = 0, (c, msg) -> code[0] = c));
            StandInRequests.waitFor(() -> code[0] != 1);
            assertEquals(0, code[0]);
            // Exactly two calls means one retry took place, and its list reached the success
            // callback.
            assertEquals(2, calls[0]);
        } finally {
            gateway.stop(0);
        }
    }

    @Test
    public void freeHostFromServerSwapsTheApiHost() throws Exception {
        // freeHostName is static on the application, so it is reset in finally; if left set, it
        // would move the requests of later tests to this host.
        VshowApplication.freeHostName = new FreeHostName();
        VshowApplication.freeHostName.apiServer = "free-api.example";
        try {
            int[] code = {-1};
            new UseOkHttp().emailCheck("swap@mail.example", (type, c, msg, data, req) -> code[0] = c);
            StandInRequests.waitFor(() -> code[0] != -1);
            JsonObject request = StandInRequests.await("user/email/account/check");
            assertEquals("free-api.example", StandInRequests.header(request, "X-backend-host"));
        } finally {
            VshowApplication.freeHostName = null;
        }
    }
}
