/*
 * Composes an edited video from a JSON editor config into a cache MP4 and can then stamp a logo
 * watermark into a public media folder. startCompose stores the target path and upload info in
 * fields, reads the config on the caller's thread, hands the export to a background executor and
 * posts a delayed config check to a named handler queue. Export progress and results go to the
 * caller's callback. When the caller asks to finish, a successful export moves on to the watermark
 * step, and that step's outcome goes to the private composeCallback, which reports an event,
 * rescans media and may show a toast. All calls on one instance share these fields, so a newer
 * compose overwrites the paths and info that an older one still reads.
 */
package com.talriza.chat.camera.recorder.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galviza.Clip;
import com.galviza.LannetroEditorConfig;
import com.galviza.LannetroTranscoder;
import com.galviza.mobileffmpeg.Statistics;
import com.galviza.mobileffmpeg.StatisticsCallback;
import com.galviza.mobileffmpeg.Transcoder;
import com.galviza.mobileffmpeg.util.ExecuteCallback;
import com.galviza.lannetro.ComposeCallBack;
import com.lannetro.common.main.service.IComposeService;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.camera.project.HandlerManager2;
import com.talriza.chat.camera.project.JsonFileReader;
import com.talriza.chat.camera.project.UploadEffectBuilder;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.UploadVideoManager;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.util2.FileUtil2;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registered as the compose service route; the router builds it through the public no-arg
 * constructor reflectively, so it can differ from the getInstance() singleton.
 */
@Route(path = "/main/compose_service")
public class ComposeUtils implements IComposeService {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile ComposeUtils instance;
    private static final String TAG = "ComposeUtils";
    /**
     * Name of the handler queue that the delayed config check is posted to.
     */
    public static String publishQueueName = "publish_compose";
    /**
     * 合成视频文件地址
     */
    private String composeVideoPath;
    private String outputPath;
    private AtomicBoolean finishing = new AtomicBoolean(false);
    /**
     * 合成中
     */
    private volatile AtomicBoolean composing = new AtomicBoolean(false);
    /**
     * Info of the latest startCompose call; the watermark step and event reports read this field,
     * not a per-call value.
     */
    private AfUploadVideoInfo uploadInfo;

    /**
     * Receives the outcome of the watermark step started by saveWithWatermark, not of the export
     * itself.
     */
    private final ComposeCallBack composeCallback = new ComposeCallBack() {

        @Override
        public void onComposeStart(String videoFile) {
            LannetroLog.logDebugWithPrefix(TAG, "onComposeStart: videoPath =" + videoFile);
        }

        @Override
        public void onComposeError(String msg, int errorCode) {
            LannetroLog.logDebugWithPrefix(TAG, "onComposeError: code =" + errorCode);

            // Reports type 1 for failure; clearing needSave makes a later saveWithWatermark on the
            // same info skip the watermark.
            reportComposeResult("1");//合成错误
            uploadInfo.needSave = false;
            finishing.set(false);
        }

        @Override
        public void onComposeProgress(int progress) {
            LannetroLog.logInfoWithTag(TAG, "onComposeProgress " + progress);
        }

        @Override
        public void onComposeCompleted() {
            //分发合成完成事件处理
            reportComposeResult("0");//合成成功
            //刷新相册
            notifyMediaScanner(VshowApplication.getInstance(), outputPath);
            // The toast is posted to the main handler so it is shown from the main thread whatever
            // thread this callback runs on; needSave is then cleared so the same info is not saved
            // twice.
            if (uploadInfo != null) {
                if (uploadInfo.needSave) {
                    HandlerManager2.getInstance().getMainHandler().post(this::showSaveToast);
                }
                uploadInfo.needSave = false;
            }
            finishing.set(false);
        }

        private void showSaveToast() {
            // creationType 1 picks the photo-album message; any other value picks the
            // phone-storage one.
            ToastHelper.getInstance().showToast(VshowApplication.getInstance(),
                    uploadInfo.creationType == 1 ? R.string.save_to_photo : R.string.save_to_phone);
        }
    };

    public ComposeUtils() {
    }

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static ComposeUtils getInstance() {
        if (instance == null) {
            synchronized (ComposeUtils.class) {
                if (instance == null) {
                    instance = new ComposeUtils();
                }
            }
        }
        return instance;
    }

