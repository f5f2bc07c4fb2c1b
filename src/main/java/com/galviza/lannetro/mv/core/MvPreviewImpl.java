/*
 * Plays merge.mp4, plus bg.mp3 when that file exists, through an ExoPlayer into the Surface the
 * base class creates. It numbers every rendered video frame so the GL side can pick the matching
 * animation frame. Every player call is posted to one HandlerThread, so the player is built,
 * driven and released on the same thread. setVideoSurface builds and prepares a new player for
 * each surface creation, and onPause releases it, so every pause and resume cycle recreates the
 * player. Recording goes to MvMediaRecorder: mRecording blocks a second start, and an internal
 * listener clears the recorder before forwarding results to the caller's listener.
 */
package com.galviza.lannetro.mv.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;
import com.galviza.lannetro.media.log.LogHelper;
import com.galviza.lannetro.mv.recorder.MvMediaRecorder;
import com.galviza.lannetro.media.utils.FileUtil;

import java.util.Objects;

public class MvPreviewImpl extends MvPreview implements OnRecordControl {

    /**
     * Installed on each recorder. It releases and drops the recorder, forwards the result, then
     * clears mRecording.
     */
    private final OnRecordListener mRecordListener;

    /**
     * The caller's listener from the Builder; it may be null, so each forward checks it first.
     */
    private final OnRecordListener mOnRecordListener;

    private final VideoFrameMetadataListener mMetadataListener;

    private SimpleExoPlayer mSimpleExoPlayer;

    /*
     * handle the all of the behavior of ExoPlayer
     */
    private Handler mExoPlayerManagerHandler;

    private MvMediaRecorder mMvMediaRecorder;

    /**
     * Next frame index to assign; it wraps after mTotalFrames and is reset to 0 when the player is
     * released.
     */
    private int mCurrentFrame = 0;

    /**
     * Shared by all instances and used to give each player thread a distinct name, for example
     * MvExoPlayer0 and then MvExoPlayer1.
     */
    private static int mMvReferenceCount;

    /**
     * Remembers the last onStartPlay or onPausePlay, so a player rebuilt after resume starts
     * playing only if playback was enabled.
     */
    private volatile boolean mEnablePlayMv = true;

    private volatile boolean mRecording;

