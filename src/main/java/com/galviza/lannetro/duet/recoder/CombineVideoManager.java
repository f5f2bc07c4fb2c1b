/*
 * Plays a reference video through a MediaPlayerWrapper while the user records, then merges that
 * video with a recorded file on a background handler. The instance initializer fetches the
 * "combineVideo" handler and creates the wrapper, so every public method can delegate to the
 * wrapper without null checks. initVideoPath has to run before startCombineVideo, because the
 * combine task passes mVideoPath as the first input to DuetCombinerManager. Results reach the
 * caller only through the OnCombineListener, which is read when each callback fires. The finished
 * file's path is taken from MediaMuxerEngine's shared companion state, not from the onSuccess
 * argument.
 */
package com.galviza.lannetro.duet.recoder;

import android.view.SurfaceView;

import com.galviza.lannetro.duet.listener.OnCombineListener;
import com.galviza.lannetro.duet.muxer.DuetCombinerManager;
import com.galviza.lannetro.duet.muxer.ICombinerCallback;
import com.galviza.lannetro.duet.muxer.MediaMuxerEngine;
import com.galviza.lannetro.duet.utils.HandlerManager;
import com.galviza.lannetro.duet.wrapper.MediaPlayerWrapper;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

@Metadata
public final class CombineVideoManager {

    /**
     * Holds the combiner most recently created by startCombineVideo; it is replaced on each run
     * and is null until the first posted task executes.
     */
    DuetCombinerManager mDuetCombinerManager;
    String mVideoPath;
    private HandlerManager.HandlerProxy mCombinerHandler;


    private SurfaceView videoSurfaceView;
    private MediaPlayerWrapper mMediaPlayerWrapper;
    private OnCombineListener combineListener;


    public final SurfaceView getVideoSurfaceView() {
        return this.videoSurfaceView;
    }

    /**
     * The surface is forwarded to the wrapper only when it is non-null; passing null clears the
     * field here and leaves the wrapper untouched.
     */
    public final void setVideoSurfaceView(SurfaceView surfaceView) {
        this.videoSurfaceView = surfaceView;
        SurfaceView videoSurfaceView = this.videoSurfaceView;
        if (videoSurfaceView != null) {
            mMediaPlayerWrapper.setMSurfaceView(videoSurfaceView);
        }
    }

    public final OnCombineListener getCombineListener() {
        return this.combineListener;
    }

    public final void setCombineListener(OnCombineListener onCombineListener) {
        this.combineListener = onCombineListener;
    }


    {
        // Runs before any constructor body, so mCombinerHandler and mMediaPlayerWrapper are
        // non-null for every method below; checkNotNullExpressionValue throws at once if the
        // manager returns no handler.
        HandlerManager.HandlerProxy handler = HandlerManager.getInstance().getHandler("combineVideo");
        Intrinsics.checkNotNullExpressionValue(handler, "HandlerManager.getInstan…etHandler(\"combineVideo\")");
        this.mCombinerHandler = handler;
        this.mMediaPlayerWrapper = new MediaPlayerWrapper();
    }


    /**
     * Stores the path before opening it, so a later startCombineVideo merges the same video that
     * is playing; the null check below cannot fire, because the field was just set from a non-null
     * parameter.
     */
    public final void initVideoPath(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        this.mVideoPath = path;
        MediaPlayerWrapper mediaPlayerWrapper = this.mMediaPlayerWrapper;
        String videoPath = this.mVideoPath;
        if (videoPath == null) {
            Intrinsics.throwNpe();
        }
        mediaPlayerWrapper.openMedia(videoPath);
    }


    public final void onStartPlayer() {
        this.mMediaPlayerWrapper.startPlayer();
    }

    public final void onPausePlayer() {
        this.mMediaPlayerWrapper.pausePlayer();
    }

    /**
     * The wrapper's first-record handling runs before playback starts, and onStopRecord pauses the
     * player, so each recording stretch pairs with one stretch of reference playback.
     */
    public final void onStartRecord() {
        this.mMediaPlayerWrapper.handlerFirstRecord();
        this.mMediaPlayerWrapper.startPlayer();
    }

    public final void onStopRecord() {
        this.mMediaPlayerWrapper.pausePlayer();
    }

    public final void insertSegment() {
        this.mMediaPlayerWrapper.insertSegment();
    }

    public final void onDeleteLastVideo() {
        this.mMediaPlayerWrapper.onDeleteVideo();
    }

    /**
     * Returns the wrapper's boxed result as is.
     */
    public final Boolean isPlaying() {
        return this.mMediaPlayerWrapper.isPlaying();
    }

    public final void loadMediaPlayer() {
        this.mMediaPlayerWrapper.loadMediaPlayer();
    }

    public final void release() {
        this.mMediaPlayerWrapper.releasePlayer();
    }


    /**
     * Returns at once; the whole combine, including onStartCombine, runs later on the
     * "combineVideo" handler, and mode is passed through to DuetCombinerManager unchanged.
     */
    public final void startCombineVideo(final int mode, final String filePath) {
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                OnCombineListener onCombineListener = CombineVideoManager.this.getCombineListener();
                if (onCombineListener != null) {
                    onCombineListener.onStartCombine();
                }
                // The reference video from initVideoPath is the first input and the caller's
                // recorded file is the second; mVideoPath is null if initVideoPath was never
                // called.
                DuetCombinerManager duetCombinerManager = new DuetCombinerManager(CombineVideoManager.this.mVideoPath, filePath, mode);
                CombineVideoManager.this.mDuetCombinerManager = duetCombinerManager;
                DuetCombinerManager combinerManager = CombineVideoManager.this.mDuetCombinerManager;
                if (combinerManager != null) {
                    combinerManager.startCombine(new ICombinerCallback() {

                        @Override
                        public void onProcess(int i) {
                            // Progress and onSuccess fall back to the interface defaults, so the
                            // listener hears nothing until onCombinerDone or onFailed.
                            ICombinerCallback.DefaultImpls.onProcess(this, i);
                        }

                        @Override
                        public void onSuccess(String path) {
                            Intrinsics.checkNotNullParameter(path, "path");
                            ICombinerCallback.DefaultImpls.onSuccess(this, path);
                        }

                        @Override
                        public void onCombinerDone() {
                            OnCombineListener combineListener = CombineVideoManager.this.getCombineListener();
                            if (combineListener != null) {
                                // The output path is read from MediaMuxerEngine's companion at
                                // completion time, so it reflects whatever that shared state holds
                                // when the callback fires.
                                combineListener.onComplete(MediaMuxerEngine.Companion.getMPath());
                            }
                        }

                        @Override
                        public void onFailed() {
                            OnCombineListener combineListener = CombineVideoManager.this.getCombineListener();
                            if (combineListener != null) {
                                combineListener.onFailed();
                            }
                        }
                    });
                }
            }
        };
        this.mCombinerHandler.post(runnable);
    }
}
