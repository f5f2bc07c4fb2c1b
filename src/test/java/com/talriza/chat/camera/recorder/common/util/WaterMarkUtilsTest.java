package com.talriza.chat.camera.recorder.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galviza.lannetro.ComposeCallBack;
import com.lannetro.common.video.AfUploadVideoInfo;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/** Job 2, the save step: the logo watermark is burnt into a copy by FFmpeg (Debian's, through the mobileffmpeg stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WaterMarkUtilsTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void logoWatermarkWritesTheSavedCopy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getCacheDir(), "made.mp4");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=size=540x960:rate=10:duration=1", "-pix_fmt", "yuv420p", video.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        AfUploadVideoInfo info = new AfUploadVideoInfo();
        info.videoFile = video.getPath();
        info.width = 540;
        info.height = 960;
        info.time = 1000;
        info.userId = "7";
        File saved = new File(app.getExternalCacheDir(), "saved.mp4");
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> error = new AtomicReference<>();
        new WaterMarkUtils().addLogoWatermark(info, saved.getPath(), new ComposeCallBack() {
            @Override public void onComposeStart(String videoFile) { }
            @Override public void onComposeProgress(int progress) { }
            @Override public void onComposeCompleted() { done.countDown(); }
            @Override public void onComposeError(String msg, int code) { error.set(code + " " + msg); done.countDown(); }
        });
        // FFmpeg runs on an AsyncTask; its result comes back on the main looper.
        for (int i = 0; i < 600 && done.getCount() > 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, done.getCount());
        assertEquals(null, error.get());
        assertTrue(saved.length() > 0);
    }
}
