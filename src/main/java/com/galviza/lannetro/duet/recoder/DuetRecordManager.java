/*
 * Duet recording manager built on BaseRecordWrapper: it keeps a reference video playing through a
 * MediaPlayerWrapper in step with the base class's record, pause, delete and release hooks, then
 * merges the recorded segments with that video. The instance initializer bumps a shared counter
 * and uses it to name its preview, record and combiner handlers, so each instance gets distinct
 * handler names. Recorded segments live in mPaths. combine first concatenates them with
 * CombinerManager when there is more than one, then passes the result and mVideoPath to
 * DuetCombinerManager on the combiner handler. Completion goes to IRecordCallback, with the path
 * read from MediaMuxerEngine's companion.
 */
package com.galviza.lannetro.duet.recoder;

import android.view.SurfaceView;

import com.galviza.lannetro.duet.IRecordCallback;
import com.galviza.lannetro.duet.model.SubSection;
import com.galviza.lannetro.duet.muxer.CombinerManager;
import com.galviza.lannetro.duet.muxer.DuetCombinerManager;
import com.galviza.lannetro.duet.muxer.ICombinerCallback;
import com.galviza.lannetro.duet.muxer.MediaMuxerEngine;
import com.galviza.lannetro.duet.utils.HandlerManager;
import com.galviza.lannetro.duet.wrapper.MediaPlayerWrapper;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;
import kotlin.NotImplementedError;

import java.util.ArrayList;

@Metadata
public final class DuetRecordManager extends BaseRecordWrapper {

    CombinerManager mCombinerManager;
    DuetCombinerManager mDuetCombinerManager;

    /**
     * The recorded segments. combine uses element 0's path directly when the list holds one
     * segment, and hands the whole list to CombinerManager when it holds more.
     */
    private ArrayList<SubSection> mPaths = new ArrayList<>();
    private IRecordCallback recordCallback;

    /**
     * Starts empty and is replaced by initVideoPath or setMVideoPath; it becomes the first input
     * of the duet merge.
     */
    private String mVideoPath = "";
    private SurfaceView videoSurfaceView;

    private HandlerManager.HandlerProxy mCombinerHandler;
    private MediaPlayerWrapper mMediaPlayerWrapper;

    /**
     * Public fields that the initializer assigns; the getters below throw an
     * uninitialized-property error if either field is read while null.
     */
    public HandlerManager.HandlerProxy mPreviewHandler;
    public HandlerManager.HandlerProxy mRecordHandler;

    /**
     * Raises an error through Intrinsics.throwUninitializedPropertyAccessException when read before
     * the initializer has set it.
     */
    @Override
    public HandlerManager.HandlerProxy getMPreviewHandler() {
        HandlerManager.HandlerProxy handlerProxy = this.mPreviewHandler;
        if (handlerProxy == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPreviewHandler");
        }
        return handlerProxy;
    }

    @Override
    public void setMPreviewHandler(HandlerManager.HandlerProxy handlerProxy) {
        Intrinsics.checkNotNullParameter(handlerProxy, "<set-?>");
        this.mPreviewHandler = handlerProxy;
    }

    @Override
    public HandlerManager.HandlerProxy getMRecordHandler() {
        HandlerManager.HandlerProxy handlerProxy = this.mRecordHandler;
        if (handlerProxy == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mRecordHandler");
        }
        return handlerProxy;
    }

    @Override
    public void setMRecordHandler(HandlerManager.HandlerProxy handlerProxy) {
        Intrinsics.checkNotNullParameter(handlerProxy, "<set-?>");
        this.mRecordHandler = handlerProxy;
    }

    @Override
    public ArrayList<SubSection> getMPaths() {
        return this.mPaths;
    }

    /**
     * The setter rejects null, so getMPaths callers such as combine can call size() without a null
     * check as long as the list is only replaced here.
     */
    @Override
    public void setMPaths(ArrayList<SubSection> paths) {
        Intrinsics.checkNotNullParameter(paths, "<set-?>");
        this.mPaths = paths;
    }

    @Override
    public IRecordCallback getRecordCallback() {
        return this.recordCallback;
    }

    @Override
    public void setRecordCallback(IRecordCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    @Override
    public SurfaceView getVideoSurfaceView() {
        return this.videoSurfaceView;
    }

    /**
     * Forwards the value through getVideoSurfaceView, so the wrapper receives the same surface
     * that was just stored; a null surface is kept here but not passed on.
     */
    @Override
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        this.videoSurfaceView = surfaceView;
        SurfaceView currentSurfaceView = this.videoSurfaceView;
        if (currentSurfaceView != null) {
            MediaPlayerWrapper mediaPlayerWrapper = this.mMediaPlayerWrapper;
            if (mediaPlayerWrapper != null) {
                mediaPlayerWrapper.setMSurfaceView(getVideoSurfaceView());
            }
        }
    }

    public final String getMVideoPath() {
        return this.mVideoPath;
    }

