/*
 * Calls Transcoder's and LannetroTranscoder's FFmpeg jobs with the arguments their callers pass,
 * and checks the outputs with Media's ffprobe and pixel helpers. Each result lands in the shared
 * code and message through done, and awaitCode idles the main looper until code leaves NONE. The
 * busy test relies on jobs running one at a time: a call made while one runs is refused at once
 * with -1, and cancel ends the running job.
 */
package com.galviza.mobileffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galviza.LannetroTranscoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The FFmpeg jobs the app starts through Transcoder, called as its callers call them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class TranscoderTest {
    /**
     * Sentinel for no result yet; any real result differs from it.
     */
    private static final int NONE = Integer.MIN_VALUE;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A test that starts a second job resets this to NONE, so awaitCode then waits for the new
     * result.
     */
    private final AtomicInteger code = new AtomicInteger(NONE);
    private final AtomicReference<String> message = new AtomicReference<>();

    /**
     * The message is stored first, so whoever sees the code change also sees its message.
     */
    private void done(int rc, String msg) {
        message.set(msg);
        code.set(rc);
    }

    private int awaitCode() throws InterruptedException {
        Media.await(() -> code.get() != NONE, 60000);
        return code.get();
    }

    /**
     * Loose thresholds absorb the colour drift that encoding adds to a pure red.
     */
    private static boolean red(int[] rgb) {
        return rgb[0] > 180 && rgb[1] < 90 && rgb[2] < 90;
    }

    /** WaterMarkUtils: the GIF logo at (x1,y1) until 5 s, then at (x2,y2), with the account text. */
    @Test
    public void watermarkPutsLogoAndTextThenMovesItAtSwitchTime() throws Exception {
        File dir = tmp.getRoot();
        // A 6 s blue 540x960 video, so the 5 s switch falls inside it.
        File video = Media.video(dir, "in.mp4", "blue", 540, 960, 6);
        // A 128x50 red GIF logo, 1 s at 5 frames per second.
        File logo = Media.make(dir, "logo.gif", "-f", "lavfi", "-i", "color=c=red:size=128x50:rate=5:duration=1");
        File out = new File(dir, "out.mp4");
        AtomicInteger progress = new AtomicInteger();
        // the values WaterMarkUtils.addWatermarkToFile works out for a 540x960 video
        Transcoder.addLannetroLogo(video.getPath(), logo.getPath(), 5, 128, 50, 16, 32, 234, 380, 652,
                "LannetroID:ab 12", out.getPath(), s -> progress.set(s.getTime()), this::done);

        assertEquals(message.get(), 0, awaitCode());
        assertEquals("540x960", Media.size(out));
        assertEquals(6.0, Media.duration(out), 0.3);
        assertTrue("progress reported", progress.get() > 0);
        // Logo centres are (x+64, y+25): at 1 s the first position's centre (96,259) is red and
        // the second's (444,677) is not.
        assertTrue(red(Media.pixel(out, 1, 540, 32 + 64, 234 + 25)));
        assertFalse(red(Media.pixel(out, 1, 540, 380 + 64, 652 + 25)));
        // At 5.5 s, after the 5 s switch, the two positions swap.
        assertTrue(red(Media.pixel(out, 5.5, 540, 380 + 64, 652 + 25)));
        assertFalse(red(Media.pixel(out, 5.5, 540, 32 + 64, 234 + 25)));
    }

    /** SpeedVideoCropActivity: a landscape import re-encoded to 540x960, picture centred. */
    @Test
    public void cropVideoReencodesTo540x960() throws Exception {
        File dir = tmp.getRoot();
        // 1280x720 red, wider than it is tall.
        File video = Media.video(dir, "wide.mp4", "red", 1280, 720, 3);
        File out = new File(dir, "crop.mp4");
        // Targets 540x960 over 0..3000 ms at speed 1.0.
        Transcoder.cropVideo(video.getPath(), 540, 960, 0, 1.0f, 0, 3000, out.getPath(), s -> { }, this::done);

        assertEquals(message.get(), 0, awaitCode());
        assertEquals("540x960", Media.size(out));
        assertEquals(3.0, Media.duration(out), 0.3);
        // The frame centre (270,480) lies inside the picture.
        assertTrue(red(Media.pixel(out, 1, 540, 270, 480)));
        // If the picture is scaled to 540 wide keeping its shape, it is about 304 rows tall
        // (540*720/1280 = 303.75) and centred on row 480, so row 100 falls in the padding.
        assertFalse("padded above the picture", red(Media.pixel(out, 1, 540, 270, 100)));
    }

    /** One job at a time: a second is refused; cancel stops the running one; the next one runs. */
    @Test
    public void busyJobRefusesOthersAndCancelStopsIt() throws Exception {
        File dir = tmp.getRoot();
        // 20 s of testsrc2 at 1280x720 keeps the crop busy long enough to be refused and cancelled
        // partway.
        File video = Media.video(dir, "long.mp4", "testsrc2", 1280, 720, 20);
        File out = new File(dir, "crop.mp4");
        AtomicInteger progress = new AtomicInteger();
        Transcoder.cropVideo(video.getPath(), 540, 960, 0, 1.0f, 0, 20000, out.getPath(),
                s -> progress.set(s.getTime()), this::done);

        AtomicInteger refused = new AtomicInteger(NONE);
        // Started while the crop runs; refused is read without waiting, so the refusal reaches its
        // callback before cropAudio returns.
        Transcoder.cropAudio(video.getPath(), 0, 1000, new File(dir, "a.aac").getPath(), s -> { },
                (rc, msg) -> refused.set(rc));
        assertEquals(-1, refused.get());

        // Waits until the crop reports progress, or has already ended, so that cancel meets a
        // running job.
        Media.await(() -> progress.get() > 0 || code.get() != NONE, 30000);
        Transcoder.cancel();
        int rc = awaitCode();
        // A cancelled job ends with a non-zero code.
        assertNotEquals(0, rc);
        // Progress below 15000 ms of the 20 s shows the job stopped before the end.
        assertTrue("stopped early", progress.get() < 15000);

        // Reset so that awaitCode waits for the next job and not for the cancelled one.
        code.set(NONE);
        Transcoder.cropAudio(video.getPath(), 0, 1000, new File(dir, "b.aac").getPath(), s -> { }, this::done);
        // The next job runs to 0, so the busy state ended with the cancelled job.
        assertEquals(message.get(), 0, awaitCode());
    }

    /** ComposeUtils: the chosen music cut from m_start_time for m_during_time (ms). */
    @Test
    public void cropAudioCutsTheChosenRange() throws Exception {
        File dir = tmp.getRoot();
        File music = Media.make(dir, "music.m4a", "-f", "lavfi", "-i", "sine=frequency=440:duration=10", "-c:a", "aac");
        File out = new File(dir, "cut.aac");
        // Start 2500 ms, length 3000 ms: 2.5 s..5.5 s of the 10 s tone.
        Transcoder.cropAudio(music.getPath(), 2500, 3000, out.getPath(), s -> { }, this::done);

        assertEquals(message.get(), 0, awaitCode());
        assertEquals(3.0, Media.duration(out), 0.2);
    }

    /** PickTabItem: a still photo becomes a 3 s clip no taller than 960, with no progress callback. */
    @Test
    public void photoBecomesThreeSecondVideo() throws Exception {
        File dir = tmp.getRoot();
        // A single 1081x1921 frame, with odd sides and taller than 960.
        File photo = Media.make(dir, "photo.jpg", "-f", "lavfi", "-i", "color=c=green:size=1081x1921", "-frames:v", "1");
        File out = new File(dir, "photo.mp4");
        // A null progress callback is passed: the job must run without one.
        LannetroTranscoder.getInstance().convertToVideo(photo.getPath(), 3000L, out.getPath(),
                RuntimeEnvironment.getApplication(), null, this::done);

        assertEquals(message.get(), 0, awaitCode());
        // The photo is brought down to 540x960.
        assertEquals("540x960", Media.size(out));
        assertEquals(3.0, Media.duration(out), 0.3);
    }

    /** A picture FFmpeg cannot read ends in -1 (PickTabItem then keeps the photo). */
    @Test
    public void unreadablePhotoFails() throws Exception {
        // An empty file, which FFmpeg cannot read as a picture.
        File bad = tmp.newFile("bad.jpg");
        LannetroTranscoder.getInstance().convertToVideo(bad.getPath(), 3000L, new File(tmp.getRoot(), "x.mp4").getPath(),
                RuntimeEnvironment.getApplication(), null, this::done);

        // An unreadable input ends in -1.
        assertEquals(-1, awaitCode());
    }
}
