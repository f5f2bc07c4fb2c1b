/*
 * Wraps FFmpeg command runs and an MCTranscoder pipeline behind one lazily created instance, used
 * to reverse, watermark, add music to and export videos. Simple operations build an argument list
 * with FFmpegOptions.Builder, then either run it on the calling thread with FFmpeg.execute or pass
 * it to executeAsync, where a ListenerWrapper clears isTranscoding once the caller's callback
 * returns. Export decodes a JSON config with Gson. cropPrepare then trims and re-speeds clips into
 * cache files while a Timer reports estimated progress, and doTranscode composes the clips. The
 * completion listener either mixes background music, merges clip audio, or moves the result into
 * place. cancel and cancelExport act through the shared isTranscoding flag and mTranscodeFuture.
 */
package com.galviza;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.galviza.effect.bg.AnimatedBackground;
import com.galviza.filter.VideoFilter;
import com.galviza.mctranscoder.MCTranscoder;
import com.galviza.mctranscoder.TranscoderListener;
import com.galviza.mctranscoder.TranscoderOptions;
import com.galviza.mctranscoder.engine.TrackStatus;
import com.galviza.mctranscoder.engine.TrackType;
import com.galviza.mctranscoder.source.LannetroFilterDataSource;
import com.galviza.mctranscoder.strategy.DefaultAudioStrategy;
import com.galviza.mctranscoder.strategy.DefaultVideoStrategies;
import com.galviza.mctranscoder.strategy.DefaultVideoStrategy;
import com.galviza.mctranscoder.validator.DefaultValidator;
import com.galviza.mobileffmpeg.Config;
import com.galviza.mobileffmpeg.FFmpeg;
import com.galviza.mobileffmpeg.FFmpegOptions;
import com.galviza.mobileffmpeg.MediaInformation;
import com.galviza.mobileffmpeg.Statistics;
import com.galviza.mobileffmpeg.StatisticsCallback;
import com.galviza.mobileffmpeg.Transcoder;
import com.galviza.mobileffmpeg.util.AsyncExecuteTask;
import com.galviza.mobileffmpeg.util.ExecuteCallback;
import com.galviza.utils.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;

public class LannetroTranscoder {
    private static final String TAG = LannetroTranscoder.class.getName();
    /**
     * Written by executeAsync, by the wrapped completion callback and around each blocking run in
     * reverseVideo. It is volatile because cancel() reads it from whatever thread the caller uses.
     */
    private volatile boolean isTranscoding;
    /**
     * Set from the validator to whether the video track is not being transcoded in the latest
     * doTranscode run.
     */
    private boolean mIsAudioOnly;
    /**
     * True only while the crop loop in cropPrepare runs, and cleared afterwards even when nothing
     * needed cropping.
     */
    private volatile boolean isCropping;
    /**
     * Future returned by the most recent MCTranscoder transcode, kept so cancelExport can
     * interrupt it.
     */
    private Future<Void> mTranscodeFuture;

    /**
     * Pairs the caller's two callbacks. The statistics callback passes through unchanged, while
     * the execute callback is wrapped so that isTranscoding drops only after the caller has been
     * notified.
     */
    private class ListenerWrapper {
        private StatisticsCallback statisticsCallback;
        private ExecuteCallback executeCallback;


        /**
         * Runs after the caller's callback. Inside that callback isTranscoding is therefore still
         * true, so a cancel() issued there still reaches FFmpeg.cancel.
         */
        private void afterReturn(int returnCode, String message) {
            isTranscoding = false;
        }

        /**
         * The order is fixed: hook, caller, then flag reset. Reordering would let the flag drop
         * before the caller sees the result.
         */
        void wrapReturnApply(int returnCode, String message) {
            beforeReturn(returnCode, message);
            executeCallback.apply(returnCode, message);
            afterReturn(returnCode, message);
        }

        ListenerWrapper(StatisticsCallback statisticsCallback
                , ExecuteCallback executeCallback) {
            this.statisticsCallback = statisticsCallback;
            this.executeCallback = executeCallback;
        }

        public ExecuteCallback getWrapExecuteCallback() {
            // Each call returns a new anonymous callback that routes the result through
            // wrapReturnApply.
            return new ExecuteCallback() {
                @Override
                public void apply(int returnCode, String message) {
                    wrapReturnApply(returnCode, message);
                }
            };
        }

        public StatisticsCallback getWrapStaticsCallback() {
            return statisticsCallback;
        }

        /**
         * Has an empty body, so afterReturn is the only step the wrapper adds around the caller's
         * callback.
         */
        private void beforeReturn(int returnCode, String message) {
        }

    }

    private LannetroTranscoder() {
    }

    /**
     * The field must be volatile for the double-checked locking below, so that a thread never sees
     * a partly built instance.
     */
    private static volatile LannetroTranscoder sTranscoder;

    /**
     * Checks once without the lock for speed, then again under the class lock, so concurrent first
     * calls create only one instance.
     */
    public static LannetroTranscoder getInstance() {
        if (sTranscoder == null) {
            synchronized (LannetroTranscoder.class) {
                if (sTranscoder == null) {
                    sTranscoder = new LannetroTranscoder();
                }
            }
        }
        return sTranscoder;
    }