    public final void setMVideoPath(String videoPath) {
        Intrinsics.checkNotNullParameter(videoPath, "<set-?>");
        this.mVideoPath = videoPath;
    }

    /**
     * The path is stored even when there is no wrapper, so combine can still use it as the duet
     * input.
     */
    @Override
    public void initVideoPath(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        this.mVideoPath = path;
        MediaPlayerWrapper mediaPlayerWrapper = this.mMediaPlayerWrapper;
        if (mediaPlayerWrapper != null) {
            mediaPlayerWrapper.openMedia(this.mVideoPath);
        }
    }

    /**
     * Base-class hook after a segment is deleted; it forwards to the wrapper's onDeleteVideo so
     * the player side is kept in step with the segment list.
     */
    @Override
    protected void onDeleteDone() {
        MediaPlayerWrapper mediaPlayerWrapper = this.mMediaPlayerWrapper;
        if (mediaPlayerWrapper != null) {
            mediaPlayerWrapper.onDeleteVideo();
        }
    }

    @Override
    protected void onAddSubSection() {
        MediaPlayerWrapper mediaPlayerWrapper = this.mMediaPlayerWrapper;
        if (mediaPlayerWrapper != null) {
            mediaPlayerWrapper.insertSegment();
        }
    }

    @Override
    public void startPlayer() {
        MediaPlayerWrapper mediaPlayerWrapper = this.mMediaPlayerWrapper;
        if (mediaPlayerWrapper != null) {
            mediaPlayerWrapper.startPlayer();
        }
    }

    @Override
    public void pausePlayer() {
        MediaPlayerWrapper mediaPlayerWrapper = this.mMediaPlayerWrapper;
        if (mediaPlayerWrapper != null) {
            mediaPlayerWrapper.pausePlayer();
        }
    }

    /**
     * The base start logic runs first; then the wrapper's first-record handling runs, and only
     * then does the reference video start playing.
     */
    @Override
    protected void onStartRecord() {
        super.onStartRecord();
        MediaPlayerWrapper mediaPlayerWrapper = this.mMediaPlayerWrapper;
        if (mediaPlayerWrapper != null) {
            mediaPlayerWrapper.handlerFirstRecord();
        }
        MediaPlayerWrapper playerWrapper = this.mMediaPlayerWrapper;
        if (playerWrapper != null) {
            playerWrapper.startPlayer();
        }
    }

    /**
     * Pauses the reference video after the base class stops recording, mirroring the start order
     * in onStartRecord.
     */
    @Override
    protected void onBaseStopRecord() {
        super.onBaseStopRecord();
        MediaPlayerWrapper mediaPlayerWrapper = this.mMediaPlayerWrapper;
        if (mediaPlayerWrapper != null) {
            mediaPlayerWrapper.pausePlayer();
        }
    }

    /**
     * Returns false without side effects when there are no segments. Otherwise it stops the
     * preview and queues the merge, so true means queued, not finished.
     */
    @Override
    public boolean combine() {
        if (getMPaths().size() == 0) {
            return false;
        }
        stopPreview();
        this.mCombinerHandler.post(new Runnable() {


            @Override
            public void run() {
                // Checked again because the list can change between posting and running; an empty
                // list makes the task end silently, with no callback.
                if (getMPaths().size() == 0) {
                    return;
                }
                // Example: one segment is used as is. With three segments, all three go to
                // CombinerManager with the current mute flag, and the path then becomes
                // MediaMuxerEngine's shared output path.
                String mPath = ((SubSection) getMPaths().get(0)).getMPath();
                if (getMPaths().size() > 1) {
                    CombinerManager combinerManager = new CombinerManager(getMPaths());
                    mCombinerManager = combinerManager;
                    if (combinerManager != null) {
                        combinerManager.startCombine(getMute());
                    }
                    mPath = MediaMuxerEngine.Companion.getMPath();
                }
                // This overload always uses mode 0; combine(int) passes the caller's mode instead.
                DuetCombinerManager duetCombinerManager = new DuetCombinerManager(getMVideoPath(), mPath, 0);
                mDuetCombinerManager = duetCombinerManager;
                if (duetCombinerManager != null) {
                    duetCombinerManager.startCombine(new ICombinerCallback() {

                        @Override
                        public void onProcess(int i) {
                            ICombinerCallback.DefaultImpls.onProcess(this, i);
                        }

                        @Override
                        public void onSuccess(String path) {
                            Intrinsics.checkNotNullParameter(path, "path");
                            ICombinerCallback.DefaultImpls.onSuccess(this, path);
                        }

                        @Override
                        public void onCombinerDone() {
                            // The callback is read when the merge finishes, so one set after
                            // combine was called still receives the result path.
                            IRecordCallback recordCallback = getRecordCallback();
                            if (recordCallback != null) {
                                recordCallback.onComplete(MediaMuxerEngine.Companion.getMPath());
                            }
                        }

                        @Override
                        public void onFailed() {
                            throw new NotImplementedError("An operation is not implemented: Not yet implemented");
                        }
                    });
                }
            }
        });
        return true;
    }

