/*
 * Builds FFmpeg command lines for editing jobs such as reversing, frame grabs, overlays, speed
 * changes, cropping, merging audio and turning images into video. Each job runs either blocking on
 * the caller's thread, returning FFmpeg.execute's exit code, or through executeAsync on
 * AsyncTask's shared pool, reporting through a StatisticsCallback and an ExecuteCallback. The
 * static isTranscoding flag lets only one asynchronous job run at a time, and cancel reads it.
 * Many methods format a template with placeholder words, split it on spaces, then write the real
 * paths into fixed slots, so a path containing spaces stays a single argument. Multi-step jobs
 * chain blocking runs through temporary files and hand only the last step to executeAsync.
 */
package com.galviza.mobileffmpeg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.galviza.LannetroTranscoder;
import com.galviza.mobileffmpeg.util.AsyncExecuteTask;
import com.galviza.mobileffmpeg.util.ExecuteCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Transcoder {

    private static final String TAG = Transcoder.class.getSimpleName();
    /**
     * Set just before an asynchronous job is submitted and cleared in that job's completion
     * wrapper; doCrop also sets it around its blocking run. executeAsync refuses new work while it
     * is true, and cancel forwards to FFmpeg only when it is true. It is volatile so the pool
     * thread's clear is seen by other threads.
     */
    private static volatile boolean isTranscoding = false;
    public static final String Version = "0.1.0";
    /**
     * Reset at the start of speedChange and set when one of its blocking steps fails; that method
     * reads it again before starting the final merge.
     */
    private static boolean hasError = false;

    /**
     * String overload, which splits the command on single spaces, so no argument, paths included,
     * may contain a space. If a job is already running, executeCallback gets -1 and a message at
     * once and nothing is submitted.
     */
    private static void executeAsync(final StatisticsCallback statisticsCallback,
                                     final ExecuteCallback executeCallback,
                                     String cmd) {
        if (isTranscoding) {
            executeCallback.apply(-1, "transcoding is running");
            return;
        }
        // The wrapper clears the busy flag before forwarding the result, so the caller's callback
        // may start the next job straight away. convertToVideo with a Context relies on this.
        AsyncExecuteTask asyncExecuteTask = new AsyncExecuteTask(new ExecuteCallback() {
            @Override
            public void apply(int retCode, String result) {
                isTranscoding = false;
                executeCallback.apply(retCode, result);
            }
        });

        Log.d(TAG, String.format("FFmpeg process started with arguments\n'%s'", cmd));
        // Statistics are reset and the new callback installed before the flag is set and the task
        // submitted, so one job's progress does not mix with the previous job's.
        Config.resetStatistics();
        Config.enableStatisticsCallback(statisticsCallback);
        isTranscoding = true;
        // The split tokens become the AsyncTask's arguments on the shared thread pool.
        asyncExecuteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cmd.split(" "));
    }

    /**
     * Array overload used by most methods. Arguments arrive already split, so a path may contain
     * spaces. It otherwise behaves like the string overload and logs each argument on its own
     * line.
     */
    private static void executeAsync(final StatisticsCallback statisticsCallback,
                                     final ExecuteCallback executeCallback,
                                     String[] cmd) {
        if (isTranscoding) {
            executeCallback.apply(-1, "transcoding is running");
            return;
        }
        AsyncExecuteTask asyncExecuteTask = new AsyncExecuteTask(new ExecuteCallback() {
            @Override
            public void apply(int retCode, String result) {
                isTranscoding = false;
                executeCallback.apply(retCode, result);
            }
        });
        Log.d(TAG, "FFmpeg process started with arguments\n");
        for (String arg : cmd) {
            Log.d(TAG, arg);
        }
        Config.resetStatistics();
        Config.enableStatisticsCallback(statisticsCallback);
        isTranscoding = true;
        asyncExecuteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cmd);
    }

    /**
     * return ms
     */
    public static long getFileDuration(String filePath, long timeoutMs) {
        // Waits up to timeoutMs for FFmpeg to read the file. A null result yields 0, which the
        // segmented reverseVideo then rejects as too short.
        MediaInformation information = FFmpeg.getMediaInformation(filePath, timeoutMs);
        if (information != null) {
            return information.getDuration();
        }
        return 0;
    }

    public static void reverseVideo(String inputFile, String outputFile, StatisticsCallback statisticsCallback,
                                    ExecuteCallback executeCallback) {
        // The template holds placeholder words rather than paths. After splitting on spaces, slot
        // 1 (after -i) and the last slot are overwritten with the real paths, which keeps a path
        // with spaces as one argument. The reverse filter buffers every frame of its input, and -g
        // 5 puts a keyframe every 5 frames.
        String command = String.format(Locale.ENGLISH, "-i %s -vf reverse -g 5 -c:v libx264 -crf 21 -preset ultrafast -y %s", "inputFile", "outputFile");
        String[] cmds = command.split(" ");
        cmds[cmds.length - 1] = outputFile;
        cmds[1] = inputFile;
        executeAsync(statisticsCallback, executeCallback, cmds);
    }

    /**
     * @param inputFile src file path
     * @param outputFile end file path
     * @param tempDir temp dir
     * @param splitTime split time, 秒
     */
    public static void reverseVideo(String inputFile, String outputFile, String tempDir, int splitTime,
                                    StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        // Every step runs through blocking FFmpeg.execute on the caller's thread without touching
        // the busy flag, and both callbacks are invoked from this thread.
        final long videoDuration = getFileDuration(inputFile, 1000);
        final Statistics statistics = new Statistics();
        // The segment count is the duration divided by the segment length, minus one, so the last
        // segment takes the remainder. Example: 65000 with splitTime 10 gives 6 - 1 = 5 segments.
        // Segments 0 to 3 cover 0-10 s up to 30-40 s, and segment 4 starts at 40 s and runs to the
        // end. A 15000 clip with splitTime 10 gives 0 and is rejected.
        int length = (int) (videoDuration/(splitTime*1000) - 1);
        if (length < 1) {
            executeCallback.apply(-1, "video file duration can not less than split time");
            return;
        }
        for (int i = 0; i < length; i++) {
            String cmd;
            // Only the last segment omits -t, so it reaches the end of the input. Each segment is
            // reversed on its own and written without audio as tempDir/i.mp4.
            if (i == length - 1) {
                cmd = String.format(Locale.ENGLISH, "-ss %d -i %s -vf reverse -c:v libx264 -crf 21 -preset ultrafast -an -y %s", i * splitTime, inputFile, tempDir + "/" + i + ".mp4");
            } else {
                cmd = String.format(Locale.ENGLISH, "-ss %d -t %d -i %s -vf reverse -c:v libx264 -crf 21 -preset ultrafast -an -y %s",
                        i * splitTime, splitTime, inputFile, tempDir + "/" + i + ".mp4");
            }
            // A failing segment ends the job with its exit code and the last command output.
            int ret = FFmpeg.execute(cmd);
            if (ret != 0) {
                Log.e(TAG, "reverse video: " + i + "failed");
                executeCallback.apply(ret, FFmpeg.getLastCommandOutput());
                return;
            }
            // After each segment succeeds, progress is reported as that segment's start offset, i
            // * splitTime.
            statistics.setTime(i*splitTime);
            statisticsCallback.apply(statistics);
        }
        // Listing the segments from last to first makes the joined file play the whole clip
        // backwards, with the reversed tail first. For 5 segments the list reads 4.mp4, 3.mp4,
        // down to 0.mp4, one "file '...'" line each.
        String content = "";
        for (int i = length - 1; i >= 0; i--) {
            content += "file '" + tempDir + "/" + i + ".mp4'\n";
        }
        File listFile = new File(tempDir, "list.txt");
        // list.txt feeds ffmpeg's concat demuxer. Any write failure ends the job with -1 before
        // concatenation.
        try (FileOutputStream fileWriter = new FileOutputStream(listFile)) {
            fileWriter.write(content.getBytes());
        } catch (Exception e) {
            Log.e(TAG, "write list file error");
            executeCallback.apply(-1, "write list file error");
            return;
        }
        // -safe 0 lets the list name absolute paths, and -c copy joins the segments without
        // re-encoding; all segments share the same encoder settings.
        int ret = FFmpeg.execute(String.format(Locale.ENGLISH, "-f concat -safe 0 -i %s -c copy -y %s", tempDir + "/list.txt", tempDir + "/rev.mp4"));
        if (ret != 0) {
            Log.e(TAG, "reverse video concat failed");
            executeCallback.apply(ret, FFmpeg.getLastCommandOutput());
            return;
        }
        // Video is copied from the reversed file (input 0) and audio from the original input
        // (input 1), so the audio track is carried over unchanged.
        ret = FFmpeg.execute(String.format(Locale.ENGLISH, "-i %s -i %s -c copy -map 0:v -map 1:a -y %s",
                tempDir + "/rev.mp4", inputFile, outputFile));
        if (ret != 0) {
            Log.e(TAG, "reverse video merge audio failed");
            executeCallback.apply(ret, FFmpeg.getLastCommandOutput());
            return;
        }
        // The final report uses the full duration from getFileDuration, cast to int, and is
        // followed by the last step's result.
        statistics.setTime((int) videoDuration);
        statisticsCallback.apply(statistics);
        executeCallback.apply(ret, FFmpeg.getLastCommandOutput());
    }

    public static void takeShots(String inputFile, String shotSavedDir, int fps, int width, int height,
                                 final StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        // %04d.bmp is appended after String.format so the formatter does not consume it. ffmpeg
        // then numbers the frames 0001.bmp, 0002.bmp and onward. -r sets how many frames per
        // second of video are saved and -s their size.
        String command = String.format(Locale.ENGLISH, "-i %s -r %d -s %dx%d -y %s", "inputFile", fps, width, height, "output") + "/%04d.bmp";
        String[] cmds = command.split(" ");
        cmds[cmds.length - 1] = shotSavedDir + "/%04d.bmp";
        cmds[1] = inputFile;
        executeAsync(statisticsCallback, executeCallback, cmds);
    }

    public static void takeShots(String inputFile, int offset, int duration, String shotSavedDir, int fps, int width, int height,
                                 final StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        // The tokens are -ss, offset, -t, duration, -i, input, so the input path lands in slot 5.
        // The offset and duration are whole seconds.
        String command = String.format(Locale.ENGLISH, "-ss %d -t %d -i %s -r %d -s %dx%d -y %s", offset, duration, "inputFile", fps, width, height, "output") + "/%04d.bmp";
        String[] cmds = command.split(" ");
        cmds[cmds.length - 1] = shotSavedDir + "/%04d.bmp";
        cmds[5] = inputFile;
        executeAsync(statisticsCallback, executeCallback, cmds);
    }

    /**
     * 截取视频默认封面
     * @param duration 视频时长,毫秒为单位
     * @return null means failed
     */
    public static String takeDefaultCover(String inputFile, String saveDir, int width, int height, long duration) {
        // From the one-second window starting at the whole second, ffmpeg writes up to ten
        // numbered frames at 10 frames per second (01.jpg to 10.jpg). The run is blocking.
        String outputFile = saveDir + "/%02d.jpg";
        long seconds = duration / 1000;
        long ms = duration % 1000;
        // For example, duration 12345 ms gives seconds 12, ms 345 and tenths 3. Frames are numbered
        // from 01, so frame 04.jpg lies nearest 12.3 s.
        long tenths = ms / 100;
        String tempFile = String.format(Locale.ENGLISH, "%s/%02d.jpg", saveDir, tenths + 1);
        String cmd = String.format(Locale.ENGLISH, "-ss %d -i %s -t 1 -r 10 -s %dx%d -y %s", seconds, inputFile, width, height, outputFile);
        // Only the exit code decides success; the chosen frame's file is returned without a check.
        int ret = FFmpeg.execute(cmd);
        if (ret != 0) {
            return null;
        } else {
            return tempFile;
        }
    }

    public static void takeOneShot(String inputFile, String shotSaveDir, int timestamp, int fps, int width, int height,
                                   final StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        // Grabs one second from timestamp at fps frames per second, numbered 01.bmp upward in
        // shotSaveDir. The input path goes into slot 5.
        String command = String.format(Locale.ENGLISH, "-ss %d -t 1 -i %s -r %d -s %dx%d -y %s",
                timestamp, "inputFile", fps, width, height, "outputDir") + "/%02d.bmp";
        String[] cmds = command.split(" ");
        cmds[cmds.length - 1] = shotSaveDir + "/%02d.bmp";
        cmds[5] = inputFile;
        executeAsync(statisticsCallback, executeCallback, cmds);
    }

    public static void addWatermark(String inputFile, String waterMark, int x, int y, String outFile,
                                    StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        // overlay places the second input (slot 3, the image) at x:y over the first (slot 1), and
        // the video is re-encoded with libx264.
        String command = String.format(Locale.ENGLISH, "-i %s -i %s -filter_complex overlay=%d:%d -c:v libx264 -preset ultrafast -crf 21 -y %s", "inputFile", "waterMarkImg", x, y, "outputFile");
        String[] cmds = command.split(" ");
        cmds[cmds.length - 1] = outFile;
        cmds[1] = inputFile;
        cmds[3] = waterMark;
        executeAsync(statisticsCallback, executeCallback, cmds);
    }

    /**
     * The logo sits at (x1, y1) until switchTime and at (x2, y2) afterwards; the text is drawn just below it.
     */
    public static void addLannetroLogo(String inputFile, String logo, int switchTime, int logoWidth, int logoHeight,
                                    int fontSize, int x1, int y1, int x2, int y2, String text, String outFile,
                                    StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        // This first format only fixes the slot layout: -i, input, -ignore_loop, 0, -i, logo,
        // -filter_complex, then the filter in slot 7. That slot is replaced below by a fully built
        // graph with the real text, so the text goes in only after splitting and may contain
        // spaces.
        String command = String.format(Locale.ENGLISH, "-i %s -ignore_loop 0 -i %s -filter_complex [1:v]scale=%d:%d[s][0:v][s]overlay='if(gte(t,%d),%d,%d)':'if(gte(t,%d),%d,%d)':shortest=1[o];[o]drawtext=x='if(gte(t,%d),%d,%d)':y='if(gte(t,%d),%d,%d)':fontsize=%d:fontcolor=white:fontfile=/system/fonts/DroidSans.ttf:text=\\'%s\\' -c:v libx264 -crf 21 -preset ultrafast -y %s",
                "inputFile", "waterMarkImg",
                logoWidth, logoHeight,
                switchTime, x2, x1, switchTime, y2, y1,
                switchTime, x2+6, x1+6, switchTime, y2+logoHeight+6, y1+logoHeight+6,
                fontSize, "text",
                "outputFile");
        String[] cmds = command.split(" ");
        cmds[cmds.length - 1] = outFile;
        cmds[1] = inputFile;
        cmds[5] = logo;
        // Each coordinate is an ffmpeg expression that switches to the second position once t
        // reaches switchTime. The text sits 6 pixels right of the logo's left edge and 6 below its
        // bottom. With x1 = 10, y1 = 20 and logoHeight = 50, the text starts at (16, 76) before
        // the switch. shortest=1 ends the overlay with the shorter input, because -ignore_loop 0
        // lets an animated logo loop without end.
        cmds[7] = String.format(Locale.ENGLISH, "[1:v]scale=%d:%d[s];[0:v][s]overlay='if(gte(t,%d),%d,%d)':'if(gte(t,%d),%d,%d)':shortest=1[o];[o]drawtext=x='if(gte(t,%d),%d,%d)':y='if(gte(t,%d),%d,%d)':fontsize=%d:fontcolor=white:fontfile=/system/fonts/DroidSans.ttf:text=\\'%s\\'",
                logoWidth, logoHeight,
                switchTime, x2, x1, switchTime, y2, y1,
                switchTime, x2+6, x1+6, switchTime, y2+logoHeight+6, y1+logoHeight+6,
                fontSize, text);
        executeAsync(statisticsCallback, executeCallback, cmds);
    }

    /**
     * Blocking variant used by speedChange. It copies only the video stream and rewrites it as a
     * raw H.264 Annex B stream through the h264_mp4toannexb bitstream filter.
     */
    private static int extraAnnexb(String inputFile, String outputFile) {
        String command = String.format(Locale.ENGLISH, "-i %s -map 0:v -vcodec copy -bsf:v h264_mp4toannexb -y %s",
                inputFile, outputFile);
        return FFmpeg.execute(command);
    }

    /**
     * Asynchronous variant of the same command, with the source in slot 1 and the output in the
     * last slot.
     */
    public static void extraAnnexb(String srcFile, String outFile,
                                   StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        String command = String.format(Locale.ENGLISH, "-i %s -map 0:v -vcodec copy -bsf:v h264_mp4toannexb -y %s",
                "srcFile", "outputFile");
        String[] cmd = command.split(" ");
        cmd[1] = srcFile;
        cmd[cmd.length - 1] = outFile;
        executeAsync(statisticsCallback, executeCallback, cmd);
    }

    /**
     * The tempo change is built as a chain of atempo stages, each between 0.5 and 2. Example:
     * speed 5 becomes atempo=2.0,atempo=2.0,atempo=1.250000, since 2 × 2 × 1.25 = 5. Speed 0.2
     * becomes atempo=0.5,atempo=0.5,atempo=0.800000. Speeds from 0.5 to 2 give a single stage.
     */
    private static int setAudioSpeed(String srcFile, double speed, String outFile) {
        String speedStr = "";
        double innerSpeed = speed;
        if (innerSpeed > 2) {
            while (innerSpeed > 2) {
                speedStr += "atempo=2.0,";
                innerSpeed = innerSpeed / 2;
            }
        } else if (innerSpeed < 0.5) {
            while (innerSpeed < 0.5) {
                speedStr += "atempo=0.5,";
                innerSpeed = innerSpeed / 0.5;
            }
        }
        speedStr += String.format(Locale.ENGLISH, "atempo=%f", innerSpeed);
        String command = String.format("-i %s -filter:a %s -y %s", srcFile, speedStr, outFile);
        return FFmpeg.execute(command);
    }

    /**
     * Same chain as the blocking version, with the source in slot 1 and the output last.
     */
    public static void setAudioSpeed(String srcFile, double speed, String outFile,
                                     StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        String speedStr = "";
        double innerSpeed = speed;
        if (innerSpeed > 2) {
            while (innerSpeed > 2) {
                speedStr += "atempo=2.0,";
                innerSpeed = innerSpeed / 2;
            }
        } else if (innerSpeed < 0.5) {
            while (innerSpeed < 0.5) {
                speedStr += "atempo=0.5,";
                innerSpeed = innerSpeed / 0.5;
            }
        }
        speedStr += String.format(Locale.ENGLISH, "atempo=%f", innerSpeed);
        String command = String.format("-i %s -filter:a %s -y %s", "srcFile", speedStr, "outputFile");
        String[] cmd = command.split(" ");
        cmd[1] = srcFile;
        cmd[cmd.length - 1] = outFile;
        executeAsync(statisticsCallback, executeCallback, cmd);
    }

    /**
     * -r placed before -i sets the rate at which the raw stream is read, and +genpts generates
     * timestamps from it. The copied frames get new timing without re-encoding.
     */
    private static int genMP4Pts(String srcFile, int fps, String outFile) {
        String command = String.format(Locale.ENGLISH, "-fflags +genpts -r %d -i %s -vcodec copy -y %s",
                fps, srcFile, outFile);
        return FFmpeg.execute(command);
    }

    public static void genMP4Pts(String srcFile, int fps, String outFile,
                                 StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        String command = String.format(Locale.ENGLISH, "-fflags +genpts -r %d -i %s -vcodec copy -y %s",
                fps, "srcFile", "outputFile");
        String[] cmd = command.split(" ");
        // The tokens are -fflags, +genpts, -r, fps, -i, input, so the input path is slot 5.
        cmd[5] = srcFile;
        cmd[cmd.length - 1] = outFile;
        executeAsync(statisticsCallback, executeCallback, cmd);
    }

    /**
     * Video comes from the first file and audio from the second, both copied. This uses the string
     * overload, so neither path may contain a space.
     */
    public static void mergeMP4File(String videoFile, String audioFile, String outFile,
                                    StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        String command = String.format(Locale.ENGLISH, "-i %s -i %s -map 0:v -map 1:a -codec copy -y %s",
                videoFile, audioFile, outFile);
        executeAsync(statisticsCallback, executeCallback, command);
    }

    /**
     * Extraction, the audio tempo change and re-timing run as blocking calls on the caller's
     * thread; only the final merge goes through executeAsync. A failing step deletes its own
     * output and throws RuntimeException instead of calling executeCallback.
     */
    public static void speedChange(String srcFile, double speed, String cacheDir, String outFile,
                                   StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        hasError = false;
        // This default is kept when the file cannot be opened or its video track has no frame
        // rate; an IOException is only printed.
        int fps = 24;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(srcFile);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat mediaFormat = extractor.getTrackFormat(i);
                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    if (mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        // If there are several video tracks, the rate of the last one wins.
                        fps = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }
        Random random = new Random();
        // Cache names carry random numbers from 0 to 9999 and live in cacheDir.
        String annexb = String.format(Locale.ENGLISH, "%s/sc-annex-cache-%d.h264", cacheDir, random.nextInt(10000));
        String audioSpeed = String.format(Locale.ENGLISH, "%s/sc-audio-cache-%d.aac", cacheDir, random.nextInt(10000));
        String ptsCache = String.format(Locale.ENGLISH, "%s/sc-pts-cache-%d.mp4", cacheDir, random.nextInt(10000));
        int ret = extraAnnexb(srcFile, annexb);
        if (ret != 0) {
            hasError = true;
            File file = new File(annexb);
            if (file.isFile() && file.exists()) {
                file.delete();
            }
            throw new RuntimeException("extra Annexb ");
        }
        ret = setAudioSpeed(srcFile, speed, audioSpeed);
        if (ret != 0) {
            hasError = true;
            File file = new File(audioSpeed);
            if (file.isFile() && file.exists()) {
                file.delete();
            }
            throw new RuntimeException("set audio speed ");
        }
        // The raw stream is re-read at the scaled rate, so it plays faster or slower. Example: 30
        // fps at speed 1.5 gives 45, so 300 frames last about 6.7 s instead of 10. The cast
        // truncates: 24 × 1.3 = 31.2 gives 31.
        int fpsSpeed = (int) (fps * speed);
        ret = genMP4Pts(annexb, fpsSpeed, ptsCache);
        if (ret != 0) {
            hasError = true;
            File file = new File(ptsCache);
            if (file.isFile() && file.exists()) {
                file.delete();
            }
            throw new RuntimeException("gen pts ");
        }
        if (!hasError) {
            mergeMP4File(ptsCache, audioSpeed, outFile, statisticsCallback, executeCallback);
        }
    }

    /**
     * silenceDuration is in milliseconds and is written as seconds with three decimals for -ss on
     * the music input: 2500 gives 2.500 and 75 gives 0.075. The tokens are -i, video, -ss, time,
     * -i, music, so the music path is slot 5.
     */
    public static void addBGMusic(String videoFile, String audioFile, float videoVolume, long silenceDuration,
                                  float audioVolume, boolean isLoop, String outFile,
                                  StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        if (isLoop) {
            // Loop mode repeats the music without end (aloop loop=-1) and scales it and the
            // video's own audio by their volumes. It mixes them with amix and pads with silence,
            // and -shortest ends the output with the copied video.
            String command = String.format(Locale.ENGLISH, "-i %s -ss %d.%03d -i %s -shortest -filter_complex [1:a]aloop=loop=-1:size=2e+09,volume=%f[out];[0:a]volume=%f[va];[out][va]amix[am];[am]apad -vcodec copy -y %s", "videoFile", silenceDuration/1000, silenceDuration%1000, "musicFile", audioVolume, videoVolume, "outputFile");
            String[] cmds = command.split(" ");
            cmds[1] = videoFile;
            cmds[5] = audioFile;
            cmds[cmds.length - 1] = outFile;
            executeAsync(statisticsCallback, executeCallback, cmds);
        } else {
            // Without looping, the music is converted to 44.1 kHz stereo float, scaled by
            // audioVolume and padded with silence. Only the video stream and this music are
            // mapped, so the video's original audio and videoVolume play no part here.
            String command = String.format(Locale.ENGLISH, "-i %s -ss %d.%03d -i %s -c:v copy -filter_complex [1]aformat=fltp:44100:stereo,volume=%f[a1];[a1]apad[aout] -shortest -map 0:v -map [aout] -ac 2 -y %s",
                    "videoFile", silenceDuration/1000, silenceDuration%1000, "musicFile",
                    audioVolume,
                    "outputFile");
            String[] cmds = command.split(" ");
            cmds[1] = videoFile;
            cmds[5] = audioFile;
            cmds[cmds.length - 1] = outFile;
            executeAsync(statisticsCallback, executeCallback, cmds);
        }
    }

    public static void splitVideo(String videoFile, int offset, int duration, String outFile,
                                  StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        // Offset and duration are whole seconds and the input is slot 5. The clip is re-encoded,
        // so the cut need not fall on a keyframe.
        String command = String.format(Locale.ENGLISH, "-ss %d -t %d -i %s -c:v libx264 -preset ultrafast -crf 21 -y %s",
                offset, duration, "videoFile", "outputFile");
        String[] cmds = command.split(" ");
        cmds[5] = videoFile;
        cmds[cmds.length - 1] = outFile;
        executeAsync(statisticsCallback, executeCallback, cmds);
    }

    public static void concatFile(String listFile, String outFile,
                                  StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        // -safe 0 allows absolute paths in the list file. Streams are copied, so the listed files
        // need matching codecs and parameters. This uses the string overload.
        String command = String.format(Locale.ENGLISH, "-f concat -safe 0 -i %s -c copy -y %s",
                listFile, outFile);
        executeAsync(statisticsCallback, executeCallback, command);
    }

    public static void cropAudio(String srcFile, int offset, int duration, String outFile,
                                 StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        // Building the command one argument at a time keeps paths with spaces intact. Milliseconds
        // become fractional seconds, so 1500 gives 1.500000.
        List<String> cmds = new ArrayList<>();
        cmds.add("-ss");
        cmds.add(String.format(Locale.ENGLISH, "%f", offset/1000F));
        cmds.add("-t");
        cmds.add(String.format(Locale.ENGLISH, "%f", duration/1000F));
        cmds.add("-i");
        cmds.add(srcFile);
        cmds.add("-y");
        cmds.add(outFile);
        executeAsync(statisticsCallback, executeCallback, cmds.toArray(new String[0]));
    }

    public static void cropVideo(String srcFile, int width, int height, int mode, String outFile,
                                 StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        String command;
        switch (mode) {
            case 0:
                // Mode 0 scales to the given width at 16:9 height, then pads to the given height with the
                // picture centred vertically. Any other mode resizes to width x height.
                command = String.format(Locale.ENGLISH, "-i %s -filter_complex scale=%d:ow*9/16[s];[s]pad=iw:%d:0:(oh-ih)/2 -c:v libx264 -preset ultrafast -crf 21 -y %s",
                        "videoFile", width, height, "outputFile");
                break;
            case 1:
            default:
                command = String.format(Locale.ENGLISH, "-i %s -s %d*%d -y %s", "videoFile", width, height, "outputFile");
                break;
        }
        String[] cmds = command.split(" ");
        // Both templates start with -i and the input, so the input path is slot 1.
        cmds[1] = srcFile;
        cmds[cmds.length - 1] = outFile;
        executeAsync(statisticsCallback, executeCallback, cmds);
    }

    @SuppressLint("DefaultLocale")
    public static void cropVideo(String srcFile, int width, int height, int mode, float speed,
                                 int offset, int duration, String outFile,
                                 StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        // libx264 with 4:2:0 chroma needs even dimensions. Odd sizes are logged, and the method
        // returns without calling either callback.
        if (width % 2 != 0 || height % 2 != 0) {
            Log.e(TAG, "width and height should be divisible by 2, width : " + width + " height: " + height);
            return;
        }
        String command = null;
        String speedStr = null;
        String strAudioSpeed = "";
        // For any speed other than 1, video timestamps are divided by the speed (setpts=PTS/speed)
        // and an atempo chain is built for the audio. Speed 5 gives
        // atempo=2.0,atempo=2.0,atempo=1.250000, and speed 4 gives
        // atempo=2.0,atempo=2.0,atempo=1.000000. Speed 0.2 gives
        // atempo=0.5,atempo=0.5,atempo=0.800000, and speed 1.5 gives atempo=1.500000.
        if (speed != 1) {
            speedStr = String.format(Locale.ENGLISH, "setpts=PTS/%f", speed);
            double innerSpeed = speed;
            String audioSpeed = "atempo=2.0";
            if (innerSpeed > 2) {
                innerSpeed = innerSpeed / 2;
                while (innerSpeed >= 2) {
                    audioSpeed += ",atempo=2.0";
                    innerSpeed = innerSpeed / 2;
                }
                audioSpeed += String.format(Locale.ENGLISH, ",atempo=%f", innerSpeed);
            } else if (innerSpeed < 0.5) {
                audioSpeed = "atempo=0.5";
                innerSpeed = innerSpeed / 0.5;
                while (innerSpeed <= 0.5) {
                    audioSpeed += ",atempo=0.5";
                    innerSpeed = innerSpeed / 0.5;
                }
                audioSpeed += String.format(Locale.ENGLISH, ",atempo=%f", (float) innerSpeed);
            } else {
                audioSpeed = String.format(Locale.ENGLISH, "atempo=%f", speed);
            }
            strAudioSpeed = audioSpeed;
        }
        // Mode 0 scales to fit inside width x height, keeping the aspect ratio, and pads the rest
        // evenly on both axes. Mode 1 resizes directly with -s. With a speed change, the video
        // chain ends in [sp], which is mapped, and the atempo chain is appended as its own graph
        // segment.
        switch (mode) {
            case 0:
                if (speedStr == null) {
                    command = String.format(Locale.ENGLISH,
                            "-ss %d -t %d -i %s -g 5 -filter_complex scale=%d:%d:force_original_aspect_ratio=decrease[s];[s]pad=%d:%d:(ow-iw)/2:(oh-ih)/2 -c:v libx264 -preset ultrafast -crf 21 -y %s",
                            offset, duration, "videoFile", width, height, width, height, "outputFile");
                } else {
                    command = String.format(Locale.ENGLISH,
                            "-ss %d -t %d -i %s -g 5 -filter_complex scale=%d:%d:force_original_aspect_ratio=decrease[s];[s]pad=%d:%d:(ow-iw)/2:(oh-ih)/2[p];[p]%s[sp];%s -map [sp] -c:v libx264 -preset ultrafast -crf 21 -y %s",
                            offset, duration, "videoFile", width, height, width, height, speedStr, strAudioSpeed, "outputFile");
                }
                break;
            case 1:
                if (speedStr == null) {
                    command = String.format(Locale.ENGLISH, "-ss %d -t %d -i %s -s %d*%d -g 5 -c:v libx264 -preset ultrafast -crf 21 -y %s", offset, duration, "videoFile", width, height, "outputFile");
                } else {
                    command = String.format(Locale.ENGLISH,
                            "-ss %d -t %d -i %s -s %d*%d -g 5 -filter_complex [0:v]%s[sp];%s -map [sp] -c:v libx264 -preset ultrafast -crf 21 -y %s",
                            offset, duration, "videoFile", width, height, speedStr, strAudioSpeed, "outputFile");
                }
                break;
        }
        // Every template begins -ss, offset, -t, duration, -i, input, so the input path is slot 5.
        String[] cmds = command.split(" ");
        cmds[5] = srcFile;
        cmds[cmds.length - 1] = outFile;
        executeAsync(statisticsCallback, executeCallback, cmds);
    }

    /**
     * Blocking variant for chained work that returns -1 for odd sizes and otherwise the FFmpeg
     * exit code. Offset and duration are milliseconds written as fractional seconds (1500 gives
     * 1.500000). Mode 0 scales straight to width x height. When speed is not 1, hasExtraAudio
     * decides whether the atempo chain joins the graph.
     */
    public static int doCrop(String srcFile, int width, int height, int mode, float speed,
                                 int offset, int duration, boolean hasExtraAudio, String outFile) {
        if (width % 2 != 0 || height % 2 != 0) {
            Log.e(TAG, "width and height should be divisible by 2, width : " + width + " height: " + height);
            return -1;
        }
        String command = null;
        String speedStr = null;
        String strAudioSpeed = "";
        // Builds the same atempo chain as cropVideo.
        if (speed != 1) {
            speedStr = String.format(Locale.ENGLISH, "setpts=PTS/%f", speed);
            double innerSpeed = speed;
            String audioSpeed = "atempo=2.0";
            if (innerSpeed > 2) {
                innerSpeed = innerSpeed / 2;
                while (innerSpeed >= 2) {
                    audioSpeed += ",atempo=2.0";
                    innerSpeed = innerSpeed / 2;
                }
                audioSpeed += String.format(Locale.ENGLISH, ",atempo=%f", innerSpeed);
            } else if (innerSpeed < 0.5) {
                audioSpeed = "atempo=0.5";
                innerSpeed = innerSpeed / 0.5;
                while (innerSpeed <= 0.5) {
                    audioSpeed += ",atempo=0.5";
                    innerSpeed = innerSpeed / 0.5;
                }
                audioSpeed += String.format(Locale.ENGLISH, ",atempo=%f", (float) innerSpeed);
            } else {
                audioSpeed = String.format(Locale.ENGLISH, "atempo=%f", speed);
            }
            strAudioSpeed = audioSpeed;
        }
        switch (mode) {
            case 0:
                if (speedStr == null) {
                    command = String.format(Locale.ENGLISH,
                            "-ss %f -t %f -i %s -g 5 -filter_complex scale=%d:%d[s];[s]pad=%d:%d:0:(oh-ih)/2 -c:v libx264 -preset ultrafast -crf 21 -y %s",
                            offset/1000F, duration/1000F, "videoFile", width, height, width, height, "outputFile");
                } else {
                    if (hasExtraAudio) {
                        command = String.format(Locale.ENGLISH,
                                "-ss %f -t %f -i %s -g 5 -filter_complex scale=%d:%d[s];[s]pad=%d:%d:0:(oh-ih)/2[p];[p]%s[sp];%s -map [sp] -c:v libx264 -preset ultrafast -crf 21 -y %s",
                                offset/1000F, duration/1000F, "videoFile", width, height, width, height, speedStr, strAudioSpeed, "outputFile");
                    } else {
                        command = String.format(Locale.ENGLISH,
                                "-ss %f -t %f -i %s -g 5 -filter_complex scale=%d:%d[s];[s]pad=%d:%d:0:(oh-ih)/2[p];[p]%s[sp] -map [sp] -c:v libx264 -preset ultrafast -crf 21 -y %s",
                                offset/1000F, duration/1000F, "videoFile", width, height, width, height, speedStr, "outputFile");
                    }
                }
                break;
            case 1:
                if (speedStr == null) {
                    command = String.format(Locale.ENGLISH, "-ss %f -t %f -i %s -s %d*%d -g 5 -c:v libx264 -preset ultrafast -crf 21 -y %s", offset/1000F, duration/1000F, "videoFile", width, height, "outputFile");
                } else {
                    if (hasExtraAudio) {
                        command = String.format(Locale.ENGLISH,
                                "-ss %f -t %f -i %s -s %d*%d -g 5 -filter_complex [0:v]%s[sp];%s -map [sp] -c:v libx264 -preset ultrafast -crf 21 -y %s",
                                offset/1000F, duration/1000F, "videoFile", width, height, speedStr, strAudioSpeed, "outputFile");
                    } else {
                        command = String.format(Locale.ENGLISH,
                                "-ss %f -t %f -i %s -s %d*%d -g 5 -filter_complex [0:v]%s[sp] -map [sp] -c:v libx264 -preset ultrafast -crf 21 -y %s",
                                offset/1000F, duration/1000F, "videoFile", width, height, speedStr, "outputFile");
                    }
                }
                break;
        }
        String[] cmds = command.split(" ");
        cmds[5] = srcFile;
        cmds[cmds.length - 1] = outFile;
        // The flag is held during the blocking run, so executeAsync refuses other jobs and cancel
        // can reach this one. The statistics callback is cleared before the run.
        isTranscoding = true;
        Config.resetStatistics();
        Config.enableStatisticsCallback(null);
        int ret = FFmpeg.execute(cmds);
        isTranscoding = false;
        return ret;
    }

    /**
     * Input 0 is videoFile and supplies the video. When audioFile is set it becomes input 1, read
     * from offset milliseconds in. Each clip in videoFiles then follows as its own input, in list
     * order.
     */
    public static void mergeAudioVideo(List<String> videoFiles, String videoFile, String audioFile, float extraAudioVolume,
                                       float videoAudioVolume, long offset, String workFolder, String outFile,
                                       StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        List<String> cmds = new ArrayList<>();
        cmds.add("-i");
        cmds.add(videoFile);
        if (!TextUtils.isEmpty(audioFile)) {
            cmds.add("-ss");
            cmds.add(String.format(Locale.ENGLISH, "%f", offset/1000F));
            cmds.add("-i");
            cmds.add(audioFile);
        }
        int length = 0;
        for (String s : videoFiles) {
            // A clip whose information cannot be read ends the job with -1 and a message before
            // anything is submitted.
            MediaInformation media = FFmpeg.getMediaInformation(s);
            if (media == null) {
                executeCallback.apply(-1, "can not read media information: " + s);
                return;
            }
            boolean hasAudio = false;
            for (StreamInformation info : media.getStreams()) {
                if ("audio".equals(info.getType())) {
                    hasAudio = true;
                    break;
                }
            }
            if (hasAudio) {
                cmds.add("-i");
                cmds.add(s);
            } else {
                // A clip with no audio stream is replaced by a copy with a silent track, so every
                // clip input has an audio stream for concat. The number in the name is the clip's
                // index, so the second clip gives silence-1.mp4. This step runs blocking before
                // submission.
                String silenceOutputFile = String.format(Locale.ENGLISH, "%s/silence-%d.mp4",
                        workFolder, length);
                addSilenceAudio(s, silenceOutputFile);
                cmds.add("-i");
                cmds.add(silenceOutputFile);
            }
            length++;
        }
        cmds.add("-filter_complex");
        StringBuilder aconcatStr = new StringBuilder();
        // Clip audio indexes start after the fixed inputs. With audioFile and 3 clips the graph
        // begins [2:a][3:a][4:a]concat=n=3; without audioFile it begins [1:a][2:a][3:a]. The
        // joined audio is scaled by videoAudioVolume, mixed with the extra audio at
        // extraAudioVolume when present, then padded.
        if (!TextUtils.isEmpty(audioFile)) {
            for (int i = 0; i < videoFiles.size(); i++) {
                aconcatStr.append(String.format(Locale.ENGLISH, "[%d:a]", i+2));
            }
            aconcatStr.append(String.format(Locale.ENGLISH, "concat=n=%d:v=0:a=1[acon];[acon]volume=%f[a1];[1:a]volume=%f[a2];[a1][a2]amix[a3];[a3]apad[aout]",
                    videoFiles.size(), videoAudioVolume, extraAudioVolume));
        } else {
            for (int i = 0; i < videoFiles.size(); i++) {
                aconcatStr.append(String.format(Locale.ENGLISH, "[%d:a]", i+1));
            }
            aconcatStr.append(String.format(Locale.ENGLISH, "concat=n=%d:v=0:a=1[acon];[acon]volume=%f[av];[av]apad[aout]",
                    videoFiles.size(), videoAudioVolume));
        }
        cmds.add(aconcatStr.toString());
        cmds.add("-c:v");
        cmds.add("copy");
        // apad makes the audio endless, so -shortest ends the output with the copied video of
        // input 0.
        cmds.add("-shortest");
        cmds.add("-map");
        cmds.add("0:v");
        cmds.add("-map");
        cmds.add("[aout]");
        cmds.add("-y");
        cmds.add(outFile);
        executeAsync(statisticsCallback, executeCallback, cmds.toArray(new String[0]));
    }

    /**
     * Input 0 is an endless silent stereo 44.1 kHz source and input 1 the video. The video is
     * copied and the silence encoded as AAC, and -shortest cuts it at the video's end. The run is
     * blocking, with the statistics callback cleared.
     */
    public static int addSilenceAudio(String videoFile, String outFile) {
        List<String> cmds = new ArrayList<>();
        cmds.add("-f");
        cmds.add("lavfi");
        cmds.add("-i");
        cmds.add("anullsrc=channel_layout=stereo:sample_rate=44100");
        cmds.add("-i");
        cmds.add(videoFile);
        cmds.add("-c:v");
        cmds.add("copy");
        cmds.add("-c:a");
        cmds.add("aac");
        cmds.add("-shortest");
        cmds.add("-y");
        cmds.add(outFile);
        Config.resetStatistics();
        Config.enableStatisticsCallback(null);
        return FFmpeg.execute(cmds.toArray(new String[0]));
    }

    public static void convertToVideo(String file, long imageDuration, String videoFile,
                                      StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        // The image is looped at 1 frame per second for imageDuration milliseconds, written as
        // seconds (3000 gives 3.000). It is fitted into 540x960 with centred padding, a silent
        // track is added, and -shortest ends the output with the image. The tokens are -f, lavfi,
        // -i, anullsrc, -loop, 1, -r, 1, -t, time, -i, input, so the image path is slot 11.
        String command = String.format(Locale.ENGLISH, "-f lavfi -i anullsrc=channel_layout=stereo:sample_rate=44100 -loop 1 -r 1 -t %d.%03d -i %s -filter_complex scale=540:960:force_original_aspect_ratio=decrease[s];[s]pad=540:960:(ow-iw)/2:(oh-ih)/2 -c:v libx264 -preset ultrafast -crf 21 -shortest -y %s",
                imageDuration/1000, imageDuration%1000, "input", "output");
        String[] cmds = command.split(" ");
        cmds[cmds.length - 1] = videoFile;
        cmds[11] = file;
        executeAsync(statisticsCallback, executeCallback, cmds);
    }

    public static void convertVideo(String file, long imageDuration, int frameRate, String outFile,
                                      StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        // Like the fixed-size version, but the image keeps its own size and plays at frameRate.
        // yuv420p is forced because libx264 otherwise keeps the source pixel format, which common
        // players may not decode.
        List<String> cmds = new ArrayList<>();
        cmds.add("-f");
        cmds.add("lavfi");
        cmds.add("-i");
        cmds.add("anullsrc");
        cmds.add("-loop");
        cmds.add("1");
        cmds.add("-r");
        // This value is used as the -r frame rate of the looped image.
        cmds.add(String.format(Locale.ENGLISH, "%d", frameRate));
        cmds.add("-t");
        cmds.add(String.format(Locale.ENGLISH, "%d.%03d", imageDuration/1000, imageDuration%1000));
        cmds.add("-i");
        cmds.add(file);
        cmds.add("-c:v");
        cmds.add("libx264");
        cmds.add("-preset");
        cmds.add("ultrafast");
        cmds.add("-crf");
        cmds.add("21");
        cmds.add("-pix_fmt");
        cmds.add("yuv420p");
        cmds.add("-c:a");
        cmds.add("aac");
        cmds.add("-shortest");
        cmds.add("-y");
        cmds.add(outFile);
        executeAsync(statisticsCallback, executeCallback, cmds.toArray(new String[0]));
    }

    /**
     * Deletes the file if it is present; the result of delete is ignored.
     */
    private static void removeCacheFile(String cacheFile) {
        File file = new File(cacheFile);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Scales the image into a cached bitmap first, then turns that bitmap into a video.
     */
    public static void convertToVideo(String file, long duration, int fps, String outputFile, Context context,
                                      StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        // The intermediate bitmap always goes to the same path in the app's files directory. The
        // first pass scales to at most 960 pixels high, keeping the aspect ratio through -1, then
        // crops each side down to an even number. A 1081 × 721 image becomes 1080 × 720.
        final String cacheFile = context.getFilesDir() + "/out.bmp";
        List<String> cmds = new ArrayList<>();
        cmds.add("-i");
        cmds.add(file);
        cmds.add("-filter_complex");
        // The expression holds a space, which is harmless here because it is one list element
        // rather than part of a split string.
        cmds.add("scale=-1:'min(960, ih)'[s];[s]crop=trunc(iw/2)*2:trunc(ih/2)*2");
        cmds.add("-y");
        cmds.add(cacheFile);
        // The first pass reports no statistics. Its callback runs after executeAsync's wrapper has
        // cleared the busy flag, so starting convertVideo from it is not refused.
        executeAsync(null, new ExecuteCallback() {
            @Override
            public void apply(int retCode, String result) {
                if (retCode == 0) {
                    convertVideo(cacheFile, duration, fps, outputFile, statisticsCallback, new ExecuteCallback() {
                        @Override
                        public void apply(int retCode, String result) {
                            // The bitmap is deleted once the second pass finishes, whatever its
                            // result.
                            removeCacheFile(cacheFile);
                            executeCallback.apply(retCode, result);
                        }
                    });
                } else {
                    executeCallback.apply(-1, "convert image failed");
                }
            }
        }, cmds.toArray(new String[0]));
    }

    public static void splitAudio(String srcFile, int offset, int duration, String outFile,
                                  StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        // Offset and duration are whole seconds, and the input path is slot 5.
        String command = String.format(Locale.ENGLISH, "-ss %d -t %d -i %s -y %s",
                offset, duration, "inputFile", "outputFile");
        String[] split = command.split(" ");
        split[5] = srcFile;
        split[split.length - 1] = outFile;
        executeAsync(statisticsCallback, executeCallback, split);
    }

    /**
     * Blocking, and returns the exit code. Video is copied from input 1 and audio taken from input
     * 0, encoded as AAC.
     */
    public static int createStickerMusic(LannetroTranscoder.StickerMusic stickerMusic,
                                         StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        List<String> cmds = new ArrayList<>();
        float stctOffset = stickerMusic.getStartOffset() / 1000F;
        float rptOffset = stickerMusic.getRepeatOffset() / 1000F;
        // Without looping, the music is read from the start offset (milliseconds written as
        // seconds) and mapped as the output audio.
        if (!stickerMusic.isNeedLoop()) {
            cmds.add("-ss");
            cmds.add(String.format(Locale.ENGLISH, "%f", stctOffset));
            cmds.add("-i");
            cmds.add(stickerMusic.getMusicPath());
            cmds.add("-i");
            cmds.add(stickerMusic.getVideoPath());
            if (stickerMusic.getSpeed() != 1f) {
                cmds.add("-filter_complex");
                cmds.add(String.format(Locale.ENGLISH, "%s", ""));
            }
            cmds.add("-map");
            cmds.add("0:a");
            cmds.add("-c:v");
            cmds.add("copy");
            cmds.add("-c:a");
            cmds.add("aac");
            cmds.add("-map");
            cmds.add("1:v");
        } else {
            // In loop mode the music first plays from the start offset to its end, then the part
            // from the repeat offset onward repeats without end, and -shortest stops at the
            // video's end. A start offset of 1000 and a repeat offset of 3000 give music from 1 s
            // to the end, then from 3 s to the end, over and over. asetpts resets each trimmed
            // part to start at zero so concat can join them.
            String filter = String.format(Locale.ENGLISH,
                    "[0]atrim=start=%f[a1];[a1]asetpts=PTS-STARTPTS[a1pts]" +
                            ";[0]atrim=start=%f[a2];[a2]asetpts=PTS-STARTPTS[a2pts];[a2pts]aloop=loop=-1:size=2e+09[a2l];[a1pts][a2l]concat=n=2:v=0:a=1[a]",
                    stctOffset, rptOffset);
            cmds.add("-i");
            cmds.add(stickerMusic.getMusicPath());
            cmds.add("-i");
            cmds.add(stickerMusic.getVideoPath());
            cmds.add("-filter_complex");
            cmds.add(String.format(Locale.ENGLISH, "%s", filter));
            cmds.add("-shortest");
            cmds.add("-map");
            cmds.add("[a]");
            cmds.add("-map");
            cmds.add("1:v");
            cmds.add("-c:v");
            cmds.add("copy");
            cmds.add("-c:a");
            cmds.add("aac");
        }
        cmds.add("-y");
        cmds.add(stickerMusic.getOutputFile());
        return FFmpeg.execute(cmds.toArray(new String[0]));
    }

    /**
     * Blocking remux that copies the streams. +faststart moves the MP4 index (the moov atom) to
     * the front of the file, so playback can begin before the whole file is read.
     */
    public static int fastStart(String inputFile, String outputFile) {
        List<String> cmds = new ArrayList<>();
        cmds.add("-i");
        cmds.add(String.format(Locale.ENGLISH, "%s", inputFile));
        cmds.add("-movflags");
        cmds.add("+faststart");
        cmds.add("-codec");
        cmds.add("copy");
        cmds.add("-y");
        cmds.add(String.format(Locale.ENGLISH, "%s", outputFile));
        return FFmpeg.execute(cmds.toArray(new String[0]));
    }

    /**
     * Forwards to FFmpeg.cancel only while the busy flag is set. Blocking runs that leave the flag
     * clear, such as the steps of reverseVideo and speedChange, are not stopped from here.
     */
    public static void cancel() {
        if (isTranscoding) {
            FFmpeg.cancel();
        }
    }
}
