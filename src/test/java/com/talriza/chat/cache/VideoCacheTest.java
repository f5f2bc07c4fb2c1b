package com.talriza.chat.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.gson.JsonParser;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import java.nio.file.Files;
import java.util.Collections;

/** Job 3: the player's cache source (PreloadController.getCacheFile) fills the cache file from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VideoCacheTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void playedUrlIsDownloadedIntoItsCacheFile() throws Exception {
        // a video the server holds, as a CDN would serve one
        String base = BackendStandIn.ensureStarted();
        OkHttpClient http = new OkHttpClient();
        // Visitor login with a JSON client header naming a device id; the answer's data.token
        // authorises the upload below.
        Request login = new Request.Builder().url(base + "/user/visitor/login")
                .header("X-Trassnet-Client", "{\"deviceid\":\"cache-test\"}")
                .post(RequestBody.create(MediaType.parse("application/json"), "{}")).build();
        String token;
        try (Response r = http.newCall(login).execute()) {
            token = JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        }
        // 300 * 1024 = 307200 bytes; the fixed seed gives the same content on every run.
        byte[] served = new byte[300 * 1024];
        new Random(7).nextBytes(served);
        Request upload = new Request.Builder().url(base + "/create/file/upload?token=" + token)
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "v.mp4",
                        RequestBody.create(MediaType.parse("video/mp4"), served)).build()).build();
        String url;
        try (Response r = http.newCall(upload).execute()) {
            // The upload answers with the file's URL as the data string, and that URL is what the
            // player is given.
            url = JsonParser.parseString(r.body().string()).getAsJsonObject().get("data").getAsString();
        }

        // The URL becomes the controller's list before the cache lookup asks for it.
        PreloadController.getInstance().setUrls(Collections.singletonList(url));
        // A one-element array lets the lambda hand back the file; it stays null if getCacheFile
        // throws, and the equality check below then fails.
        File[] cached = {null};
        // getCacheFile runs on its own thread so the test thread stays free to idle the main
        // looper, where the download reports, while the call is in progress.
        Thread player = new Thread(() -> {
            try {
                cached[0] = PreloadController.getInstance().getCacheFile(new DataSpec(Uri.parse(url)), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Daemon, so a call that never returns does not keep the JVM alive after the 30-second
        // wait gives up.
        player.setDaemon(true);
        player.start();
        long wait = System.currentTimeMillis() + 30000;
        while (player.isAlive() && System.currentTimeMillis() < wait) {
            shadowOf(Looper.getMainLooper()).idle();   // the download reports on the main thread
            Thread.sleep(50);
        }
        // The returned file must be the very one CacheFiles derives from the URL.
        assertEquals(CacheFiles.getFile(url), cached[0]);
        long end = System.currentTimeMillis() + 10000;
        // The file may be handed back before the download ends, so the test waits up to 10 s for
        // it to reach 307200 bytes.
        while (cached[0].length() < served.length && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // A byte-for-byte comparison shows the whole body was written in order, not just that the
        // length matches.
        assertArrayEquals(served, Files.readAllBytes(cached[0].toPath()));
        assertTrue(cached[0].getPath().contains("lannetroVideo"));
    }
}