    /**
     * Identical to combine() except that mode reaches DuetCombinerManager, so changes to the merge
     * steps have to be made in both.
     */
    @Override
    public boolean combine(final int mode) {
        if (getMPaths().size() == 0) {
            return false;
        }
        stopPreview();
        this.mCombinerHandler.post(new Runnable() {

            @Override
            public void run() {
                if (getMPaths().size() == 0) {
                    return;
                }
                String mPath = ((SubSection) getMPaths().get(0)).getMPath();
                if (getMPaths().size() > 1) {
                    CombinerManager combinerManager = new CombinerManager(getMPaths());
                    mCombinerManager = combinerManager;
                    if (combinerManager != null) {
                        combinerManager.startCombine(getMute());
                    }
                    mPath = MediaMuxerEngine.Companion.getMPath();
                }
                DuetCombinerManager duetCombinerManager = new DuetCombinerManager(getMVideoPath(), mPath, mode);
                mDuetCombinerManager = duetCombinerManager;
                if (duetCombinerManager != null) {
                    duetCombinerManager.startCombine(new ICombinerCallback() {

                        @Override
                        public void onProcess(int i) {
                            ICombinerCallback.DefaultImpls.onProcess(this, i);
                        }

                        @Override
                        public void onSuccess(String path) {
                            Intrinsics.checkNotNullParameter(path, "path");
                            ICombinerCallback.DefaultImpls.onSuccess(this, path);
                        }

                        @Override
                        public void onCombinerDone() {
                            IRecordCallback recordCallback = getRecordCallback();
                            if (recordCallback != null) {
                                recordCallback.onComplete(MediaMuxerEngine.Companion.getMPath());
                            }
                        }

                        @Override
                        public void onFailed() {
                            throw new NotImplementedError("An operation is not implemented: Not yet implemented");
                        }
                    });
                }
            }
        });
        return true;
    }


    {

        // TAG is shared through the companion, so each new instance overwrites it. The counter is
        // incremented before the names are built: if num was 0, this instance uses mix_preview1,
        // mix_record1 and mix_combiner1.
        BaseRecordWrapper.Companion.setTAG("DuetRecordManager");
        Companion companion = BaseRecordWrapper.Companion;
        companion.setNum(companion.getNum() + 1);
        HandlerManager.HandlerProxy previewHandler = HandlerManager.getInstance().getHandler("mix_preview" + BaseRecordWrapper.Companion.getNum());
        Intrinsics.checkNotNullExpressionValue(previewHandler, "HandlerManager.getInstan…andler(\"mix_preview$num\")");
        setMPreviewHandler(previewHandler);
        HandlerManager.HandlerProxy recordHandler = HandlerManager.getInstance().getHandler("mix_record" + BaseRecordWrapper.Companion.getNum());
        Intrinsics.checkNotNullExpressionValue(recordHandler, "HandlerManager.getInstan…Handler(\"mix_record$num\")");
        setMRecordHandler(recordHandler);
        HandlerManager.HandlerProxy combinerHandler = HandlerManager.getInstance().getHandler("mix_combiner" + BaseRecordWrapper.Companion.getNum());
        Intrinsics.checkNotNullExpressionValue(combinerHandler, "HandlerManager.getInstan…ndler(\"mix_combiner$num\")");
        this.mCombinerHandler = combinerHandler;
        // The wrapper is created last. The null checks on it elsewhere guard any wrapper access
        // that runs before this point.
        this.mMediaPlayerWrapper = new MediaPlayerWrapper();
    }

    /**
     * Returns null only when no wrapper exists; otherwise it returns the wrapper's answer.
     */
    @Override
    public Boolean isPlaying() {
        MediaPlayerWrapper mediaPlayerWrapper = this.mMediaPlayerWrapper;
        if (mediaPlayerWrapper != null) {
            return mediaPlayerWrapper.isPlaying();
        }
        return null;
    }


    @Override
    public void loadMediaPlayer() {
        MediaPlayerWrapper mediaPlayerWrapper = this.mMediaPlayerWrapper;
        if (mediaPlayerWrapper != null) {
            mediaPlayerWrapper.loadMediaPlayer();
        }
    }

    /**
     * After the base pause logic, the reference video is paused too, so the video does not advance
     * while recording is paused.
     */
    @Override
    protected void onBasePause() {
        super.onBasePause();
        MediaPlayerWrapper mediaPlayerWrapper = this.mMediaPlayerWrapper;
        if (mediaPlayerWrapper != null) {
            mediaPlayerWrapper.pausePlayer();
        }
    }

    /**
     * The base class releases its own resources first, then the player is released.
     */
    @Override
    public void release() {
        super.release();
        MediaPlayerWrapper mediaPlayerWrapper = this.mMediaPlayerWrapper;
        if (mediaPlayerWrapper != null) {
            mediaPlayerWrapper.releasePlayer();
        }
    }

}