    public MvPreviewImpl(Builder builder) {
        super(builder);
        /*
         * Map the release timestamp of each video frame to its frame index,
         * the GL thread looks the index up after latching the frame.
         * */
        mMetadataListener = (presentationTimeUs, releaseTimeNs, format, mediaFormat) -> {
            if (mCurrentFrame > mTotalFrames) {
                mVideoFrameHashMap.clear();
                mCurrentFrame = 0;
            }
            mVideoFrameHashMap.put(releaseTimeNs, mCurrentFrame);
            mCurrentFrame++;
        };

        /*mRecordListener is registered in mMvMediaRecorder.setRecordListener*/
        mRecordListener = new OnRecordListener() {
            @Override
            public void onSuccess(String videoPath, String photoPath) {
                LogHelper.d(TAG, "MvMediaRecorder onSuccess");
                if (mMvMediaRecorder != null) {
                    mMvMediaRecorder.release();
                    mMvMediaRecorder = null;
                }
                if (mOnRecordListener != null) {
                    mOnRecordListener.onSuccess(videoPath, photoPath);
                }
                // The flag is cleared only after the caller's callback returns, so an
                // onStartRecord made from inside that callback is ignored.
                mRecording = false;
                LogHelper.d(TAG, "videoPath: " + videoPath + ", photoPath: " + photoPath);

            }

            @Override
            public void onProgress(int progress) {
                LogHelper.d(TAG, "progress = " + progress);
                if (mOnRecordListener != null) {
                    mOnRecordListener.onProgress(progress);
                }
            }

            @Override
            public void onFailed(int error) {
                LogHelper.e(TAG, "MvMediaRecorder onFailed error code = " + error);
                if (mMvMediaRecorder != null) {
                    mMvMediaRecorder.release();
                    mMvMediaRecorder = null;
                }
                if (mOnRecordListener != null) {
                    mOnRecordListener.onFailed(error);
                }
                mRecording = false;

            }
        };
        mOnRecordListener = builder.onRecordListener;

        // Dedicated looper that runs every runOnExoThread task in posting order.
        HandlerThread handlerThread = new HandlerThread("MvExoPlayer" + mMvReferenceCount++);
        handlerThread.start();
        mExoPlayerManagerHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * The player is stopped and released on its own thread, and the base class then queues the
     * release of the GL objects and pauses the view.
     */
    @Override
    public void onPause() {
        /*
         * player must pause and prepare for resume in GLSurfaceView,
         * because of the same setVideoSurface function in mGLSurfaceView
         * onResume->()->setVideoSurface
         * onPause->()->player.pause/release
         *
         * */
        runOnExoThread(() -> onPauseExo());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Inside the posted task, queued work is removed and the looper quits; after that,
        // runOnExoThread drops all further tasks.
        mMvReferenceCount--;
        runOnExoThread(() -> onReleaseExoAndHandler());
        super.onDestroy();
    }

    @Override
    public void onStartPlay() {
        LogHelper.i(TAG, "onStartPlay Mv");
        runOnExoThread(() -> {
            if (mSimpleExoPlayer != null) {
                // The flag changes only when a player exists.
                mEnablePlayMv = true;
                mSimpleExoPlayer.play();
            }
        });
    }

    @Override
    public void onPausePlay() {
        LogHelper.i(TAG, "onPausePlay Mv");
        runOnExoThread(() -> {
            if (mSimpleExoPlayer != null) {
                mEnablePlayMv = false;
                mSimpleExoPlayer.pause();
            }
        });
    }

    /**
     * Starts recording, optionally pausing the preview playback first.
     *
     * @param pausePlayback whether to pause the playback before recording
     */
    @Override
    public void onStartRecord(boolean pausePlayback) {
        /*if recording, do nothing*/
        if (mRecording) {
            LogHelper.e(TAG, "Recording = " + mRecording);
            return;
        }
        // The pause is only posted, so the recorder may start before playback actually stops.
        if (pausePlayback) {
            runOnExoThread(() -> {
                if (mSimpleExoPlayer != null) {
                    mSimpleExoPlayer.pause();
                }
            });
        }
        LogHelper.e(TAG, "onStartRecord");
        // The recorder is created on the calling thread and reads mFolder and the current image
        // list, separately from the preview player.
        if (mMvMediaRecorder == null) {
            mRecording = true;
            mMvMediaRecorder = new MvMediaRecorder(mContext, mFolder, mBitmaps);
            mMvMediaRecorder.setRecordListener(mRecordListener);
            mMvMediaRecorder.startRecorder();
        }
    }

    @Override
    public void onStartRecord() {
        onStartRecord(true);
    }

    /**
     * Stops and drops the recorder directly, without waiting for its callbacks. Playback then
     * resumes whether or not onPausePlay paused it earlier.
     */
    @Override
    public void onStopRecord() {
        LogHelper.i(TAG, "onStopRecord");
        if (mMvMediaRecorder != null) {
            mMvMediaRecorder.stopRecorder();
            mMvMediaRecorder = null;
        }
        mRecording = false;
        runOnExoThread(() -> {
            if (mSimpleExoPlayer != null) {
                mSimpleExoPlayer.play();
            }
        });
    }

    /**
     * Merges the video with the optional audio so both tracks play together, and builds a new
     * player that waits to be given a surface and prepared.
     */
    private void onCreateExoPlayer() {
        runOnExoThread(() -> {
            String merge = mFolder + "merge.mp4";
            String bg = mFolder + "bg.mp3";
            DefaultDataSourceFactory factory = new DefaultDataSourceFactory(mContext);
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource
                    .Factory(factory)
                    .createMediaSource(MediaItem.fromUri(merge));
            ProgressiveMediaSource audioSource;
            MergingMediaSource mediaSource;
            if (FileUtil.isFileExists(bg)) {
                audioSource = new ProgressiveMediaSource
                        .Factory(factory)
                        .createMediaSource(MediaItem.fromUri(bg));
                mediaSource = new MergingMediaSource(new MediaSource[]{videoSource, audioSource});
            } else {
                mediaSource = new MergingMediaSource(new MediaSource[]{videoSource});
            }

            DefaultTrackSelector trackSelector = new DefaultTrackSelector(mContext);
            mSimpleExoPlayer = new SimpleExoPlayer.Builder(mContext)
                    .setTrackSelector(trackSelector)
                    .build();
            mSimpleExoPlayer.setPlayWhenReady(false);
            // repeat all
            mSimpleExoPlayer.setRepeatMode(2);
            mSimpleExoPlayer.setMediaSource(mediaSource);

            mSimpleExoPlayer.addAnalyticsListener(new EventLogger(trackSelector));

            // Throws inside the posted task if the player has no video component. Otherwise every
            // rendered frame reaches mMetadataListener.
            Objects.requireNonNull(mSimpleExoPlayer.getVideoComponent()).setVideoFrameMetadataListener(mMetadataListener);
        });
    }

    /**
     * Both tasks go to the same looper in order, so the player exists before its surface is set.
     */
    @Override
    protected void setVideoSurface(Surface surface) {
        onCreateExoPlayer();

        runOnExoThread(() -> {
            /*set the video surface to simpleExoPlayer*/
            if (mSimpleExoPlayer != null) {
                mSimpleExoPlayer.setVideoSurface(surface);

                mSimpleExoPlayer.prepare();
                // Auto-plays only if the last play or pause request was a play.
                if (mEnablePlayMv) {
                    mSimpleExoPlayer.play();
                }
            }
        });
    }

    /**
     * After the release, the map is cleared and the counter reset, so the next player numbers
     * frames from 0 and old timestamps cannot match.
     */
    private void onPauseExo() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer.stop();
            mSimpleExoPlayer.pause();
            mSimpleExoPlayer.release();
            mSimpleExoPlayer = null;
            mVideoFrameHashMap.clear();
            mCurrentFrame = 0;
        }
    }

    private void onReleaseExoAndHandler() {
        if (mExoPlayerManagerHandler != null) {
            mExoPlayerManagerHandler.removeCallbacksAndMessages(null);
            mExoPlayerManagerHandler.getLooper().quitSafely();
            mExoPlayerManagerHandler = null;
        }
    }

    /**
     * Does nothing once the handler is null, which is after the destroy task has run.
     */
    private void runOnExoThread(Runnable runnable) {
        if (mExoPlayerManagerHandler != null) {
            mExoPlayerManagerHandler.post(runnable);
        }
    }
}
