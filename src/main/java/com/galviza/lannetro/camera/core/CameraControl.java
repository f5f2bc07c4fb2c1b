package com.galviza.lannetro.camera.core;

import android.os.Handler;

import com.galviza.lannetro.camera.camera.CameraListener;

/**
 * Camera operations for the preview. setHandler takes a main-thread Handler that results are
 * posted to, and setCameraStateListener receives camera state. The lifecycle calls come in order:
 * onResumeImpl resets the camera, onPauseImpl releases it and onDestroyImpl removes listeners.
 */
public interface CameraControl {


    /**
     * set the state listener
     * @param callback, the callback of camera state
     */
    void setCameraStateListener(CameraListener callback);

    /**
     * set the handler on Main Thread
     * @param handler, the handler to post results to
     */
    void setHandler(Handler handler);

    /**
     * Switch Camera
     */
    void switchCamera();

    /**
     * Start Face Detection
     */
    void startFaceDetection();

    /**
     * Stop Face Detection
     */
    void stopFaceDetection();

    /**
     * Switch Preview Size
     *
     * @param width
     * @param height
     */
    void switchPreviewSize(int width, int height);

    /**
     * Set Flash Mode
     *
     * @param on
     */
    void setFlash(boolean on);

    /**
     * Get Frame Rate
     *
     * @return int
     */
    int getFrameRate();

    /**
     * Handle Focus
     *
     * @param x
     * @param y
     * @param focusMode
     */
    void handleFocus(float x, float y, int focusMode);

    /**
     * Handle Zoom OnTouch
     *
     * @param scale
     */
    void handleZoom(float scale);

    /**
     * Handle Zoom Button
     *
     * @param value
     */
    void handleZoom(boolean value);

    /**
     * Capture Photo
     *
     * @param type
     */
    void fetchRePictureById(int type);

    /**
     * Set Video Size
     *
     * @param width
     * @param height
     */
    void setVideoSize(int width, int height);

    /**
     * Set Exposure Compensation
     *
     * @param value
     */
    void setExposureCompensation(int value);

    /**
     * Set Exposure Compensation
     *
     * @param value
     */
    void setExposureCompensation(String value);

    //for life cycle

    /**
     * on resume, to reset the camera
     */
    void onResumeImpl();

    /**
     * on pause, to release the camera
     */
    void onPauseImpl();

    /**
     * on destroy, to remove listeners
     */
    void onDestroyImpl();
}