    /**
     * Statistics are reset before the new callback is enabled, so counters from an earlier run are
     * not reported. The flag is set before submission so that cancel() works right away.
     * THREAD_POOL_EXECUTOR lets the task run beside other AsyncTasks instead of queueing on the
     * serial default executor.
     */
    private void executeAsync(StatisticsCallback statisticsCallback,
                              ExecuteCallback executeCallback,
                              String[] args) {
        AsyncExecuteTask task = new AsyncExecuteTask(executeCallback);
        Config.resetStatistics();
        Config.enableStatisticsCallback(statisticsCallback);
        isTranscoding = true;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
    }

    /**
     * Returns 0 when FFmpeg cannot read media information within the timeout. Otherwise it returns
     * the duration in the units MediaInformation reports.
     */
    public long getFileDuration(String source, long timeoutMicrosecond) {
        MediaInformation info = FFmpeg.getMediaInformation(source, timeoutMicrosecond);
        if (info != null) {
            return info.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * Writes an FFmpeg concat list naming the numbered segments in descending order. For example,
     * fileCount 3 gives lines for 2.mp4, 1.mp4 and 0.mp4, so the segment holding the end of the
     * source plays first. An existing list.txt is overwritten, and null is returned if writing
     * fails.
     */
    private String createListFile(String inputDirectory, int fileCount) {
        String content = "";
        for (int i = fileCount - 1; i >= 0; i--) {
            content += "file '" + inputDirectory + "/" + i + ".mp4'\n";
        }
        File file = new File(inputDirectory, "list.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        } catch (Exception e) {
            Log.e(TAG, "create list file error");
            return null;
        }
        return inputDirectory + "/list.txt";
    }


    /**
     * Blocks the calling thread through three stages: it reverses fixed-length segments without
     * audio, concatenates them in reverse order, then copies the original audio onto the reversed
     * video. Every path, success or failure, ends with a single executeCallback call.
     */
    public void reverseVideo(String sourceFile, String outputFile,
                             String tempDirectory, int splitTime, StatisticsCallback statisticsCallback,
                             ExecuteCallback executeCallback) {
        Statistics statistics = new Statistics();
        long videoDuration = getFileDuration(sourceFile, 1000);
        // Segment count is duration / (splitTime*1000) minus one. With duration 10500 and
        // splitTime 2, 10500/2000 is 5, so number is 4 and segments start at 0, 2000, 4000 and
        // 6000.
        int number = (int) (videoDuration / (splitTime * 1000) - 1);
        // A source shorter than two whole splits yields fewer than one segment and is rejected
        // before any FFmpeg run.
        if (number < 1) {
            executeCallback.apply(-1, "video file duration can not less than split time");
            return;
        }
        for (int i = 0; i < number; i++) {
            List<String> args;
            // The last segment runs from its start to the end of the source, absorbing the
            // remainder. In the example above it spans 10500 - 6000 = 4500.
            if (i == number - 1) {
                args = new FFmpegOptions.Builder()
                        .setInputs(sourceFile)
                        .setStartTime(i * splitTime * 1000)
                        .setDuration(videoDuration - (long) i * splitTime * 1000)
                        .setComplexFilter("reverse")
                        .setCodecName("libx264")
                        .setCrf(21)
                        .setPreset("ultrafast")
                        .setOthers("-an")
                        .setOutput(String.format(Locale.ENGLISH, "%s/%d.mp4", tempDirectory, i))
                        .build();
            } else {
                // Inner segments are exactly splitTime*1000 long. Each one is reversed with the
                // reverse filter and encoded with audio dropped by -an.
                args = new FFmpegOptions.Builder()
                        .setInputs(sourceFile)
                        .setStartTime(i * splitTime * 1000)
                        .setDuration((long) (splitTime * 1000))
                        .setComplexFilter("reverse")
                        .setCodecName("libx264")
                        .setCrf(21)
                        .setPreset("ultrafast")
                        .setOthers("-an")
                        .setOutput(String.format(Locale.ENGLISH, "%s/%d.mp4", tempDirectory, i))
                        .build();
            }

            // The flag brackets the blocking call so that cancel() from another thread can abort
            // the segment in progress.
            isTranscoding = true;
            int rc = FFmpeg.execute(args.toArray(new String[args.size()]));
            isTranscoding = false;
            if (rc != 0) {
                Log.e(TAG, "reverse video: " + i + "failed");
                executeCallback.apply(rc, FFmpeg.getLastCommandOutput());
                return;
            }
            // Progress after segment i is reported as i*splitTime.
            statistics.setTime(i * splitTime);
            statisticsCallback.apply(statistics);
        }
        // The descending list is what makes the joined file play in reverse time order. If writing
        // the list fails, the concat step is skipped.
        String listFile = createListFile(tempDirectory, number);
        if (listFile != null) {
            // -safe 0 lets the concat demuxer accept absolute paths in the list. Stream copy joins
            // the segments without re-encoding.
            List<String> args = new FFmpegOptions.Builder()
                    .setPrefix("-f concat -safe 0")
                    .setInputs(listFile)
                    .setCodecName("copy")
                    .setOutput(tempDirectory + "/rev.mp4")
                    .build();
            isTranscoding = true;
            int rc = FFmpeg.execute(args.toArray(new String[args.size()]));
            isTranscoding = false;
            if (rc != 0) {
                Log.e(TAG, "reverse video concat failed");
                executeCallback.apply(rc, FFmpeg.getLastCommandOutput());
                return;
            }
        }

        // Takes video from the reversed file and audio from the source, both stream-copied, so the
        // audio stays in forward order.
        List<String> args = new FFmpegOptions.Builder()
                .setInputs(tempDirectory + "/rev.mp4", sourceFile)
                .setOthers("-c copy")
                .setMapChannel("0:v", "1:a")
                .setOutput(outputFile)
                .build();
        isTranscoding = true;
        int rc = FFmpeg.execute(args.toArray(new String[args.size()]));
        isTranscoding = false;
        if (rc != 0) {
            Log.e(TAG, "reverse video merge audio failed");
            executeCallback.apply(rc, FFmpeg.getLastCommandOutput());
            return;
        }
        // The final progress report is the whole duration, sent just before the success callback.
        statistics.setTime((int) videoDuration);
        statisticsCallback.apply(statistics);
        executeCallback.apply(rc, FFmpeg.getLastCommandOutput());
    }

    /**
     * The second input is scaled to width x height and overlaid on the first; it sits at the start
     * coordinates until time start, then jumps to the end coordinates. The text is drawn 6 pixels
     * right of the logo's x and 6 pixels below its bottom edge. For example, startX 10, startY 20
     * and height 40 place the text at (16, 66) before the switch.
     */
    private String logoFilter(int start, int width,
                              int height, int startX, int startY,
                              int endX, int endY, String text) {
        return String.format(Locale.ENGLISH,
                "[1:v]scale=%d:%d[s];[0:v][s]overlay='if(gte(t,%d),%d,%d)':'if(gte(t,%d),%d,%d)':shortest=1[o];[o]" +
                        "drawtext=x='if(gte(t,%d),%d,%d)':y='if(gte(t,%d),%d,%d)':fontsize=16:" +
                        "fontcolor=white:fontfile=/system/fonts/DroidSans.ttf:" +
                        "text=\\'%s\\'",
                width, height, start, endX, startX, start, endY, startY,
                start, endX + 6, startX + 6, start, endY + height + 6,
                startY + height + 6, text);
    }

    /**
     * Runs asynchronously via executeAsync. The logo and caption settings go into the complex
     * filter, and the result is re-encoded with libx264.
     */
    public void addLannetroLogo(String video, String source, int start, int logoWidth, int logoHeight,
                             int startX, int startY, int endX, int endY,
                             String text, String output, StatisticsCallback statisticsCallback,
                             ExecuteCallback executeCallback) {
        ListenerWrapper listenerWrapper = new ListenerWrapper(statisticsCallback, executeCallback);
        String filter = logoFilter(start, logoWidth, logoHeight, startX, startY, endX, endY, text);
        List<String> args = new FFmpegOptions.Builder()
                .setInputs(video, source)
                .setComplexFilter(filter)
                .setCodecName("libx264")
                .setCrf(21)
                .setPreset("ultrafast")
                .setOutput(output)
                .build();
        executeAsync(listenerWrapper.getWrapStaticsCallback()
                , listenerWrapper.getWrapExecuteCallback(),
                args.toArray(new String[args.size()]));
    }

    /**
     * Mixes looping music from the second input into the first input's audio. -shortest ends the
     * output with the shortest stream. The job runs asynchronously through the wrapper.
     */
    public void addBGMusic(String videoPath, String musicPath, String outputPath,
                           StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        ListenerWrapper listenerWrapper = new ListenerWrapper(statisticsCallback, executeCallback);
        String filter = bgmFilter();
        List<String> args = new FFmpegOptions.Builder()
                .setInputs(videoPath, musicPath)
                .setOthers("-shortest")
                .setComplexFilter(filter)
                .setCodecName("copy")
                .setOutput(outputPath)
                .build();
        executeAsync(listenerWrapper.getWrapStaticsCallback()
                , listenerWrapper.getWrapExecuteCallback(),
                args.toArray(new String[args.size()]));
    }

    /**
     * Delegates to Transcoder.convertToVideo with a fixed value of 15 in its third argument.
     */
    public void convertToVideo(String picture, long picDuration, String outputDirectory,
                               Context context, StatisticsCallback statisticsCallback,
                               ExecuteCallback executeCallback) {
        Transcoder.convertToVideo(picture, picDuration, 15, outputDirectory,
                context, statisticsCallback, executeCallback);
    }


    /**
     * Returns 1 when either dimension exceeds 1280 or the video is rotated, 2 otherwise, and 3
     * when metadata cannot be read or parsed, for example when a key is missing and parseInt gets
     * null. Before API 17 the rotation is taken as 0.
     */
    public int needCrop(String path) {
        try {
            int rotate = 0;
            int width;
            int height;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            width = Integer.parseInt(retriever.extractMetadata(METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(retriever.extractMetadata(METADATA_KEY_VIDEO_HEIGHT));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rotate = Integer.parseInt(retriever.extractMetadata(METADATA_KEY_VIDEO_ROTATION));
            }
            retriever.release();
            if (width > 1280 || height > 1280 || rotate != 0) {
                return 1;
            } else {
                return 2;
            }
        } catch (Exception e) {
            Log.e(TAG, "check if need crop failed!");
            return 3;
        }
    }

    /**
     * METADATA_KEY_DURATION is in milliseconds. A missing duration makes parseLong throw. A
     * failing release is only logged, and the parsed value is still returned.
     */
    public long getVideoDuration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        long duration = Long.parseLong(retriever.extractMetadata(METADATA_KEY_DURATION));
        try {
            retriever.release();
        } catch (java.io.IOException e) {
            Log.e(TAG, "release retriever", e);
        }
        return duration;
    }

    /**
     * Fills the clip's rotation, width and height from the file. Rotation is read first, so a
     * failure there leaves all three fields unchanged. Any exception is printed and swallowed.
     */
    private void getVideoInfo(Clip clip) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(clip.getSource());
            int rotate = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rotate = Integer.parseInt(retriever.extractMetadata(
                        METADATA_KEY_VIDEO_ROTATION));
            }
            int width = Integer.parseInt(retriever.extractMetadata(METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(METADATA_KEY_VIDEO_HEIGHT));
            clip.setVideoRotation(rotate);
            clip.setWidth(width);
            clip.setHeight(height);
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops only FFmpeg command runs, and only while isTranscoding is set. An MCTranscoder export
     * is stopped through cancelExport instead.
     */
    public void cancel() {
        if (isTranscoding) {
            FFmpeg.cancel();
        }
    }

    /**
     * Treats each byte as an unsigned 8-bit sample centred on 127 and averages the absolute
     * deviation divided by 127, without squaring. For example, bytes 255 and 0 give 128/127 and
     * 127/127, so the mean is about 1.004. The caller passes readSize only when it is above zero.
     */
    private double calculatePeakAndRms(byte[] buffer, int readSize) {
        double sum = 0;
        for (int i = 0; i < readSize; i++) {
            int v = buffer[i] & 0xFF;
            int centered = Math.abs(v - 127);
            float percent = Math.abs(centered / 127.0f);
            double tmp = Math.abs(percent);
            sum += tmp;
        }
        double rms = sum / readSize;
        Logger.d("RMS-->" + rms);
        return rms;
    }

    /**
     * Synchronously converts the audio to mono 8 kHz unsigned 8-bit PCM. The output is raw, with
     * no container header (-f data) and overwriting via -y, so each second of audio is exactly
     * 8000 bytes. FFmpeg's return code is passed back.
     */
    private int convertAudio(String srcPath, String targetPath) {
        List<String> wav = new ArrayList<>();
        wav.add("-i");
        wav.add(srcPath);
        wav.add("-ac");
        wav.add("1");
        wav.add("-filter:a");
        wav.add("aresample=8000");
        wav.add("-map");
        wav.add("0:a");
        wav.add("-c:a");
        wav.add("pcm_u8");
        wav.add("-f");
        wav.add("data");
        wav.add("-y");
        wav.add(targetPath);
        String[] args = new String[wav.size()];
        return FFmpeg.execute(wav.toArray(args));
    }

    public Double[] audioRms(String videoPath, float framePerSecond, String targetWavPath) {
        // Any nonzero FFmpeg return code aborts here. Read errors are logged, and whatever
        // values were collected are still returned.
        if (0 != convertAudio(videoPath, targetWavPath)) {
            return null;
        }
        ArrayList<Double> list = new ArrayList<>();
        File wavFile = new File(targetWavPath);
        // Bytes per frame: at 8000 one-byte samples per second, framePerSecond 25 gives 8000/25 =
        // 320 bytes.
        int size = Math.round(8000f / framePerSecond);
        try (BufferedInputStream fis =
                     new BufferedInputStream(new FileInputStream(wavFile))) {
            // one buffer holds the 8 kHz samples of a single frame
            byte[] buff = new byte[size];
            int rlen;

            // Each read is averaged over the bytes actually read, so a short last chunk still
            // yields a value from its own samples.
            while ((rlen = fis.read(buff)) > 0) {
                double rms = calculatePeakAndRms(buff, rlen);
                list.add(rms);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list.toArray(new Double[0]);
    }


    /**
     * Produces the same raw 8-bit PCM file as audioRms without analysing it, and returns FFmpeg's
     * code.
     */
    public int audioData(String videoPath, String targetWavPath) {
        return convertAudio(videoPath, targetWavPath);
    }



    /**
     * Gathers every clip's original source and the config's music volume and start settings, then
     * hands them to Transcoder to combine with the composed video file.
     */
    private void mergeAudioVideo(LannetroEditorConfig config,
                                 String videoFilePath, String outputDirectory, String output,
                                 StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        List<Clip> clips = config.getClips();
        List<String> sources = new ArrayList<>();
        for (Clip c : clips) {
            sources.add(c.getSource());
        }
        String bgmFile = config.getBgMusicFile();
        float bgmVolume = config.getBgMusicVolume();
        float originMusicVolume = config.getOriginVolume();
        long bgmStartTime = config.getBgMusicStartTime();
        Transcoder.mergeAudioVideo(sources, videoFilePath, bgmFile,
                bgmVolume, originMusicVolume, bgmStartTime,
                outputDirectory, output, statisticsCallback, executeCallback);
    }

    /**
     * Deletes each listed path that exists. A null list or a failed delete is ignored.
     */
    private void removeCachedFiles(List<String> files) {
        if (files != null) {
            for (String s : files) {
                File f = new File(s);
                if (f.exists()) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Returns -1 for an index outside the list. When this clip's head has a transition, the
     * previous clip's transition duration divided by the previous clip's play speed is subtracted,
     * and the result is then divided by this clip's own speed. Example: duration 6000, previous
     * transition 1000 at speed 2 gives 5500; at own speed 0.5 that becomes 11000.
     */
    private long getClipPlayDuration(List<Clip> clips, int i) {
        float transitionSpeed = 0;
        long transitionDuration = 0;
        if (i < 0 || i > clips.size()-1) {
            return -1;
        }
        long duration = clips.get(i).getDuration();
        if (i > 0) {
            if (clips.get(i).isHeadHasTransition()) {
                transitionSpeed = clips.get(i - 1).getPlaySpeed();
                transitionDuration = clips.get(i - 1).getTransitionDuration();
            }
        }
        if (transitionSpeed > 0) {
            duration -= transitionDuration / transitionSpeed;
        }
        if (clips.get(i).getPlaySpeed() > 0){
            duration /= clips.get(i).getPlaySpeed();
        }
        return duration;
    }

    /**
     * Keeps clips while their cumulative play time fits under the limit; a limit of zero or less
     * returns the input list itself. A clip ending exactly at the limit is kept and ends the scan.
     * The clip crossing the limit has its Clip object's duration rewritten in place and is kept,
     * and later clips are dropped.
     */
    private List<Clip> getAllPlayClip(List<Clip> clips, long config) {
        long duration = 0;
        if (config <= 0) {
            return clips;
        }
        List<Clip> list = new ArrayList<>();
        int index = 0;
        for (Clip c : clips) {
            long d = getClipPlayDuration(clips, index);
            long totalDuration = duration + d;
            if (config > totalDuration) {
                ++index;
                list.add(c);
                duration = totalDuration;
                continue;
            } else if (config == totalDuration) {
                list.add(c);
            } else {
                // the clip crossing the max play duration is shortened to end there
                long actualDuration = (long) ((config - duration) * clips.get(index).getPlaySpeed());
                c.setDuration( c.isHeadHasTransition()?
                        actualDuration + (long) (clips.get(index).getTransitionDuration() *
                                    clips.get(index).getTransitionPlaySpeed()):actualDuration);
                list.add(c);
            }
            break;
        }
        return list;
    }


    /**
     * Runs on the caller's thread. The first pass counts clips that need cropping and sums their
     * time for the progress split. The second pass crops them to cache files, and then the
     * composing transcode starts with a listener that handles the final audio step.
     */
    private void cropPrepare(LannetroEditorConfig config, boolean silentPlayback,
                             String cacheFileDirectory, String cacheFilePath, String outputPath,
                             boolean softDecoder, StatisticsCallback statisticsCallback,
                             ExecuteCallback executeCallback) {
        List<Clip> clips = getAllPlayClip(config.getClips(), config.getMaxPlayDuration());
        long totalDuration = 0;
        List<String> fileCache = new ArrayList<>();
        long cropTime = 0;
        int index = 0;
        for (Clip c : clips) {
            totalDuration += c.getDuration();
            long originDuration = getVideoDuration(c.getSource());
            // A clip needs cropping if it starts late, plays at a speed other than 1, differs in
            // length from its file at whole-second granularity, or has a head transition not yet
            // cropped. Because of integer division, 5400 and 5999 both count as 5 seconds.
            if (!(c.getStartTime() == 0 && c.getPlaySpeed() == 1 &&
                    c.getDuration() / 1000 == originDuration/1000)
                    || (c.isHeadHasTransition() && !c.getIsCropped())) {
                ++index;
                cropTime += c.getDuration();
                //head transition time is not counted as crop time
                cropTime -= c.isHeadHasTransition() ? c.getTransitionDuration() : 0;
            }
        }
        // The counter lives in a one-element array so that the timer task and the listener, both
        // anonymous classes, can share and update it.
        final int[] count = {0};
        // Share of the progress estimate given to cropping. Example: cropTime 4000 and
        // totalDuration 12000 give 4000/16000 = 0.25, leaving 0.75 for the transcode.
        float cropTimeA = (float) cropTime / (cropTime + totalDuration);
        float transcodeTimeA = 1 - cropTimeA;
        final long finalTotalDuration = totalDuration;
        int code = 0;
        if (index > 0) {
            isCropping = true;
            Timer timer = new Timer();
            // Runs on the Timer's own thread once a second from the start. It reports
            // count*1000*cropTimeA, capped at half of the total duration, because crop time is
            // only estimated.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    int timeLeft = (int) (count[0] * 1000 * cropTimeA);
                    Statistics reportedStatistics = new Statistics();
                    //the crop progress does not exceed half of the actual processing.
                    reportedStatistics.setTime(timeLeft > (int) ((double) finalTotalDuration * 0.5) ?
                            (int) ((double) finalTotalDuration * 0.5) : timeLeft);
                    statisticsCallback.apply(reportedStatistics);
                    count[0]++;
                }
            }, 0, 1000);
            // The counter is reused as a file number. It rises for every clip, so each cropped-N
            // name matches the clip's position.
            index = 0;
            for (Clip clip : clips) {
                long originDuration = getVideoDuration(clip.getSource());
                // This is the first pass's condition with the negation distributed; the two must
                // stay in agreement.
                if ((clip.getStartTime() != 0 || clip.getPlaySpeed() != 1 ||
                        clip.getDuration() / 1000 != originDuration/1000) ||
                        (clip.isHeadHasTransition() && !clip.getIsCropped())) {
                    String out = String.format(Locale.ENGLISH, "%s/cropped-%d.mp4", cacheFileDirectory, index);
                    fileCache.add(out);
                    long startTime = clip.getStartTime();
                    // The cropped file starts after the head transition's source portion. When the
                    // tail also has a transition, transition filter start times are shifted back
                    // by the same amount.
                    if (clip.isHeadHasTransition()) {
                        startTime += clip.getTransitionDuration() * clip.getTransitionPlaySpeed();
                        if (clip.isTailHasTransition()) {
                            for (VideoFilter filter : clip.getVideoFilters()) {
                                // type 5: transition filter
                                if (filter.getType() == VideoFilter.FILTER_TYPE_TRANSITION) {
                                    filter.setStartTime(filter.getStartTime() -
                                            (long) (clip.getTransitionDuration() * clip.getTransitionPlaySpeed()));
                                }
                            }
                        }
                    }
                    // Width and height must be set on the clip before doCrop uses them.
                    getVideoInfo(clip);
                    int ret = Transcoder.doCrop(clip.getSource(), clip.getWidth()
                            , clip.getHeight(),
                            0, clip.getPlaySpeed(), (int) startTime, (int) clip.getDuration(),
                            silentPlayback, out);
                    // A failed crop reports -1 at once, but the loop continues with later clips.
                    // The code of -1 then prevents the transcode from starting.
                    if (ret < 0) {
                        executeCallback.apply(-1, String.format("crop video %s failed", clip.getSource()));
                        code = -1;
                    } else {
                        // The clip now points at the cropped file, which starts at 0 and is
                        // already at play speed. Filter times are therefore divided by the speed:
                        // at speed 2, a filter start of 4000 becomes 2000.
                        clip.setCropped(true);
                        clip.setCroppedSource(out);
                        clip.setSource(out);
                        for (VideoFilter filter : clip.getVideoFilters()) {
                            if (clip.getPlaySpeed() > 0){
                                //filter need to recalculate time once the cropping completed.
                                filter.setStartTime((long) (filter.getStartTime() / clip.getPlaySpeed()));
                                filter.setDuration((long) (filter.getDuration() / clip.getPlaySpeed()));
                            }
                        }
                        clip.setStartTime(0);
                    }

                }
                ++index;
                // For a tail transition with a nonzero offset, the transition file is cropped from
                // that offset for the transition's length. On success the filter uses the new file
                // with offset 0. On failure the filter is left unchanged.
                if (clip.isTailHasTransition()) {
                    for (VideoFilter filter : clip.getVideoFilters()) {
                        if (filter.getType() == VideoFilter.FILTER_TYPE_TRANSITION &&
                                filter.getTransitionOffset() != 0) {
                            //crop transition from offset to the end
                            String transitionOut = String.format(Locale.ENGLISH, "%s/cropped-transition-%d.mp4", cacheFileDirectory, index);
                            fileCache.add(transitionOut);
                            int ret = Transcoder.doCrop(filter.getTransitionFile(),
                                    clip.getWidth(), clip.getHeight(), 0,
                                    1, (int) filter.getTransitionOffset(),
                                        (int) (clip.getTransitionDuration() * clip.getTransitionPlaySpeed()),
                                            silentPlayback,
                                    transitionOut);
                            if (ret == 0) {
                                filter.setTransitionFile(transitionOut);
                                filter.setTransitionOffset(0);
                            }
                        }
                    }
                }
            }
            // After the timer stops, the counter holds the seconds the crop phase took, and the
            // listener reuses it as a fixed base.
            timer.cancel();
        }
        isCropping = false;
        // All four outcomes release the AnimatedBackground instance before reporting to the
        // caller.
        TranscoderListener listener = new TranscoderListener() {
            @Override
            public void onTranscodeProgress(double progress) {
                Statistics reportedStatistics = new Statistics();

                int timeLeft = (int) (count[0] * 1000 * cropTimeA);
                //the crop progress does not exceed half of the actual processing.
                int totalCurrent = timeLeft > (int) ((double) finalTotalDuration * 0.5) ?
                        (int) ((double) finalTotalDuration * 0.5) : timeLeft;
                // The crop estimate stays fixed and the transcode fraction is added to it, capped
                // at the total. Example: total 12000, cropTimeA 0.25, count 10 and progress 0.5
                // give 2500 + 0.5*12000*0.75 = 7000.
                long time = Math.min(totalCurrent + (int) (progress * (double) finalTotalDuration * transcodeTimeA),
                        finalTotalDuration);
                //the transcoding progress does not exceed 90% of the real progress
                if (softDecoder) {
                    reportedStatistics.setTime((int) ((double) time * 0.9));
                } else {
                    reportedStatistics.setTime((int) (time));
                }
                statisticsCallback.apply(reportedStatistics);
            }

            @Override
            public void onTranscodeCompleted(int code) {
                AnimatedBackground.getInstance().release();
                // Background music is mixed only on success and when playback is not silent. The
                // code reported is the music step's own result.
                if (code == 0 && !TextUtils.isEmpty(config.getBgMusicFile())
                        && !silentPlayback) {
                    Transcoder.addBGMusic(cacheFilePath, config.getBgMusicFile(),
                            config.getOriginVolume(),
                            config.getBgMusicStartTime(), config.getBgMusicVolume(),
                            false, outputPath, new StatisticsCallback() {
                                @Override
                                public void apply(Statistics statistics) {
                                }
                            }, new ExecuteCallback() {
                                @Override
                                public void apply(int i, String s) {
                                    executeCallback.apply(i, s);
                                }
                            });
                } else {
                    // With a soft decoder, doTranscode added no audio tracks, so the clips' audio
                    // is merged into the silent video here. Each progress tick from the merge is
                    // reported as the full duration.
                    if (code == 0 && softDecoder) {
                        mergeAudioVideo(config, cacheFilePath, cacheFileDirectory
                                , outputPath, new StatisticsCallback() {
                                    @Override
                                    public void apply(Statistics statistics) {
                                        Statistics reportedStatistics = new Statistics();
                                        reportedStatistics.setTime((int) finalTotalDuration);
                                        statisticsCallback.apply(reportedStatistics);
                                    }
                                }, new ExecuteCallback() {
                                    @Override
                                    public void apply(int i, String s) {
                                        executeCallback.apply(i, s);
                                    }
                                });
                    } else {
                        // Otherwise the transcode result is moved to outputPath.
                        executeCallback.apply(code == 0 && !new File(cacheFilePath)
                                .renameTo(new File(outputPath)) ? -1 : code, null);
                    }
                }
            }

            @Override
            public void onTranscodeCanceled() {
                AnimatedBackground.getInstance().release();
                executeCallback.apply(-1, "MCTranscode cancel");
            }

            @Override
            public void onTranscodeFailed(Throwable exception) {
                AnimatedBackground.getInstance().release();
                executeCallback.apply(-1, "MCTranscode failed");
            }
        };
        // The transcode starts only if no crop failed. In both branches the flag passed equals
        // softDecoder, since the second branch is reached only when softDecoder is false.
        if (code == 0) {
            if (config.getBgMusicFile() == null || softDecoder) {
                doTranscode(config, cacheFilePath, softDecoder, listener);
            } else {
                doTranscode(config, cacheFilePath, false, listener);
            }
        }
    }

    /**
     * Output dimensions are rounded down to even numbers for the video strategy; for example, 721
     * becomes 720. Each clip becomes a video source carrying its filters, background, transform
     * and speed, plus the running offset clipTime, so every clip knows where it starts in the
     * output timeline.
     */
    private void doTranscode(LannetroEditorConfig config, String output, boolean softDecoder,
                             TranscoderListener listener) {
        TranscoderOptions.Builder into = MCTranscoder.into(output);
        List<Clip> clips = config.getClips();
        DefaultVideoStrategy videoStrategy = DefaultVideoStrategies.lannetroResolution(
                config.getOutputWidth() / 2 * 2, config.getOutputHeight() / 2 * 2);
        DefaultAudioStrategy audioStrategy = DefaultAudioStrategy.builder().channels(-1).sampleRate(-1).build();
        long clipTime = 0;
        for (Clip c : clips) {
            LannetroFilterDataSource dataSource = new LannetroFilterDataSource(c.getSource(), c.getStartTime(),
                    c.getDuration(), clipTime, config.getColorBitmap(), c.getVideoFilters());
            dataSource.setBackgroundBitmap(config.getBackgroundBitmap());
            dataSource.setBackgroundEnableBlur(config.isBlurBackground());
            dataSource.setBackgroundAnimatedDir(c.getAnimBackground());
            dataSource.setPlaySpeed(c.getPlaySpeed());
            dataSource.setBackgroundWidth(config.getBackgroundWidth());
            dataSource.setBackgroundHeight(config.getBackgroundHeight());
            dataSource.setPosition(c.getTranslateX(), c.getTranslateY());
            dataSource.setScale(c.getScale());
            dataSource.setRotation(c.getRotation());
            into.addDataSource(TrackType.VIDEO, dataSource);
            clipTime += c.getDuration();
            // Audio sources and the audio strategy are added only when softDecoder is false. In
            // the soft path, the listener merges audio afterwards.
            if (!softDecoder) {
                into.addDataSource(TrackType.AUDIO, new LannetroFilterDataSource(c.getSource()));
            }
        }
        if (!softDecoder) {
            // The returned future is stored so that cancelExport can interrupt this transcode.
            mTranscodeFuture = into
                    .setListener(listener)
                    .setVideoTrackStrategy(videoStrategy)
                    .setAudioTrackStrategy(audioStrategy)
                    .setOutputResolution(config.getOutputWidth(), config.getOutputHeight())
                    .setValidator(new DefaultValidator() {
                        @Override
                        public boolean validate(TrackStatus videoStatus, TrackStatus audioStatus) {
                            mIsAudioOnly = !videoStatus.isTranscoding();
                            return super.validate(videoStatus, audioStatus);
                        }
                    })
                    .transcode();
        } else {
            mTranscodeFuture = into
                    .setListener(listener)
                    .setVideoTrackStrategy(videoStrategy)
                    .setOutputResolution(config.getOutputWidth(), config.getOutputHeight())
                    .setValidator(new DefaultValidator() {
                        @Override
                        public boolean validate(TrackStatus videoStatus, TrackStatus audioStatus) {
                            mIsAudioOnly = !videoStatus.isTranscoding();
                            return super.validate(videoStatus, audioStatus);
                        }
                    })
                    .transcode();
        }
    }

    /**
     * Reads the JSON config bytes in full and decodes them at once. Returns -1 if reading fails
     * and 0 once work has started.
     * The result itself comes through the callbacks.
     */
    public int exportAll(String configPath, boolean silentPlayback, String outputPath,
                         boolean softDecoder, String cacheFileDirectory, StatisticsCallback statisticsCallback,
                         ExecuteCallback executeCallback) {
        StringBuffer json = new StringBuffer("");
        // The composed video goes to transcode.mp4 in the cache directory before the listener
        // moves it or mixes music into it.
        String cachedFile = String.format(Locale.ENGLISH, "%s/transcode.mp4", cacheFileDirectory);
        try (InputStream is = new FileInputStream(configPath)) {
            byte[] buffer = new byte[1024];
            int num;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((num = is.read(buffer)) != -1) {
                bytes.write(buffer, 0, num);
            }
            // ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
            json.append(bytes.toString());
        } catch (Exception e) {
            Log.e(TAG, "read configure file: ", e);
            return -1;
        }
        Gson gson = new Gson();
        LannetroEditorConfig config = gson.fromJson(json.toString(), LannetroEditorConfig.class);
        long totalDuration = 0;
        for (Clip clip : config.getClips()) {
            totalDuration += clip.getDuration();
        }
        cropPrepare(config, silentPlayback, cacheFileDirectory, cachedFile, outputPath, softDecoder, statisticsCallback,
                executeCallback);
        return 0;
    }
        /**
         * Reads the file exactly as exportAll does and returns -1 on any read error. Otherwise the
         * JSON text is passed to the string overload.
         */
        public int export(File configFile, boolean silentPlayback,String outputPath,
                          boolean softDecoder, String cacheFileDirectory,
                          StatisticsCallback statisticsCallback, ExecuteCallback executeCallback){
        StringBuffer json = new StringBuffer("");

        try (InputStream is = new FileInputStream(configFile)) {
            byte[] buffer = new byte[1024];
            int num;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((num = is.read(buffer)) != -1) {
                bytes.write(buffer, 0, num);
            }
            json.append(bytes.toString());
        } catch (Exception e) {
            Log.e(TAG, "read configure file: ", e);
            return -1;
        }
        return export(json.toString(),silentPlayback,outputPath,
                softDecoder,cacheFileDirectory,statisticsCallback,executeCallback);

    }
    /**
     * Rejects null or empty JSON with -1. Otherwise it decodes the config and runs cropPrepare,
     * whose crop work is done by the time 0 is returned. The final result arrives through
     * executeCallback.
     */
    public int export(String gsonString, boolean silentPlayback,String outputPath,
                      boolean softDecoder, String cacheFileDirectory,
                      StatisticsCallback statisticsCallback, ExecuteCallback executeCallback){
        if (TextUtils.isEmpty(gsonString)) {
            return -1;
        }
        String cachedFile = String.format(Locale.ENGLISH, "%s/transcode.mp4", cacheFileDirectory);
        Gson gson = new Gson();
        LannetroEditorConfig config = gson.fromJson(gsonString, LannetroEditorConfig.class);
        long totalDuration = 0;
        for (Clip clip : config.getClips()) {
            totalDuration += clip.getDuration();
        }
        cropPrepare(config, silentPlayback, cacheFileDirectory, cachedFile, outputPath, softDecoder, statisticsCallback,
                executeCallback);
        return 0;
    }


    /**
     * Cancels Transcoder work, then interrupts the MCTranscoder future if one was started.
     */
    public void cancelExport(){
        Log.d(TAG,"ffmpeg cancel transcoding");
        Transcoder.cancel();
        if (mTranscodeFuture != null) {
            mTranscodeFuture.cancel(true);
        }
    }

    /**
     * Settings passed to Transcoder.createStickerMusic. The constructor sets the three paths; the
     * timing and loop fields keep their zero or false defaults until set.
     */
    public static class StickerMusic {
        public StickerMusic(String music, String video, String output) {
            this.musicPath = music;
            this.videoPath = video;
            this.outputFile = output;
        }
        private long totalDuration;
        private float speed;
        private long startOffset;
        private long repeatOffset;
        private boolean needLoop;
        private String musicPath;
        private String videoPath;
        private String outputFile;

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public long getStartOffset() {
            return startOffset;
        }

        public void setStartOffset(long startOffset) {
            this.startOffset = startOffset;
        }

        public long getRepeatOffset() {
            return repeatOffset;
        }

        public void setRepeatOffset(long repeatOffset) {
            this.repeatOffset = repeatOffset;
        }

        public boolean isNeedLoop() {
            return needLoop;
        }

        public void setNeedLoop(boolean needLoop) {
            this.needLoop = needLoop;
        }

        public String getMusicPath() {
            return musicPath;
        }

        public void setMusicPath(String musicPath) {
            this.musicPath = musicPath;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        public String getOutputFile() {
            return outputFile;
        }

        public void setOutputFile(String outputFile) {
            this.outputFile = outputFile;
        }
    }

    /**
     * Delegates to Transcoder and returns its result unchanged.
     */
    public int createStickerMusic(StickerMusic stickerMusic,
                                  StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        return Transcoder.createStickerMusic(stickerMusic, statisticsCallback, executeCallback);
    }

        /**
         * Loops the second input's audio indefinitely and mixes it with the first input's audio.
         * addBGMusic relies on its -shortest option to end the output.
         */
        private String bgmFilter() {
        return "[1:a]aloop=loop=-1:size=2e+09[out];[out][0:a]amix";
    }
}
