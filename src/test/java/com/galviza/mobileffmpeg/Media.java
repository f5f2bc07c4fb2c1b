/*
 * Wraps the host's ffmpeg and ffprobe so tests can build inputs from lavfi sources and inspect
 * outputs. Every helper goes through run, which fails the test on a non-zero exit. make builds the
 * command line, video specialises it, and the probes parse ffprobe's bare output. await lets
 * Robolectric's main looper deliver job results while work goes on in other threads.
 */
package com.galviza.mobileffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Looper;

import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Makes test media with the host's ffmpeg and reads results back with ffprobe. */
public final class Media {
    /**
     * Static helpers only; never instantiated.
     */
    private Media() {
    }

    /** Runs a program and returns its standard output; fails the test on a non-zero exit. */
    public static byte[] run(String... cmd) throws Exception {
        // stderr is discarded, so only stdout comes back; callers also pass -v error or -loglevel
        // error.
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is drained before waitFor, because waiting first could stall once a large output,
        // such as a raw frame, fills the pipe.
        try (InputStream in = p.getInputStream()) {
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        // The failure message names the whole command.
        assertEquals("exit of " + Arrays.toString(cmd), 0, p.waitFor());
        return out.toByteArray();
    }

    /** ffmpeg with lavfi sources: each source is "-f lavfi -i" + spec. */
    public static File make(File dir, String name, String... args) throws Exception {
        File f = new File(dir, name);
        // -y overwrites an existing output and -nostdin keeps ffmpeg from reading the console; the
        // output path goes last, after the caller's arguments.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-nostdin", "-loglevel", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(f.getAbsolutePath());
        run(cmd.toArray(new String[0]));
        return f;
    }

    /** A video of the given colour (or "testsrc2") and size with a sine sound track. */
    public static File video(File dir, String name, String picture, int w, int h, int seconds) throws Exception {
        // "testsrc2" takes size and rate directly; any other name is used as a colour, e.g. "red"
        // at 540x960 gives "color=c=red:size=540x960:rate=25".
        String src = picture.startsWith("testsrc") ? picture + "=size=" + w + "x" + h + ":rate=25"
                : "color=c=" + picture + ":size=" + w + "x" + h + ":rate=25";
        // -shortest ends the file with the shorter of picture and tone; both are given the same
        // length here.
        return make(dir, name, "-f", "lavfi", "-i", src + ":duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest");
    }

    /**
     * Container duration in seconds, parsed from ffprobe's bare value.
     */
    public static double duration(File f) throws Exception {
        return Double.parseDouble(new String(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", f.getAbsolutePath())).trim());
    }

    /** "WIDTHxHEIGHT" of the first video stream. */
    public static String size(File f) throws Exception {
        // csv=s=x joins width and height with "x", e.g. "540x960".
        return new String(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height", "-of", "csv=s=x:p=0", f.getAbsolutePath())).trim();
    }

    /** The RGB of one pixel of the frame at the given time. */
    public static int[] pixel(File f, double time, int width, int x, int y) throws Exception {
        // Seeks to the time, decodes one frame and writes raw rgb24 to stdout: three bytes per
        // pixel, row by row.
        byte[] rgb = run("ffmpeg", "-hide_banner", "-nostdin", "-loglevel", "error", "-ss", String.valueOf(time),
                "-i", f.getAbsolutePath(), "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        // width must be the frame's real width; e.g. (270,480) at width 540 gives byte
        // (480*540+270)*3 = 778410.
        int i = (y * width + x) * 3;
        // & 0xff turns Java's signed bytes into 0..255.
        return new int[]{rgb[i] & 0xff, rgb[i + 1] & 0xff, rgb[i + 2] & 0xff};
    }

    /** Runs the main looper (where FFmpeg results are delivered) until done or timeout. */
    public static void await(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        // A wall-clock deadline, independent of Robolectric's looper time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no result within " + timeoutMs + " ms");
            }
            // idle runs the tasks queued on the main looper, where results are posted; without it
            // a callback posted there would never run.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives worker threads time between checks.
            Thread.sleep(20);
        }
    }
}
