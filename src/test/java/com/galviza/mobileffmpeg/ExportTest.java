/*
 * Drives the FFmpeg jobs behind project export, reversing, background music and loudness through
 * LannetroTranscoder and Transcoder. Inputs are made with the host's ffmpeg through Media, and
 * results are checked with ffprobe and single-pixel colour samples. Each job reports through done,
 * which stores the message and then the result code in shared atomics. awaitCode idles the main
 * looper until that code leaves the NONE sentinel. Some jobs deliver their result before the call
 * returns, so those tests read code directly. known loads Robolectric's metadata retriever with
 * the duration and size the code under test will read for a file.
 */
package com.galviza.mobileffmpeg;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Export of an edited project (LannetroTranscoder.exportAll as ComposeUtils calls it) and the other FFmpeg jobs
 * LannetroTranscoder offers. The per-clip MediaCodec transcode (MCTranscoder) needs a device; its FFmpeg steps
 * before and after run here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ExportTest {
    /**
     * Sentinel for no result yet; Integer.MIN_VALUE differs from every real result, 0 and -1
     * included.
     */
    private static final int NONE = Integer.MIN_VALUE;

    /**
     * Each test gets a fresh root that JUnit deletes afterwards, so names such as clip.mp4 can
     * repeat across tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Result code of the job under test; JUnit builds a new instance per test, so tests never
     * share it.
     */
    private final AtomicInteger code = new AtomicInteger(NONE);
    private final AtomicReference<String> message = new AtomicReference<>();

    /**
     * The message is stored before the code, so a thread that sees the code change through
     * awaitCode also sees the message that came with it.
     */
    private void done(int rc, String msg) {
        message.set(msg);
        code.set(rc);
    }

    /**
     * Waits up to 60 s, failing the test on timeout, and returns the first result code delivered.
     */
    private int awaitCode() throws InterruptedException {
        Media.await(() -> code.get() != NONE, 60000);
        return code.get();
    }

    /** What the device's metadata reader says about a file. */
    private static void known(File f, long ms, int w, int h) {
        // The shadow metadata is keyed by path, so only a retriever opened on this same path sees
        // these values.
        DataSource ds = DataSource.toDataSource(f.getPath());
        ShadowMediaMetadataRetriever.addMetadata(ds, METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaMetadataRetriever.addMetadata(ds, METADATA_KEY_VIDEO_WIDTH, String.valueOf(w));
        ShadowMediaMetadataRetriever.addMetadata(ds, METADATA_KEY_VIDEO_HEIGHT, String.valueOf(h));
    }

    /**
     * Loose thresholds absorb the colour drift that yuv420p and lossy encoding add to a pure
     * colour: one channel above 180, the others below 90.
     */
    private static boolean red(int[] rgb) {
        return rgb[0] > 180 && rgb[1] < 90 && rgb[2] < 90;
    }

    private static boolean blue(int[] rgb) {
        return rgb[2] > 180 && rgb[0] < 90 && rgb[1] < 90;
    }

    /** ComposeUtils.exportVideo: a clip trimmed to 1 s..3 s is cut by FFmpeg into the cache before the transcode. */
    @Test
    public void exportCropsTheTrimmedClipThenNeedsTheDevice() throws Exception {
        File dir = tmp.getRoot();
        // A 4 s clip; known then reports 4000 ms at 540x960, matching what ffmpeg made.
        File clip = Media.video(dir, "clip.mp4", "red", 540, 960, 4);
        known(clip, 4000, 540, 960);
        File config = new File(dir, "config.json");
        // The trim starts at 1000 ms and lasts 2000 ms, so the cut covers 1 s..3 s of the 4 s
        // clip, about 2.0 s.
        Files.write(config.toPath(), ("{\"clips\":[{\"source\":\"" + clip.getPath()
                + "\",\"startTime\":1000,\"duration\":2000,\"playSpeed\":1.0}],\"outputWidth\":540,\"outputHeight\":960}")
                .getBytes(StandardCharsets.UTF_8));
        File cache = tmp.newFolder("cache");
        // The returned 0 only reports that the export started; its final result arrives later
        // through done.
        int rc = LannetroTranscoder.getInstance().exportAll(config.getPath(), true, new File(dir, "out.mp4").getPath(),
                true, cache.getPath(), s -> { }, this::done);
        assertEquals(0, rc);
        // The only clip is index 0, so its cut is expected at cache/cropped-0.mp4.
        File cropped = new File(cache, "cropped-0.mp4");
        assertTrue(cropped.exists());
        // The 0.3 s tolerance covers cuts that land on keyframes and encoder padding.
        assertEquals(2.0, Media.duration(cropped), 0.3);
        assertEquals("540x960", Media.size(cropped));
        // MCTranscoder's MediaExtractor/MediaCodec transcode needs a device: here it finds no tracks and the
        // export ends without an output file.
        assertNotEquals(0, awaitCode());
        assertFalse(new File(dir, "out.mp4").exists());
    }

    /** The soft-decoder export's last step: clip sound and the chosen music (from 2 s) laid under the video. */
    @Test
    public void mergePutsClipSoundAndMusicUnderTheTranscodedVideo() throws Exception {
        File dir = tmp.getRoot();
        File clip = Media.video(dir, "clip.mp4", "red", 540, 960, 3);
        // The video-only input is blue while the clip is red, so a blue output frame shows the
        // picture comes from this file and not from the clip.
        File videoOnly = Media.make(dir, "transcode.mp4", "-f", "lavfi", "-i", "color=c=blue:size=540x960:rate=25:duration=3",
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p");
        // A 10 s tone, longer than the 3 s video, so a 3 s output shows the length follows the
        // video.
        File music = Media.make(dir, "bgm.m4a", "-f", "lavfi", "-i", "sine=frequency=880:duration=10", "-c:a", "aac");
        File out = new File(dir, "out.mp4");
        // the values LannetroTranscoder.mergeAudioVideo takes from the project's config
        Transcoder.mergeAudioVideo(Collections.singletonList(clip.getPath()), videoOnly.getPath(), music.getPath(),
                0.5f, 1.0f, 2000, dir.getPath(), out.getPath(), s -> { }, this::done);

        // The message is the assertion text, so a failure shows the job's own report.
        assertEquals(message.get(), 0, awaitCode());
        assertEquals("540x960", Media.size(out));
        // Samples the centre pixel (270,480) of the 540-wide frame at 1 s.
        assertTrue(blue(Media.pixel(out, 1, 540, 270, 480)));
        assertEquals(3.0, Media.duration(out), 0.3);
        // csv=p=0 prints one bare codec_type per stream, e.g. "video" then "audio".
        String streams = new String(Media.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", out.getPath())).trim();
        assertTrue(streams, streams.contains("audio"));
    }

    /** A 6 s video: 3 s red, then 3 s blue, with a tone under it. */
    private static File redThenBlue(File dir) throws Exception {
        // Blue starts at 3 s of 6, so a reversed copy should be blue near its start and red near
        // its end.
        return Media.make(dir, "src.mp4", "-f", "lavfi", "-i", "color=c=red:size=320x240:rate=25:duration=3",
                "-f", "lavfi", "-i", "color=c=blue:size=320x240:rate=25:duration=3",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=6",
                "-filter_complex", "[0:v][1:v]concat=n=2:v=1:a=0[v]", "-map", "[v]", "-map", "2:a",
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac");
    }

    /** reverseVideo: 1 s segments reversed and joined last-first, the source sound muxed back. */
    @Test
    public void reverseVideoPlaysTheLastSecondsFirst() throws Exception {
        File dir = tmp.getRoot();
        File src = redThenBlue(dir);
        File work = tmp.newFolder("rev");
        File out = new File(dir, "reversed.mp4");
        // Keeps the latest progress time reported, in ms.
        AtomicInteger progress = new AtomicInteger();
        LannetroTranscoder.getInstance().reverseVideo(src.getPath(), out.getPath(), work.getPath(), 1,
                s -> progress.set(s.getTime()), this::done);

        // Read without waiting: the test expects done to have run before reverseVideo returned.
        assertEquals(message.get(), 0, code.get());
        assertTrue(blue(Media.pixel(out, 0.5, 320, 160, 120)));
        // 4.5 s of 6 lies in the span that should come from the source's first, red seconds.
        assertTrue(red(Media.pixel(out, 4.5, 320, 160, 120)));
        // Progress of at least 5000 ms shows the reported statistics covered nearly all 6 s.
        assertTrue(progress.get() >= 5000);
    }

    /** reverseVideo with 2 s segments: the last seconds (blue) play first, the first (red) last. */
    @Test
    public void reverseVideoWithLongerSegmentsReversesTheEnd() throws Exception {
        File dir = tmp.getRoot();
        File src = redThenBlue(dir);
        File out = new File(dir, "reversed.mp4");
        // With 2 s segments the 6 s source gives three, joined as 4..6, 2..4, 0..2, so 0.5 s is
        // blue and 5 s is red.
        LannetroTranscoder.getInstance().reverseVideo(src.getPath(), out.getPath(), tmp.newFolder("rev").getPath(), 2,
                s -> { }, this::done);

        assertEquals(message.get(), 0, code.get());
        assertTrue(blue(Media.pixel(out, 0.5, 320, 160, 120)));
        assertTrue(red(Media.pixel(out, 5, 320, 160, 120)));
    }

    /** addBGMusic: a short tune looped under the whole video, mixed with its own sound, video copied. */
    @Test
    public void backgroundMusicLoopsUnderTheWholeVideo() throws Exception {
        File dir = tmp.getRoot();
        // A 4 s blue video with its own tone.
        File video = Media.video(dir, "v.mp4", "blue", 320, 240, 4);
        // A 1 s tune, a quarter of the video's length, so an audio stream about 4 s long shows the
        // tune was repeated.
        File tune = Media.make(dir, "tune.m4a", "-f", "lavfi", "-i", "sine=frequency=880:duration=1", "-c:a", "aac");
        File out = new File(dir, "bgm.mp4");
        LannetroTranscoder.getInstance().addBGMusic(video.getPath(), tune.getPath(), out.getPath(), s -> { }, this::done);

        assertEquals(message.get(), 0, awaitCode());
        // The output keeps the video's 4 s length.
        assertEquals(4.0, Media.duration(out), 0.3);
        assertTrue(blue(Media.pixel(out, 2, 320, 160, 120)));
        // Reads the first audio stream's own duration, separate from the container's duration.
        String audio = new String(Media.run("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
                "stream=duration", "-of", "default=nw=1:nk=1", out.getPath())).trim();
        assertEquals(4.0, Double.parseDouble(audio), 0.3);
    }

    /** audioRms: one loudness value per frame (25 fps: 320 samples), silent first second, tone after. */
    @Test
    public void audioRmsFollowsTheLoudness() throws Exception {
        File dir = tmp.getRoot();
        // The picture lasts 2 s; the sound is 1 s of silence (anullsrc) followed by 1 s of 440 Hz
        // sine.
        File clip = Media.make(dir, "a.mp4", "-f", "lavfi", "-i", "color=c=red:size=160x120:rate=25:duration=2",
                "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono:d=1", "-f", "lavfi", "-i", "sine=frequency=440:duration=1",
                "-filter_complex", "[1:a][2:a]concat=n=2:v=0:a=1[a]", "-map", "0:v", "-map", "[a]",
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac");
        // 25f is the frame rate the loudness values follow; the wav path is where audioRms writes
        // its intermediate audio.
        Double[] rms = LannetroTranscoder.getInstance().audioRms(clip.getPath(), 25f, new File(dir, "a.wav").getPath());
        // 2 s at 25 values per second gives 50; ±2 allows for encoder padding at the ends.
        assertEquals(50, rms.length, 2);
        // Index 10 is 0.4 s, inside the silent first second.
        assertTrue(String.valueOf(rms[10]), rms[10] < 0.02);
        // a sine of amplitude 1/8: mean deviation 0.125 * 2 / pi
        assertEquals(0.08, rms[40], 0.01);
    }

    /** A video shorter than two split lengths is refused before FFmpeg runs. */
    @Test
    public void reverseRefusesAVideoShorterThanTwoSplits() throws Exception {
        // A 1 s video with a 1 s split length is shorter than the 2 s that two splits need.
        File src = Media.video(tmp.getRoot(), "short.mp4", "red", 320, 240, 1);
        File out = new File(tmp.getRoot(), "r.mp4");
        LannetroTranscoder.getInstance().reverseVideo(src.getPath(), out.getPath(), tmp.newFolder("w").getPath(), 1,
                s -> { }, this::done);
        // Read without waiting: the refusal is expected to reach done before reverseVideo returns.
        assertEquals(-1, code.get());
        // A refused job leaves no output file.
        assertFalse(out.exists());
    }
}
