/*
 * Records camera footage in segments, keeps a running list of finished segment files with their
 * durations, and hands them on either as a list of paths or as one merged, processed file.
 * startRecord builds a MediaRecorder for each segment. Camera frames reach it through
 * frameAvailableSoon, and it reports back through onRecordStart, onRecording and onRecordFinish;
 * onRecordFinish adds the segment, shrinks the remaining time and releases the recorder. When the
 * time is used up or doCombineVideo asks for it, preview type 0 passes the segment paths to the
 * concat listener. Type 1 concatenates them with VideoCombineTask and feeds the result to a
 * ProcessManager together with mVideoPath. A VideoPlayer, built only for preview type 1 with a
 * surface, follows progress by seeking to the recorded total.
 */
package com.galviza.lannetro.camera.core;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.TextUtils;

import com.galviza.lannetro.camera.concurrent.ThreadPool;
import com.galviza.lannetro.camera.listener.OnConcatVideoListener;
import com.galviza.lannetro.camera.listener.OnRecodeListener;
import com.galviza.lannetro.media.audio.AudioParams;
import com.galviza.lannetro.media.listener.OnRecordStateListener;
import com.galviza.lannetro.media.model.SpeedMode;
import com.galviza.lannetro.media.play.VideoPlayer;
import com.galviza.lannetro.media.process.OnProcessListener;
import com.galviza.lannetro.media.process.ProcessManager;
import com.galviza.lannetro.media.recoder.MediaInfo;
import com.galviza.lannetro.media.recoder.MediaRecorder;
import com.galviza.lannetro.media.recoder.MediaType;
import com.galviza.lannetro.media.recoder.RecordInfo;
import com.galviza.lannetro.media.task.VideoCombineTask;
import com.galviza.lannetro.media.utils.FileUtil;
import com.galviza.lannetro.mv.utils.SDCardUtil;
import com.galviza.lannetro.media.video.VideoParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class CameraDisplayImpl extends CameraDisplay implements RecordControl, OnRecordStateListener {
    /**
     * Set when a segment starts and cleared at the start of stopRecord; isRecording and
     * frameAvailableSoon also require the recorder itself to report recording.
     */
    private volatile boolean mOperateStarted = false;
    private VideoPlayer mVideoPlayer;
    private OnRecodeListener mOnRecodeListener;
    private OnConcatVideoListener mOnConcatVideoListener;
    private MediaRecorder mMediaRecorder;
    /**
     * Output path of the segment in progress; onRecordFinish stores it in the segment list, so it
     * must not change before that callback has run.
     */
    private String mCurrentFile;
    private final VideoParams mVideoParams;
    private final AudioParams mAudioParams;
    /**
     * Hold the finish reports of the current segment until both tracks have arrived, or only video
     * when audio is off.
     */
    private RecordInfo mVideoInfo;
    private RecordInfo mAudioInfo;
    /**
     * Recording time still available, in the units of the max-duration setters; finished segments
     * subtract from it and deletions add back.
     */
    private long mRemainDuration;
    /**
     * Sum of finished segment durations, used as the progress offset and, divided by 1000, as the
     * player position.
     */
    private float mTotalRecordDuration = 0;
    private final List<MediaInfo> mVideoList = new ArrayList<>();
    /**
     * Share of the max duration taken by the segment just finished, e.g. 3,000,000 of 15,000,000
     * gives 0.2.
     */
    private float mCurrentProgress;
    private boolean mAudioEnable = true;
    /**
     * Asks onRecordFinish to combine once the segment being stopped has been saved; each combine
     * path clears it.
     */
    private boolean mCombineVideo = false;
    /**
     * 0 returns segment paths as they are; 1, with a video surface, also drives a VideoPlayer and
     * produces a merged, processed file.
     */
    private final int mPreviewType;
    private int mDuetType = 0;
    private int mDuetVideoWidth;
    private int mDuetVideoHeight;
    private String mVideoPath;
    private ProcessManager mProcessManager;
    private volatile boolean mNeedSavePicture = false;
    /**
     * Guards the type 1 combine against running twice; cleared when concatenation or processing
     * fails, finishes or reports progress.
     */
    private volatile boolean mIsCombiningVideo = false;
    /**
     * Recomputed on each resume from the device model; when true, each texture goes through
     * processEncode before encoding.
     */
    private boolean mNeedProcessEncode = false;

    /**
     * The parameter objects are created before setMaxDuration, which writes the limit into both of
     * them.
     */
    public CameraDisplayImpl(CameraDisplay.Builder builder) {
        super(builder);
        mPreviewType = builder.previewType;
        mVideoParams = new VideoParams();
        mAudioParams = new AudioParams();
        onCreateDuetVideo(builder.videoGLSurfaceView);
        setOnRecordListener(builder.onRecodeListener);
        setOnConcatVideoListener(builder.onConcatVideoListener);
        setMaxDuration(builder.seconds);
    }

    /**
     * Builds the player only for preview type 1 with a surface; otherwise mVideoPlayer stays null
     * and every player call below is skipped.
     */
    private void onCreateDuetVideo(GLSurfaceView videoGLSurfaceView) {
        if (mPreviewType != 1 || videoGLSurfaceView == null) {
            return;
        }
        mVideoPlayer = new VideoPlayer(videoGLSurfaceView);
        mVideoPlayer.setOnCompletionListener(mOnCompletionListener);
    }

    /**
     * Restarts playback each time the player completes, posted to mHandler, so the loaded video
     * loops.
     */
    private final VideoPlayer.OnCompletionListener mOnCompletionListener = () -> {
        if (mHandler != null && mVideoPlayer != null) {
            mHandler.post(() -> mVideoPlayer.onStartPlay());
        }
    };

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (mVideoPlayer != null) {
            mVideoPlayer.onResume();
        }
        // tecno cf7 需要先处理纹理再编码
        String deviceNameStr = Build.MODEL.toLowerCase();
        mNeedProcessEncode = TextUtils.equals(deviceNameStr, "tecno cf7");
    }

    @Override
    public void onPauseImpl() {
        if (mVideoPlayer != null) {
            mVideoPlayer.onPause();
        }
        // An active segment is stopped before the base class pauses, so recording is not left
        // running across a pause.
        stopRecordingIfNeed();
        super.onPauseImpl();
    }

    private void stopRecordingIfNeed() {
        if (isRecording()) {
            stopRecord();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Recorder and player are released after the base teardown and nulled so later calls skip
        // them.
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.onDestroy();
            mVideoPlayer = null;
        }
    }

    @Override
    public int getRecordedVideoSize() {
        return mVideoList.size();
    }

    @Override
    public List<MediaInfo> getMediaInfo() {
        // Returns the internal list itself, so changes made by a caller affect later deletes and
        // combines.
        return mVideoList;
    }

    @Override
    public void setEnableAudio(boolean enable) {
        mAudioEnable = enable;
    }

    @Override
    public void startRecord() {
        // Repeated calls while started are ignored, as are calls while a recorder left over from
        // a segment that has not finished is still present.
        if (mOperateStarted || mIsPaused) {
            return;
        }
        // A recorder that still exists (it is released only in onRecordFinish) makes this call do
        // nothing, so a new segment cannot start until the previous one has finished.
        if (mMediaRecorder == null) {
            // Each segment gets a fresh path from SDCardUtil, and the same path goes to the video
            // params, the audio params and the recorder.
            mCurrentFile = SDCardUtil.getVideoPath(mContext);
            mVideoParams.setVideoPath(mCurrentFile);
            mVideoParams.setVideoSize(mVideoWidth, mVideoHeight);
            mAudioParams.setAudioPath(mCurrentFile);
            mMediaRecorder = new MediaRecorder(mCurrentFile, this);
            mMediaRecorder.setEnableAudio(mAudioEnable);
            mMediaRecorder.startRecord(mVideoParams, mAudioParams);
            mOperateStarted = true;
        }
    }

    @Override
    public void stopRecord() {
        if (!mOperateStarted) {
            return;
        }
        // Cleared before the recorder stops, so frameAvailableSoon stops feeding frames at once
        // and a second call returns early.
        mOperateStarted = false;
        if (mMediaRecorder != null) {
            mMediaRecorder.stopRecord();
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.onStopRecord();
        }
        if (mNeedSavePicture) {
            fetchRePictureById(5);
        }
    }

    @Override
    public void enableSavePictureWhenStopRecording(boolean savePicture) {
        mNeedSavePicture = savePicture;
    }

    @Override
    public void doCombineVideo() {
        // While recording, the merge is deferred: the flag is set and onRecordFinish runs it after
        // the last segment is saved; otherwise it runs on the segments already listed.
        if (isRecording()) {
            mCombineVideo = true;
            stopRecord();
        } else {
            combineVideos();
        }
    }

    @Override
    public boolean isRecording() {
        return mOperateStarted && mMediaRecorder != null && mMediaRecorder.isRecording();
    }

    @Override
    public void setMaxDuration(int seconds) {
        // Example: 15 seconds gives 15,000,000, the same value setMaxDurationMs(15000) gives; the
        // remaining time is reset to the full limit, whatever segments are already recorded.
        mRemainDuration = seconds * 1000 * 1000;
        mVideoParams.setMaxDuration(mRemainDuration);
        mAudioParams.setMaxDuration(mRemainDuration);
    }

    @Override
    public void setMaxDurationMs(int time) {
        mRemainDuration = time * 1000;
        mVideoParams.setMaxDuration(mRemainDuration);
        mAudioParams.setMaxDuration(mRemainDuration);
    }

    @Override
    public void setSpeedMode(SpeedMode mode) {
        mVideoParams.setSpeedMode(mode);
        mAudioParams.setSpeedMode(mode);
    }

    @Override
    public void deleteLastVideo() {
        int lastIndex = mVideoList.size() - 1;
        if (lastIndex >= 0) {
            MediaInfo mediaInfo = mVideoList.get(lastIndex);
            String filePath = mediaInfo.getFileName();
            // Durations are given back before the file-name check, while the entry is removed only
            // when it has a file name.
            mRemainDuration += mediaInfo.getDuration();
            mTotalRecordDuration -= mediaInfo.getDuration();
            if (!TextUtils.isEmpty(filePath)) {
                FileUtil.deleteFile(filePath);
                mVideoList.remove(lastIndex);
            }
        }
        // The listener and player are notified even when the list was empty.
        if (mOnRecodeListener != null) {
            mOnRecodeListener.deleteProgressSegment();
        }

        if (mVideoPlayer != null) {
            // The cast applies before the division, so a total of 7,500,000 becomes 7500.
            mVideoPlayer.deleteLastVideo((int) mTotalRecordDuration / 1000);
        }
    }

    @Override
    public void deleteAll() {
        ThreadPool threadPool = ThreadPool.Builder.single()
                .setImmediatelyShutdown(true).builder();
        // Files are deleted on a background thread from a copy of the list. mVideoList is cleared
        // and mRemainDuration restored here.
        final List<MediaInfo> deletedList = new ArrayList<>(mVideoList);
        for (MediaInfo mediaInfo : deletedList) {
            if (mediaInfo != null) {
                mRemainDuration += mediaInfo.getDuration();
            }
        }
        mVideoList.clear();
        mTotalRecordDuration = 0;
        threadPool.execute(() -> {
            for (MediaInfo mediaInfo : deletedList) {
                if (mediaInfo == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(mediaInfo.getFileName())) {
                    FileUtil.deleteFile(mediaInfo.getFileName());
                }
            }
        });

        if (mVideoPlayer != null) {
            mVideoPlayer.deleteAll();
        }
    }

    @Override
    public void setOnRecordListener(OnRecodeListener onRecodeListener) {
        mOnRecodeListener = onRecodeListener;
    }

    @Override
    public void setOnConcatVideoListener(OnConcatVideoListener onConcatVideoListener) {
        mOnConcatVideoListener = onConcatVideoListener;
    }

    @Override
    protected void setEglCurrentContext() {
        // eglGetCurrentContext returns the context current on the calling thread, so this must run
        // on the GL thread; the context reaches the encoder through mVideoParams.
        mVideoParams.setEglContext(EGL14.eglGetCurrentContext());
    }

    @Override
    protected void frameAvailableSoon(final int textureId, final long timestamp) {
        // Same test as isRecording: frames are handed to the recorder only while a segment is
        // active.
        if (mOperateStarted && mMediaRecorder != null && mMediaRecorder.isRecording()) {
            int textureId2 = textureId;
            if (mNeedProcessEncode) {
                // 编码前先处理纹理
                textureId2 = mCameraRenderManager.processEncode(textureId2,mVideoWidth,mVideoHeight);
            }
            mMediaRecorder.frameAvailable(textureId2, timestamp);
        }
    }

    @Override
    public void onRecordStart() {
        if (mOnRecodeListener != null) {
            mOnRecodeListener.onStartRecord();
        }
        if (mVideoPlayer != null) {
            // The player position is the total before this segment, e.g. 4,000,000 gives 4000.
            mVideoPlayer.onStartRecord((int) mTotalRecordDuration / 1000);
        }
    }

    @Override
    public void onRecording(long curTimestamp) {
        // Progress covers all segments, e.g. 5,000,000 saved plus 2,000,000 in the current segment
        // reports 7,000,000.
        float totalTimestamp = mTotalRecordDuration + curTimestamp;
        if (mOnRecodeListener != null) {
            mOnRecodeListener.onProgress(totalTimestamp);
        }
        // Stops when this segment alone passes the remaining time, e.g. with 10,000,000 left it
        // stops once curTimestamp exceeds that; repeated calls are absorbed by the mOperateStarted
        // check in stopRecord.
        if (curTimestamp > mRemainDuration) {
            stopRecord();
        }
    }

    @Override
    public void onRecordFinish(RecordInfo recordInfo) {
        if (recordInfo.getType() == MediaType.AUDIO) {
            mAudioInfo = recordInfo;
        } else if (recordInfo.getType() == MediaType.VIDEO) {
            mVideoInfo = recordInfo;
            // The share is taken against the max duration held in the video params, which the last
            // max-duration setter wrote.
            mCurrentProgress = recordInfo.getDuration() * 1.0f / mVideoParams.getMaxDuration();
        }

        // Reports arriving after the recorder was released are stored but go no further.
        if (mMediaRecorder == null) {
            return;
        }
        // With audio on, the first of the two reports only stores its info and returns; the second
        // completes the segment.
        if (mMediaRecorder.enableAudio() && (mAudioInfo == null || mVideoInfo == null)) {
            return;
        }

        // The segment is saved under the path chosen in startRecord; remaining and total time move
        // by the video duration.
        mVideoList.add(new MediaInfo(mCurrentFile, mVideoInfo.getDuration()));
        mRemainDuration -= mVideoInfo.getDuration();
        mTotalRecordDuration += mVideoInfo.getDuration();
        mAudioInfo = null;
        mVideoInfo = null;
        if (mOnRecodeListener != null) {
            mOnRecodeListener.addProgressSegment(mCurrentProgress);
        }
        mCurrentProgress = 0;

        // Released so the next startRecord can build a fresh recorder.
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mOnRecodeListener != null) {
            mOnRecodeListener.onStopRecord();
        }

        // Combining happens when no time is left or doCombineVideo asked for it; type 0 only hands
        // back the paths.
        if (mPreviewType == 0 && (mRemainDuration <= 0 || mCombineVideo)) {
            normalPreviewCallbackVideos();
        }
        if (mPreviewType == 1 && (mRemainDuration <= 0 || mCombineVideo)) {
            duetPreviewCombineVideos();
        }
        if (mVideoPlayer != null) {
            // The player jumps to the end of recorded footage, e.g. a total of 9,000,000 seeks to
            // 9000.
            mVideoPlayer.seekTo((int) mTotalRecordDuration / 1000);
        }
    }

    private void combineVideos() {
        // Any preview type other than 0 takes the type 1 path.
        if (mPreviewType == 0) {
            normalPreviewCallbackVideos();
        } else {
            duetPreviewCombineVideos();
        }
    }

    private void stopCameraPreviewIfNeed() {
        if (!mIsPaused && mHandler != null) {
            // Stops the preview 1000 ms later, skipped while paused or without a handler.
            mHandler.postDelayed(this::stopCameraPreview, 1000);
        }
    }

    private void duetPreviewCombineVideos() {
        //需要预览合成视频，通知相机停止预览
        mCombineVideo = false;
        // Returns with nothing to combine or while a combine is running; the guard is set only
        // after these checks, so early returns leave it unchanged.
        if (mVideoList.size() < 1) {
            return;
        }
        if (mIsCombiningVideo) {
            return;
        }
        stopCameraPreview();
        mIsCombiningVideo = true;
        // One segment with a listener skips concatenation and goes straight to processing; without
        // a listener it goes through VideoCombineTask like several segments.
        if (mVideoList.size() == 1) {
            if (mOnConcatVideoListener != null) {
                mOnConcatVideoListener.onStartConcat();
                createProcessManager(mVideoList.get(0).getFileName());
                return;
            }
        }
        List<String> cameraPaths = new ArrayList<>();
        for (MediaInfo mediaInfo : mVideoList) {
            if (mediaInfo == null) {
                continue;
            }
            if (!TextUtils.isEmpty(mediaInfo.getFileName())) {
                cameraPaths.add(mediaInfo.getFileName());
            }
        }
        // The merged output goes to a new path from SDCardUtil, and success hands it to
        // createProcessManager.
        String targetPath = SDCardUtil.getVideoPath(mContext);
        VideoCombineTask videoCombineTask = new VideoCombineTask(cameraPaths, targetPath,
                new VideoCombineTask.OnCombineListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String filePath) {
                        createProcessManager(filePath);
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        if (mOnConcatVideoListener != null) {
                            mOnConcatVideoListener.onFailed(errorCode);
                        }
                        // Clears the guard so a later combine can try again.
                        mIsCombiningVideo = false;
                    }
                });
        // Each combine runs on a newly created cached thread pool.
        videoCombineTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void createProcessManager(String filePath) {
        // Uses the duet type, size and mVideoPath from the setters below, so they must be set
        // before combining; mOnProcessListener receives the outcome.
        mProcessManager = new ProcessManager.Builder(mContext)
                .setDuetType(mDuetType)
                .setVideoWidth(mDuetVideoWidth)
                .setVideoHeight(mDuetVideoHeight)
                .setCameraFile(filePath)
                .setVideoFile(mVideoPath)
                .setCodecListener(mOnProcessListener)
                .build();
    }

    private void normalPreviewCallbackVideos() {
        mCombineVideo = false;
        // No merging here: the non-empty segment paths go to the listener as they are.
        if (mVideoList.size() < 1) {
            return;
        }
        List<String> cameraPaths = new ArrayList<>();
        for (MediaInfo mediaInfo : mVideoList) {
            if (mediaInfo == null) {
                continue;
            }
            if (!TextUtils.isEmpty(mediaInfo.getFileName())) {
                cameraPaths.add(mediaInfo.getFileName());
            }
        }
        if (mOnConcatVideoListener != null) {
            mOnConcatVideoListener.onSuccess(cameraPaths);
        }
    }

    /**
     * Receives the outcome of the ProcessManager; every callback clears mIsCombiningVideo.
     */
    private final OnProcessListener mOnProcessListener = new OnProcessListener() {
        @Override
        public void onFinished(String path) {
            mIsCombiningVideo = false;
            // Frees the processor and reports the single output path as a one-item list.
            if (mProcessManager != null) {
                mProcessManager.release();
                mProcessManager = null;
            }
            if (mOnConcatVideoListener!=null) {
                List<String> videoList = new ArrayList<>();
                videoList.add(path);
                mOnConcatVideoListener.onSuccess(videoList);
            }
            System.gc();
        }

        @Override
        public void onProgress(int progress) {
            // Each progress report clears the guard and schedules the camera preview stop.
            mIsCombiningVideo = false;
            if (mOnConcatVideoListener!=null) {
                mOnConcatVideoListener.onProgress(progress);
            }
            stopCameraPreviewIfNeed();
        }

        @Override
        public void onFailed(int errorCode) {
            if (mProcessManager != null) {
                // The processor is stopped before it is released, which onFinished does not do.
                mProcessManager.onStop();
                mProcessManager.release();
                mProcessManager = null;
            }
            if (mOnConcatVideoListener!=null) {
                mOnConcatVideoListener.onFailed(errorCode);
            }
            mIsCombiningVideo = false;
        }
    };

    @Override
    public void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
        // Also passed to the player when one exists; createProcessManager reads it later as the
        // second input.
        if (mVideoPlayer != null) {
            mVideoPlayer.setVideoPath(mVideoPath);
        }
    }

    @Override
    public void setDuetType(int duetType) {
        mDuetType = duetType;
    }

    @Override
    public void setDuetVideoSize(int duetVideoWidth, int duetVideoHeight) {
        mDuetVideoWidth = duetVideoWidth;
        mDuetVideoHeight = duetVideoHeight;
    }

    @Override
    public void startPlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.onStartPlay();
        }
    }

    @Override
    public void stopPlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.onStopPlay();
        }
    }

    @Override
    public boolean isPlaying() {
        // False when no player exists, as with preview type 0.
        if (mVideoPlayer != null) {
            return mVideoPlayer.isPlaying();
        }
        return false;
    }
}
