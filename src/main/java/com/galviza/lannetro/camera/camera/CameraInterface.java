/*
 * Declares what a camera backend must offer: open, switch and release a device, send preview
 * frames into a SurfaceTexture, and adjust zoom, flash, exposure, focus, face detection and
 * stabilization. Opening, switching and preview-size changes report their outcome through a
 * CameraListener.
 */
package com.galviza.lannetro.camera.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.View;

import java.util.List;

public interface CameraInterface {
    void init(Context context);

    boolean openCamera(int cameraId, CameraListener listener);

    void changeCamera(int cameraId, CameraListener listener);

    void startPreview(SurfaceTexture surfaceTexture);

    /**
     * Ids used with openCamera and changeCamera; CameraProxy compares its stored id with
     * CAMERA_FRONT to decide isFrontCamera.
     */
    int CAMERA_BACK = 0;

    int CAMERA_FRONT = 1;

    void stopPreview();

    void releaseCamera();

    boolean currentValid();

    void setDefaultParameters();

    void setPreviewSize(int cameraID, int index, CameraListener callBack);

    void setExpectSize(int width, int height);

    void handleZoom(boolean zoom);

    void setZoom(float zoom);

    void setFlash(boolean open);

    void setExposureCompensation(int exposure);

    void setExposureCompensation(String exposure);

    void startFaceDetection();

    void stopFaceDetection();

    int getOrientation();

    boolean isFlipHorizontal();

    void handleFocus(float x, float y, int width, int height,
                                 int focusMode, int focusWidth, int focusHeight);

    /**
     * Width sits at index 0 and height at index 1, as CameraProxy reads them.
     */
    int[] getPreviewWH();

    List<int[]> getSupportedPreviewSizes();

    boolean setFocusAreas(View view, float[] f, int cameraPosition);

    void cancelAutoFocus();

    int getCameraPosition();

    boolean setVideoStabilization(boolean video);

    boolean isVideoStabilizationSupported();

    boolean isTorchSupported();

    void enableTorch(boolean open);
}
