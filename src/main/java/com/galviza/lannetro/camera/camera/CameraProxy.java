/*
 * Wraps one Camera1 backend and a TextureHolder so callers can open or switch cameras and send the
 * preview into a texture. Opening first releases any camera still held. On every success reported
 * through openCamera, changeCamera or setPreviewSize, default parameters are applied before the
 * caller's listener hears of it. The id of the last camera that opened is kept to answer
 * getCameraId and isFrontCamera. startPreview creates the texture before the backend receives its
 * SurfaceTexture.
 */
package com.galviza.lannetro.camera.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;

import com.galviza.lannetro.media.log.LogHelper;

public class CameraProxy {
    private static final String TAG = "CameraProxy";
    private CameraInterface mCamera;
    /**
     * Set only in success callbacks, so a failed open leaves the previous id (0, CAMERA_BACK,
     * before any open).
     */
    private int mCameraId;
    private final TextureHolder textureHolder;

    public CameraProxy(Context context) {
        LogHelper.d(TAG, "Build.MODEL.toLowerCase() = " + Build.MODEL.toLowerCase());
        LogHelper.d(TAG, "Build.MANUFACTURER = " + Build.MANUFACTURER);
        mCamera = new Camera1();
        textureHolder = new TextureHolder();
        mCamera.init(context);
    }

    /**
     * Only passes the desired size to the backend through setExpectSize; the three-argument
     * overload is the one that selects a size by index.
     */
    public void setPreviewSize(int width, int height){
        mCamera.setExpectSize(width, height);
    }

    public boolean isCameraValid(){
        if (mCamera == null){
            return false;
        }
        return mCamera.currentValid();
    }

    /**
     * Keeps calling releaseCamera until currentValid reports no camera, and returns as soon as it
     * does; if the camera stays valid it stops after three releases (tryCount 2, 1, then 0) and
     * carries on without an error.
     */
    private void makeSureCameraRelease(){
        int tryCount = 2;
        while (true){
            releaseCamera();
            if (isCameraValid()){
                if (tryCount <= 0){
                    break;
                }
                tryCount--;
            }else {
                return;
            }
        }
    }

    public void openCamera(final int cameraId, final CameraListener listener){
        try {
            // Releasing first lets a camera be reopened even while one is still held.
            makeSureCameraRelease();
            mCamera.openCamera(cameraId, new CameraListener() {
                @Override
                public void onOpenSuccess() {
                    mCamera.setDefaultParameters();
                    listener.onOpenSuccess();
                    // The id is stored after the caller's onOpenSuccess runs, so getCameraId and
                    // isFrontCamera called inside that callback still report the previous camera.
                    mCameraId = cameraId;
                }

                @Override
                public void onOpenFail() {
                    listener.onOpenFail();
                }
            });
        } catch (Exception e) {
            listener.onOpenFail();
            LogHelper.i(TAG, "openCamera fail msg=" + e.getMessage());
        }
    }

    /**
     * Unlike openCamera, this does not release the current camera first; the switch is left to the
     * backend's changeCamera.
     */
    public void changeCamera(final int cameraId, final CameraListener listener) {
        try {
            mCamera.changeCamera(cameraId, new CameraListener() {
                @Override
                public void onOpenSuccess() {
                    mCamera.setDefaultParameters();
                    listener.onOpenSuccess();
                    mCameraId = cameraId;
                }

                @Override
                public void onOpenFail() {
                    listener.onOpenFail();
                }
            });
        } catch (Exception e) {
            // As in openCamera, a failure here is reported as onOpenFail rather than thrown.
            listener.onOpenFail();
            LogHelper.i(TAG, "openCamera fail msg=" + e.getMessage());
        }
    }

    /**
     * previewSize is passed to the backend as an index; on success default parameters are
     * reapplied, but mCameraId is not updated.
     */
    public void setPreviewSize(int cameraId, int previewSize, final CameraListener listener){
        try {
            mCamera.setPreviewSize(cameraId, previewSize, new CameraListener() {
                @Override
                public void onOpenSuccess() {
                    mCamera.setDefaultParameters();
                    listener.onOpenSuccess();
                }

                @Override
                public void onOpenFail() {
                    listener.onOpenFail();
                }
            });
        }catch (Exception e){
            listener.onOpenFail();
            LogHelper.i(TAG, "openCamera fail msg=" + e.getMessage());
        }
    }


    public void releaseCamera(){
        if(mCamera == null){
            return;
        }
        mCamera.releaseCamera();
    }

    public void updateTexture() {
        textureHolder.updateTexImage();
    }

    /**
     * Falls back to wall-clock milliseconds when there is no texture; otherwise it returns the
     * SurfaceTexture frame timestamp, which Android gives in nanoseconds, so the two cases use
     * different units.
     */
    public long getTimeStamp() {
        if(null == textureHolder.getSurfaceTexture()){
            return System.currentTimeMillis();
        }
        return textureHolder.getSurfaceTexture().getTimestamp();
    }

    public void startPreview(SurfaceTexture.OnFrameAvailableListener listener) {
        LogHelper.d(TAG, "startPreview");
        // The texture is created before getSurfaceTexture is read, so the backend receives the
        // SurfaceTexture that calls this listener when frames arrive.
        textureHolder.onCreate(listener);
        mCamera.startPreview(textureHolder.getSurfaceTexture());
    }

    public void handleZoom(boolean b){
        if (mCamera != null){
            mCamera.handleZoom(b);
        }

    }
    public void setZoom(float b){
        if (mCamera != null){
            mCamera.setZoom(b);
        }
    }

    public void setFlash(boolean open) {
        if (mCamera != null) {
            mCamera.setFlash(open);
        }
    }

    public void setExposureCompensation(int exposure) {
        if (mCamera != null) {
            mCamera.setExposureCompensation(exposure);
        }
    }

    public void setExposureCompensation(String expoureFactor){
        mCamera.setExposureCompensation(expoureFactor);
    }

    public void startFaceDetection() {
        mCamera.startFaceDetection();
    }

    public void stopFaceDetection(){
        mCamera.stopFaceDetection();
    }

    public void deleteTexture() {
        textureHolder.onDestroy();
    }

    public int getOrientation(){
        return mCamera.getOrientation();
    }

    public boolean isFlipHorizontal() {
        return mCamera.isFlipHorizontal();
    }

    public int getCameraId() {
        return mCameraId;
    }

    public boolean isFrontCamera() {
        return mCameraId == CameraInterface.CAMERA_FRONT;
    }

    /**
     * Arguments are passed by position to CameraInterface.handleFocus, where the last three are
     * declared as focusMode, focusWidth and focusHeight.
     */
    public void handleFocus(final float x, final float y, final int width,
                       final int height, final int sensorOrientation, final int previewWidth, final int previewHeight) {
        if (mCamera == null) {
            return;
        }
        mCamera.handleFocus(x, y, width, height, sensorOrientation, previewWidth, previewHeight);
    }

    /**
     * Returns 0 when there is no backend; otherwise it returns index 1 of getPreviewWH.
     */
    public int getPreviewHeight(){
        if (mCamera != null){
            return mCamera.getPreviewWH()[1];
        }
        return 0;
    }

    public int getPreviewWidth() {
        if (mCamera != null){
            return mCamera.getPreviewWH()[0];
        }
        return 0;
    }


    public int getPreviewTexture(){
        return textureHolder.getSurfaceTextureID();
    }
}
