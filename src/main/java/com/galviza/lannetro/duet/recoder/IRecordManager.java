/*
 * Declares the contract for a recording manager that also receives SurfaceHolder callbacks:
 * lifecycle calls for preview, recording, playback and release, camera controls, and paired size
 * properties. The nested Companion holds one static CodecParam that every implementation shares.
 * DefaultImpls supplies static fallback bodies for a few members, and an implementation can call
 * these with itself as the first argument.
 */
package com.galviza.lannetro.duet.recoder;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galviza.lannetro.duet.DuetApplication;
import com.galviza.lannetro.duet.IPreviewCallback;
import com.galviza.lannetro.duet.IRecordCallback;
import com.galviza.lannetro.duet.model.CodecParam;
import com.galviza.lannetro.duet.model.MixVideoArea;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

@Metadata
public interface IRecordManager extends SurfaceHolder.Callback {
    /**
     * Exposes the single Companion, so callers read and write the shared codec parameters through
     * IRecordManager.INSTANCE.
     */
    Companion INSTANCE = Companion.INSTANCE;

    @Metadata
    public final static class Companion {
        static final Companion INSTANCE = new Companion();

        /**
         * Static, so one value is shared by every manager in the process; it stays null until
         * setCodecParam is called.
         */
        private static CodecParam codecParam;

        /**
         * The private constructor keeps INSTANCE as the only Companion.
         */
        private Companion() { }

        public final CodecParam getCodecParam() {
            return codecParam;
        }

        public final void setCodecParam(CodecParam value) {
            codecParam = value;
        }
    }

    void init(Context context);

    Boolean isPlaying();

    boolean combine();

    /**
     * The default for this overload returns true without looking at targetZoom.
     */
    boolean combine(int targetZoom);

    void setStartRecord(boolean startRecord);

    IRecordCallback getRecordCallback();

    void setRecordCallback(IRecordCallback recordCallback);

    IPreviewCallback getPreviewCallback();

    void setPreviewCallback(IPreviewCallback previewCallback);

    SurfaceView getVideoSurfaceView();

    void setVideoSurfaceView(SurfaceView videoSurfaceView);

    SurfaceView getCameraSurfaceView();

    void setCameraSurfaceView(SurfaceView cameraSurfaceView);

    void setMute(boolean mute);

    boolean getMute();

    MixVideoArea getVideoArea();

    void setVideoArea(MixVideoArea videoArea);

    void onDisplaySizeChanged(int width, int height);

    void setMusic(String musicPath, long startTime, long endTime);

    int getPartCount();

    long getDuration();

    long getMaxDuration();

    boolean isInit();

    boolean isStartRecord();

    void startPreview();

    void stopPreview();

    void loadMediaPlayer();

    void initVideoPath(String path);

    void startPlayer();

    void pausePlayer();

    void startRecord();

    void stopRecord();

    void setLightMode(boolean mode);

    void switchCamera();

    void setZoom(int zoom);

    void delete();

    void deleteAll();

    void release();

    void setExposure(int progress);

    void setFocus(float x, float y);

    int getPreviewWidth();

    int getPreviewHeight();

    void setPreviewWidth(int previewWidth);

    void setPreviewHeight(int previewHeight);

    int getRecordWidth();

    int getRecordHeight();

    void setRecordWidth(int recordWidth);

    void setRecordHeight(int recordHeight);

    int getScreenRotation();

    void setScreenRotation(int screenRotation);

    int getCameraWidth();

    int getCameraHeight();

    void setCameraWidth(int cameraWidth);

    void setCameraHeight(int cameraHeight);

    /**
     * Every fallback here takes the manager as its first argument and never uses it.
     */
    @Metadata
    public final static class DefaultImpls {
        public static void init(IRecordManager recordManager, Context context) {
            // Throws at once on a null context instead of storing null in DuetApplication, which
            // would fail later when the instance is read.
            Intrinsics.checkNotNullParameter(context, "context");
            DuetApplication.Companion.setMInstance(context);
        }

        /**
         * The fallback always reports playing, whatever the real player state is.
         */
        public static Boolean isPlaying(IRecordManager recordManager) {
            return true;
        }

        public static boolean combine(IRecordManager recordManager, int targetZoom) {
            return true;
        }

        /**
         * The fallback maximum duration is 0.
         */
        public static long getMaxDuration(IRecordManager recordManager) {
            return 0;
        }

        /**
         * Only checks that the path is non-null; it stores nothing.
         */
        public static void initVideoPath(IRecordManager recordManager, String path) {
            Intrinsics.checkNotNullParameter(path, "path");
        }

        /**
         * This fallback and the player and display-size fallbacks below do nothing, so an
         * implementation that relies on them gets no playback control.
         */
        public static void loadMediaPlayer(IRecordManager recordManager) {
        }

        public static void startPlayer(IRecordManager recordManager) {
        }

        public static void pausePlayer(IRecordManager recordManager) {
        }

        public static void onDisplaySizeChanged(IRecordManager recordManager, int width, int height) {
        }
    }
}