    /**
     * requestComposeFinish chains the watermark save after a successful export, and isReAdd stores
     * the info as a draft under the new video path. Example: a timestamp of 1000 gives
     * <cache>1000.mp4 and the temp folder <cache>1000/.
     */
    public void startCompose(AfUploadVideoInfo videoInfo, ComposeCallBack callBack,
                              boolean requestComposeFinish, boolean isReAdd) {
        // One millisecond timestamp names both the output file and its temp folder, so the two
        // stay paired; two calls in the same millisecond would share them.
        long id = System.currentTimeMillis();
        Context context = VshowApplication.getInstance();
        composeVideoPath = FileUtil2.getCacheDir(context) + id + ".mp4";

        String tempDir = FileUtil2.getCacheDir(context) + id + File.separator;
        ensureDirectory(tempDir);

        // Set before any work starts, so isComposing is already true while the config is being
        // read.
        composing.set(true);
        uploadInfo = videoInfo;

        // The check runs 300 ms later on the publish queue, after prepareCompose has already
        // returned on this thread.
        Runnable validationTask = () -> validateConfig(videoInfo, callBack);
        prepareCompose(callBack, videoInfo, composeVideoPath, tempDir, requestComposeFinish, isReAdd);

        Log.i(TAG, "run: " + Thread.currentThread().getName());
        getDelayedExecutor().postDelayed(validationTask, 300L);
    }

    /**
     * Reports error 80001 when the info, its config path or the output path is missing; it does
     * not stop work that has already started.
     */
    private void validateConfig(AfUploadVideoInfo videoInfo, ComposeCallBack callBack) {
        if (videoInfo == null || videoInfo.url_config == null || TextUtils.isEmpty(composeVideoPath)) {
            notifyError(callBack, 80001, "config file missing");
        }
    }

    private void ensureDirectory(String tempDir) {
        File cacheDir = new File(tempDir);
        if (!cacheDir.exists()) {
            // mkdirs creates every missing parent; its result is not checked.
            cacheDir.mkdirs();
        }
    }

    /**
     * Reads and parses the config on the calling thread; a config that cannot be parsed ends here
     * with no start or error callback.
     */
    private void prepareCompose(ComposeCallBack callBack, AfUploadVideoInfo videoInfo,
                                String videoPath, String cacheDir,
                                boolean requestComposeFinish, boolean isReAdd) {
        String configFile = videoInfo.url_config;
        LannetroEditorConfig editorConfig = JsonFileReader.readJsonFile(configFile, LannetroEditorConfig.class);
        if (editorConfig == null) {
            return;
        }
        // Start is reported before the export is queued, so it comes before any progress from the
        // export.
        notifyStart(callBack, videoPath);
        if (isReAdd) {
            UploadVideoManager.getInstance().putDraft(videoPath, videoInfo);
        }
        // The export runs on the default executor; this method returns as soon as the export is
        // queued.
        ExecutorManager.getInstance().getDefaultExecutor().submit(() -> {
            exportVideo(configFile, videoInfo, videoPath, cacheDir, editorConfig, callBack, requestComposeFinish);
        });
    }

    private void exportVideo(String configFile, AfUploadVideoInfo videoInfo,
                             String videoPath, String cacheDir,
                             LannetroEditorConfig editorConfig, ComposeCallBack callBack,
                             boolean requestComposeFinish) {
        // exportAll receives the config path, the inverse of mDisableMicPhone, the output path and
        // the temp folder, and reports through the two lambdas below.
        LannetroTranscoder.getInstance().exportAll(configFile, !videoInfo.mDisableMicPhone,
                videoPath, true, cacheDir,
                statistics -> reportExportProgress(editorConfig, callBack, statistics),
                (result, errorMsg) -> onExportFinished(videoInfo, videoPath, callBack, requestComposeFinish, result, errorMsg));

        // When the upload needs a separate music file, the chosen audio is cut to the selected
        // start and length into a new AAC file in the cache; choose_audio switches to the cut file
        // only on return code 0, otherwise the original path stays.
        if (videoInfo.isUploadMusicFile()) {
            String dstAudioPath = FileUtil2.getCacheDir(VshowApplication.getInstance()) + System.currentTimeMillis() + ".aac";
            Transcoder.cropAudio(videoInfo.choose_audio, videoInfo.m_start_time, videoInfo.m_during_time, dstAudioPath, new StatisticsCallback() {
                @Override
                public void apply(Statistics statistics) {

                }
            }, new ExecuteCallback() {
                @Override
                public void apply(int returnCode, String commandOutput) {
                    if (returnCode == 0) {
                        videoInfo.choose_audio = dstAudioPath;
                    }
                }
            });
        }
    }

    /**
     * Turns elapsed time into a percent of the capped total: a time of 30000 against a total of
     * 60000 gives 3000000 / 60000 = 50.
     */
    private void reportExportProgress(LannetroEditorConfig editorConfig, ComposeCallBack callBack, Statistics statistics) {
        float time = statistics.getTime() * 100 * 1f / totalDuration(editorConfig);
        callBack.onComposeProgress((int) time);
    }

