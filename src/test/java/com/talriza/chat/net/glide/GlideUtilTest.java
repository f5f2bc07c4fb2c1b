package com.talriza.chat.net.glide;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.gson.JsonParser;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.glide.BitmapCallback;
import com.talriza.chat.net.StandInRequests;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Job 3: GlideUtil loads a notification cover from a backend picture host through the registered OkHttp module. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GlideUtilTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void notificationCoverIsLoadedFromThePictureHost() throws Exception {
        HttpURLConnection list = (HttpURLConnection) new URL(BackendStandIn.ensureStarted() + "/create/mv/list").openConnection();
        list.setDoOutput(true);
        try (OutputStream out = list.getOutputStream()) {
            out.write("{\"page\":1}".getBytes());
        }
        String cover;
        try (InputStream in = list.getInputStream()) {
            // Takes cover_picture_url from the first item of the data array.
            cover = JsonParser.parseString(new String(in.readAllBytes())).getAsJsonObject().getAsJsonArray("data")
                    .get(0).getAsJsonObject().get("cover_picture_url").getAsString();
        }
        // the same file named on the picture CDN host, as the server hands covers out
        String url = "http://pic.video-share.example" + new URL(cover).getPath();
        Application app = RuntimeEnvironment.getApplication();
        // Either flag ends the wait, but loaded must be set, so a reported failure still fails the
        // test.
        Bitmap[] loaded = {null};
        boolean[] failed = {false};
        GlideUtil.getNotificationCover(app, url, new BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                loaded[0] = bitmap;
            }

            @Override
            public void onFailed() {
                failed[0] = true;
            }
        });
        StandInRequests.waitFor(() -> loaded[0] != null || failed[0]);
        assertNotNull(loaded[0]);
        // A positive width shows that an actual image was decoded.
        assertTrue(loaded[0].getWidth() > 0);
    }
}