    /**
     * The output path is stored on the info and composing is cleared whether or not the export
     * succeeded; result 0 means success, and any other value is passed on as the error code.
     */
    private void onExportFinished(AfUploadVideoInfo videoInfo, String videoPath,
                                  ComposeCallBack callBack, boolean requestFinish,
                                  int result, String errorMsg) {
        videoInfo.videoFile = videoPath;
        composing.set(false);
        if (result == 0) {
            notifySuccess(callBack, requestFinish);
        } else {
            callBack.onComposeError(errorMsg, result);
        }
    }

    /**
     * Sums the clip durations and caps the total at 60000: clips of 40000 and 30000 give 70000,
     * which becomes 60000.
     */
    private long totalDuration(LannetroEditorConfig editorConfig) {
        long totalDuration = 0;
        for (Clip clip : editorConfig.getClips()) {
            totalDuration += clip.getDuration();
        }
        if (totalDuration > 60 * 1000L) {
            totalDuration = 60 * 1000L;
        }
        return totalDuration;
    }

    private com.talriza.chat.camera.project.HandlerManager2.HandlerProxy getDelayedExecutor() {
        return com.talriza.chat.camera.project.HandlerManager2.getInstance()
                .getProxy(ComposeUtils.publishQueueName);
    }

    /**
     * Only clears the flag; nothing here stops an export that is already queued.
     */
    public void cancelCompose() {
        composing.set(false);
    }

    /**
     * Also true while the upload manager's pending-upload check returns true, so callers wait for
     * both.
     */
    public boolean isComposing() {
        return composing.get() || UploadVideoManager.getInstance().isWhatsappUploadPending();
    }

    private void notifyStart(ComposeCallBack callBack, String videoFile) {
        if (callBack != null) {
            callBack.onComposeStart(videoFile);
        }
    }

    /**
     * The callback hears of completion first; the watermark save follows only when the caller
     * asked for it.
     */
    private void notifySuccess(ComposeCallBack callBack, boolean composeFinish) {
        if (callBack != null) {
            callBack.onComposeCompleted();
        }
        if (composeFinish) {
            saveWithWatermark();
        }
    }

    /**
     * Besides reaching the callback, the failure is reported as event type 1 against the current
     * uploadInfo.
     */
    private void notifyError(ComposeCallBack callBack, int errorCode, String reason) {
        Log.e(TAG, "compose error " + reason + " code " + errorCode);
        if (callBack != null) {
            callBack.onComposeError(reason, errorCode);
        }
        reportComposeResult("1");//合成错误
    }

    /**
     * Watermarks the latest composed file into a fresh public path, and does so only when the info
     * asks to be saved; buildOutputPath runs as an argument, so outputPath is set before the step
     * starts.
     */
    private void saveWithWatermark() {
        if (uploadInfo.needSave) {
            WaterMarkUtils waterUtils = new WaterMarkUtils();
            waterUtils.addLogoWatermarkToFile(uploadInfo, composeVideoPath, buildOutputPath(), composeCallback);
        }
    }

    /**
     * Android 10 and later use the app's first external media folder and fall back to the external
     * cache; older versions write to DCIM/Camera and create its parent folders. Each call makes a
     * new timestamped name and overwrites outputPath.
     */
    public String buildOutputPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File outDir = null;
            File[] outFiles = VshowApplication.getInstance().getExternalMediaDirs();
            if (outFiles != null && outFiles.length > 0) {
                outDir = outFiles[0];
            }
            if (outDir == null) {
                outDir = VshowApplication.getInstance().getExternalCacheDir();
            }
            outputPath = outDir + File.separator + "Lannetro-" + System.currentTimeMillis() + ".mp4";
        } else {
            outputPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM
                    + File.separator + "Camera" + File.separator + System.currentTimeMillis() + ".mp4";
            FileUtils2.createParentDirs(outputPath);
        }
        return outputPath;
    }

    /**
     * 上报合成结果
     */
    private void reportComposeResult(String type) {
        // The report is skipped when no compose has stored an info yet.
        if (uploadInfo == null) {
            return;
        }
        long cTime = uploadInfo.time;
        String scream = uploadInfo.tag;
        // Event 100084 carries the type, 0 for success and 1 for failure, in the upload params,
        // together with the info's time, tag and log data.
        EventReporter.reportDetailedEvent(
                100084,
                uploadInfo.logPathId,
                String.valueOf(cTime),
                UploadEffectBuilder.buildUploadParams(uploadInfo, null, type, null, 0, true),
                scream, uploadInfo.getDataLog());
    }

    /**
     * Broadcasts a media-scan request so the new file appears in the gallery.
     */
    private void notifyMediaScanner(Context context, String videoPath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(videoPath)));
        context.sendBroadcast(scanIntent);
    }

    @Override
    public void init(Context context) {

    }
}
