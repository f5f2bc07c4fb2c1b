/*
 * Drives one device camera through the legacy android.hardware.Camera API behind the
 * CameraInterface contract. openCamera (via getCamera) opens a camera and caches its Parameters in
 * mCameraParameters; every setter then edits that cached object and pushes it back with
 * setParameters, so settings made earlier ride along with later calls. The expected order is
 * openCamera, setDefaultParameters, startPreview, then the tuning setters, and finally
 * releaseCamera; setters that need an open camera return early when none is held. mCameraInfo is
 * filled while searching for a camera and later backs getOrientation and isFlipHorizontal.
 */
package com.galviza.lannetro.camera.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.galviza.lannetro.media.log.LogHelper;
import com.galviza.lannetro.media.utils.RectUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Camera1 implements CameraInterface {
    private static final String TAG = "Camera1";
    private Camera mCurrentCamera;
    private Camera.CameraInfo mCameraInfo;// 相机信息
    /**
     * Starts as CAMERA_FACING_BACK, but getCamera overwrites it with the hardware index of the
     * opened camera, and that index is what getCameraPosition and handleFocus use.
     */
    public int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    // 摄像头参数
    private Camera.Parameters mCameraParameters;
    // 大于该阈值则四舍五入为整数
    private static final float ROUND_THRESHOLD = 0.5f;
    /**
     * Half of the device's exposure range, filled by setDefaultParameters; until then both are 0,
     * so setExposureCompensation(int) always sends 0.
     */
    private int maxExposureCompensation;
    private int minExposureCompensation;
    /**
     * Target size that setDefaultParameters passes to CameraUtil.choosePreviewSize; the chosen
     * size lands in mPreviewWidth/mPreviewHeight.
     */
    private int mExpectWidth;
    private int mExpectHeight;
    private int mPreviewWidth;
    private int mPreviewHeight;

    @Override
    public void init(Context context) {
        // Must run before any open or query, since getCamera writes into this object and
        // getOrientation and isFlipHorizontal read from it.
        mCameraInfo = new Camera.CameraInfo();
    }

    @Override
    public void setExpectSize(int expectWidth, int expectHeight) {
        mExpectWidth = expectWidth;
        mExpectHeight = expectHeight;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // For the listed models and manufacturers the caller's size is replaced by 1280x720,
        // whatever was passed in.
        if ((TextUtils.equals(model.toLowerCase(), "tecno ax8") || TextUtils.equals(model.toLowerCase(), "tecno lc7"))
            || TextUtils.equals(manufacturer, "HUAWEI") || TextUtils.equals(manufacturer, "samsung") || TextUtils.equals(manufacturer, "Xiaomi") ) {
            mExpectWidth = 1280;
            mExpectHeight = 720;
        }
    }

    @Override
    public boolean isTorchSupported() {
        boolean isTorchSupported = false;
        // Probing closes any camera this instance holds and opens facing 0 (back); after a
        // successful probe no camera is held, so the caller must reopen one.
        releaseCamera();
        boolean success = openCamera(0, null);
        if (success) {
            if (mCameraParameters != null && mCameraParameters.getSupportedFlashModes() != null) {
                isTorchSupported = true;
            }
            releaseCamera();
        }
        return isTorchSupported;
    }

    @Override
    public void enableTorch(boolean enabled) {
        if (mCurrentCamera == null) {
            return;
        }
        try {
            // Edits the shared cached parameters, so the flash mode persists into later
            // setParameters calls; a rejected mode is swallowed and the method returns quietly.
            Camera.Parameters parameters = this.mCameraParameters;
            if (parameters != null) {
                parameters.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                mCurrentCamera.setParameters(parameters);
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * cameraId 0 asks for the back camera and any other value for the front one; the listener gets
     * exactly one of onOpenSuccess or onOpenFail, and the cached parameters are refreshed only on
     * success.
     */
    @Override
    public boolean openCamera(int cameraId, CameraListener cameraListener) {
        // 获取摄像头
        mCurrentCamera = getCamera(cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        if (mCurrentCamera != null) {
            mCameraParameters = mCurrentCamera.getParameters();
            if (cameraListener != null) {
                cameraListener.onOpenSuccess();
            }
            return true;
        }
        if (cameraListener != null) {
            cameraListener.onOpenFail();
        }
        return false;
    }

    @Override
    public void releaseCamera() {
        // Stopping and releasing sit in separate try blocks so a failure while stopping preview
        // still lets release() run.
        if (mCurrentCamera != null) {
            try {
                mCurrentCamera.setPreviewCallback(null);
                stopFaceDetection();
                mCurrentCamera.stopPreview();
            } catch (Exception e) {
                LogHelper.e(TAG, e.getMessage());
            }
            try {
                mCurrentCamera.release();
            } catch (Exception e) {
                LogHelper.e(TAG, e.getMessage());
            }
        }
        // Cleared even when release() threw, so currentValid reports false afterwards.
        mCurrentCamera = null;
    }


    @Override
    public void startPreview(SurfaceTexture surfaceTexture) {
        if (mCurrentCamera != null && surfaceTexture != null) {
            try {
                // The texture must be attached before startPreview; if any step throws, the camera
                // is released, leaving this instance without a camera.
                mCurrentCamera.setPreviewTexture(surfaceTexture);
                mCurrentCamera.startPreview();
                startFaceDetection();
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "startPreview: Error " + e.getMessage());
                releaseCamera();
            }
        } else {
            LogHelper.d(TAG, "Camera || SurfaceTexture is null.");
        }
    }

    @Override
    public void stopPreview() {
        if (mCurrentCamera == null) {
            LogHelper.d(TAG, "Camera is null.");
            return;
        }
        // Unlike releaseCamera, exceptions from stopPreview are not caught here.
        mCurrentCamera.stopPreview();
    }

    @Override
    public void startFaceDetection() {
        if (mCurrentCamera == null) {
            return;
        }
        // Relies on mCameraParameters being set, which openCamera does whenever it stores a
        // camera; devices reporting zero detectable faces skip detection entirely.
        if (mCameraParameters.getMaxNumDetectedFaces() > 0) {
            // The listener ignores every result, so detection runs without any reaction to found
            // faces.
            mCurrentCamera.setFaceDetectionListener((faces, camera) -> {});
            mCurrentCamera.startFaceDetection();
        }
    }

    @Override
    public void stopFaceDetection() {
        if (mCurrentCamera == null) {
            return;
        }
        if (mCameraParameters.getMaxNumDetectedFaces() > 0) {
            mCurrentCamera.stopFaceDetection();
        }
    }

    @Override
    public void changeCamera(int cameraId, CameraListener cameraListener) {
        // Releasing first matters because the old device must be freed before another can be
        // opened.
        releaseCamera();
        openCamera(cameraId, cameraListener);
    }

    @Override
    public void setPreviewSize(int expectWidth, int expectHeight, CameraListener cameraListener) {
        releaseCamera();
        // The new size only takes effect once setDefaultParameters runs on the reopened camera.
        mExpectWidth = expectWidth;
        mExpectHeight = expectHeight;
        openCamera(mCameraId, cameraListener);
    }

    @Override
    public void setDefaultParameters() {
        // 选择最合适的预览尺寸
        List<Camera.Size> supportedPreviewSizes = mCameraParameters.getSupportedPreviewSizes();
        // Needs a successful openCamera first: mCameraParameters and the chosen size are read
        // outside the try, so a missing camera or null choice throws to the caller.
        Camera.Size choosePreSize = CameraUtil.choosePreviewSize(supportedPreviewSizes, mExpectWidth, mExpectHeight);
        mPreviewWidth = choosePreSize.width;
        mPreviewHeight = choosePreSize.height;
        LogHelper.e(TAG, "Preview width = " + mPreviewWidth + ", Preview Height = " + mPreviewHeight);
        try {
            mCameraParameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
            // 预览帧率设置
            List<Integer> supportedPreviewFrameRates = mCameraParameters.getSupportedPreviewFrameRates();
            if (supportedPreviewFrameRates != null) {
                // Picks 30 fps if the device lists it; otherwise the first listed rate, e.g. a
                // list of 15 and 24 gives 15; an empty list leaves the device rate unchanged.
                int defaultFrameRate = 0;
                for (int supportedPreviewFrameRate : supportedPreviewFrameRates) {
                    if (supportedPreviewFrameRate == 30) {
                        defaultFrameRate = supportedPreviewFrameRate;
                    }
                }
                if (defaultFrameRate == 0 && supportedPreviewFrameRates.size() > 0) {
                    defaultFrameRate = supportedPreviewFrameRates.get(0);
                }
                if (defaultFrameRate != 0) {
                    mCameraParameters.setPreviewFrameRate(defaultFrameRate);
                }
            }
            CameraUtil.setFocusModes(mCameraParameters);
            // Runs before the final setParameters and itself calls setParameters on the same
            // cached object, so the auto exposure string is already applied when the size and
            // frame rate are pushed.
            setExposureCompensation(Exposure.AUTO.asString());
            List<String> supportedFlashModes = mCameraParameters.getSupportedFlashModes();
            if (supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                mCameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            // Size, frame rate, focus and flash all reach the device in this single call; if it
            // throws, the catch below only logs and the exposure bounds keep their old values.
            mCurrentCamera.setParameters(mCameraParameters);
            maxExposureCompensation = mCameraParameters.getMaxExposureCompensation();
            // Integer halving truncates toward zero, e.g. a device range of -12..12 is stored as
            // -6..6, and -3..3 as -1..1.
            maxExposureCompensation = maxExposureCompensation / 2;
            minExposureCompensation = mCameraParameters.getMinExposureCompensation();
            minExposureCompensation = minExposureCompensation / 2;
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.e(TAG, "Set camera params failed");
        }
    }

    @Override
    public void setZoom(float zoom) {
        if (mCurrentCamera == null) {
            return;
        }
        try {
            Camera.Parameters cameraParameters = this.mCameraParameters;
            if (cameraParameters.isZoomSupported()) {
                // Maps a magnification factor onto the device's zoom steps: with maxZoom 60,
                // factor 1 gives 0, 2 gives ceil(30)=30 and 3 gives 60; anything higher is capped
                // at maxZoom.
                int maxZoom = cameraParameters.getMaxZoom();
                // 根据缩放倍数计算zoom值
                int curZoom = (int) Math.ceil(maxZoom * (zoom - 1) / 2f);
                curZoom = Math.min(maxZoom, curZoom);
                cameraParameters.setZoom(curZoom);
                mCurrentCamera.setParameters(cameraParameters);
            } else {
                LogHelper.i(TAG, "zoom not supported");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "Set camera zoom failed");
        }
    }

    @Override
    public void setFlash(boolean enabled) {
        if (mCurrentCamera == null) {
            return;
        }
        Camera.Parameters cameraParameters = mCameraParameters;
        List<String> supportedFlashModes = cameraParameters.getSupportedFlashModes();
        // Asking to enable on a device that lists no flash modes falls through to FLASH_MODE_OFF
        // instead.
        if (enabled && supportedFlashModes != null) {
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        mCurrentCamera.setParameters(cameraParameters);
    }

    @Override
    public void setExposureCompensation(int progress) {
        if (mCurrentCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCameraParameters;
        // Maps progress 0..100 onto the stored half-range: 50 gives 0, 100 gives
        // maxExposureCompensation, 0 gives minExposureCompensation (which is negative, so
        // (0-50)*-1*min/50 = min). For example, with max 6 and min -6 stored as 3 and -3, progress
        // 75 gives 25*3/50 = 1 (integer division truncates). This writes into the cached
        // parameters, so later setParameters calls keep the value.
        parameters.setExposureCompensation(
                (progress >= 50
                        ? (progress - 50) * maxExposureCompensation
                        : (progress - 50) * -1 * minExposureCompensation) / 50);
        mCurrentCamera.setParameters(parameters);
    }

    @Override
    public void setExposureCompensation(String progress) {
        if (mCurrentCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCameraParameters;
        // The raw string is written only if the device already exposes an exposure-compensation
        // key and the value is non-empty; otherwise nothing is sent.
        if (!TextUtils.isEmpty(parameters.get("exposure-compensation"))) {
            if (!TextUtils.isEmpty(progress)) {
                parameters.set("exposure-compensation", progress);
                mCurrentCamera.setParameters(parameters);
            }
        }
    }

    @Override
    public void handleZoom(boolean isZoomIn) {
        if (mCurrentCamera == null) {
            return;
        }
        Camera.Parameters params = this.mCameraParameters;
        if (params.isZoomSupported()) {
            int maxZoom = params.getMaxZoom();
            int zoom = params.getZoom();
            // Steps one zoom unit at a time from the device's current zoom value held in the
            // cached parameters.
            if (isZoomIn && zoom < maxZoom) {
                zoom++;
            } else if (zoom > 0) {
                zoom--;
            }
            params.setZoom(zoom);
            mCurrentCamera.setParameters(params);
        } else {
            LogHelper.i(TAG, "zoom not supported");
        }
    }

    @Override
    public void cancelAutoFocus() {
        if (mCurrentCamera == null) {
            return;
        }
        try {
            mCurrentCamera.cancelAutoFocus();
        } catch (Throwable th) {
            // ignore
        }
    }

    @Override
    public boolean currentValid() {
        return mCurrentCamera != null;
    }

    @Override
    public int[] getPreviewWH() {
        int[] wh = new int[2];
        try {
            // If no parameters were ever cached, the resulting exception is caught and {0, 0} is
            // returned.
            Camera.Size size = this.mCameraParameters.getPreviewSize();
            wh[0] = size.width;
            wh[1] = size.height;
        } catch (Exception e) {
            e.printStackTrace();
            wh[0] = 0;
            wh[1] = 0;
        }
        return wh;
    }

    @Override
    public void handleFocus(float x, float y, int focusWH, int previewWH, int sensorOrientation, int screenWidth, int screenHeight) {
        if (mCurrentCamera == null) {
            return;
        }
        // All mapping from screen coordinates to focus and metering regions happens in CameraUtil,
        // which also receives the hardware camera index.
        CameraUtil.handleFocusMetering(mCurrentCamera, x, y, focusWH, previewWH, sensorOrientation, screenWidth, screenHeight, mCameraId);
    }

    @Override
    public boolean setFocusAreas(View previewView, float[] pointList, int sensorOrientation) {
        if (mCurrentCamera == null) {
            return false;
        }
        Rect focusArea = calculateTapArea(previewView, pointList, 1f, sensorOrientation);
        List<Camera.Area> myFocusAreas = new ArrayList<>();
        // One area at the highest weight the Camera.Area range allows, so it alone steers focus
        // and metering.
        myFocusAreas.add(new Camera.Area(focusArea, 1000));
        Camera.Parameters parameters = this.mCameraParameters;
        try {
            // Support is judged only by the focus-area count, yet the same area is also applied
            // for metering.
            if (parameters.getMaxNumFocusAreas() > 0) {
                // 某机型不处理
                if (!TextUtils.equals(Build.BRAND, "Multilaser") && !TextUtils.equals(Build.BRAND, "MS40")) {
                    parameters.setFocusAreas(myFocusAreas);
                }
                // Metering is set even on the brands that skip focus areas; returns true only
                // after setParameters succeeds.
                parameters.setMeteringAreas(myFocusAreas);
                mCurrentCamera.setParameters(parameters);
                return true;
            } else {
                LogHelper.e(TAG, "focus areas not supported");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public List<int[]> getSupportedPreviewSizes() {
        if (this.mCurrentCamera == null) {
            // An empty list, not null, signals that no camera is open.
            return new ArrayList<>(0);
        }
        List<Camera.Size> supportedPreviewSizes = this.mCameraParameters.getSupportedPreviewSizes();
        List<int[]> previewSizes = new ArrayList<>();
        for (Camera.Size supportedPreviewSize : supportedPreviewSizes) {
            previewSizes.add(new int[]{supportedPreviewSize.width, supportedPreviewSize.height});
        }
        return previewSizes;
    }

    @Override
    public int getOrientation() {
        // Reflects whichever camera getCamera last inspected, not necessarily one that was opened.
        return mCameraInfo.orientation;
    }

    @Override
    public int getCameraPosition() {
        // Returns the hardware index chosen by getCamera, or CAMERA_FACING_BACK if nothing was
        // opened yet.
        return mCameraId;
    }

    @Override
    public boolean isVideoStabilizationSupported() {
        if (mCurrentCamera == null) {
            return false;
        }
        return mCameraParameters != null && mCameraParameters.isVideoStabilizationSupported();
    }

    @Override
    public boolean setVideoStabilization(boolean enabled) {
        if (isVideoStabilizationSupported() && this.mCameraParameters != null) {
            try {
                // Only the cached parameters change here; the device sees the value on the next
                // setParameters call made by another method.
                this.mCameraParameters.setVideoStabilization(enabled);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 计算触摸焦点
     *
     * @param v         触摸view
     * @param x         触摸点坐标
     * @param co        区域范围系数
     * @param rotation  预览旋转角度
     * @return 处理后的触摸点矩形
     */
    public Rect calculateTapArea(View v, float[] x, float co, int rotation) {
        // x是真实机器上点击的坐标点，最大可点击范围为控件宽高,所以需要转换
        // 触摸点坐标
        float touchX = x[0];
        // Only the first two entries of the array are read, as x and y in view pixels.
        float touchY = x[1];
        // 触摸区域边长：60dp乘以系数
        int areaSize = Float.valueOf(dip2Px(v.getContext(), 60f) * co).intValue();
        // 触摸点映射到[-1000, 1000]坐标系
        int centerX = (int) (2000 * touchX / v.getWidth()) - 1000;
        // Maps view pixels onto -1000..1000: on a 1080-pixel-wide view, x 540 gives 0 and x 0
        // gives -1000; with density 3 and co 1 the area side is int(180.5) = 180.
        int centerY = (int) (2000 * touchY / v.getHeight()) - 1000;
        // Clamping left/top first and then adding the side keeps the box at full size near the
        // -1000 edge, e.g. centerX -1000 gives left -1000 and right -820.
        int left = clamp(centerX - areaSize / 2, -1000, 1000);
        int top = clamp(centerY - areaSize / 2, -1000, 1000);
        // Near the +1000 edge the box is cut instead, e.g. centerX 1000 gives left 910 and right
        // clamped to 1000.
        int right = clamp(left + areaSize);
        int bottom = clamp(top + areaSize);
        RectF rectF = new RectF(left, top, right, bottom);
        // The float round trip leaves the values unchanged, since the bounds are already whole
        // numbers.
        Rect rect = new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
        Rect sensorWhole = new Rect(-1000, -1000, 1000, 1000);
        // Rotation is done in place on rect relative to the full -1000..1000 sensor rectangle.
        RectUtil.rotateRectForOrientation(rotation, sensorWhole, rect);
        // 转换成画布的旋转角度
        Rect fixedRect = new Rect(rect.left - 1000, rect.top - 1000, rect.right - 1000, rect.bottom - 1000);
        // The rotated rect is shifted by -1000 on both axes and each edge is clamped back into
        // -1000..1000.
        fixedRect.left = clamp(fixedRect.left);
        fixedRect.right = clamp(fixedRect.right);
        fixedRect.top = clamp(fixedRect.top);
        fixedRect.bottom = clamp(fixedRect.bottom);
        return fixedRect;
    }

    public static float dip2Px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The added 0.5 makes later int truncation round to nearest, e.g. 60dp at density 2.75
        // gives 165.5, which truncates to 165.
        return (dpValue * scale + ROUND_THRESHOLD);
    }

    /**
     * 将数值限制在[min, max]范围内
     */
    private static int clamp(int x, int min, int max) {
        // Example: clamp(1200, -1000, 1000) gives 1000, clamp(-1500, -1000, 1000) gives -1000, and
        // 300 stays 300.
        if (x > max) {
            return max;
        }
        return Math.max(x, min);
    }

    private static int clamp(int x) {
        return clamp(x, -1000, 1000);
    }

    private void chooseOptimalSize(List<Camera.Size> cameraSizes) {
        if (cameraSizes == null) {
            return;
        }
        // -1 marks that no size qualified; if the loop finds none, both preview fields end up -1.
        int bestWidth = -1;
        int bestHeight = -1;

        for (Camera.Size size : cameraSizes) {
            int w = size.width;
            int h = size.height;
            // 1. 首先，寻找完全匹配的分辨率
            // 2. 否则选择高度最大的16:9或4:3分辨率
            if (w == mExpectWidth && h == mExpectHeight) {
                bestWidth = w;
                bestHeight = h;
                break;
            }

            // A ratio counts as 16:9 or 4:3 when the cross-product difference is under 32, e.g.
            // 1920x1080 gives 17280-17280=0; among matches the tallest wins, and an exact match to
            // the expected size stops the loop at once.
            if (Math.abs(w * 9 - h * 16) < 32 && bestHeight < h) {
                bestWidth = w;
                bestHeight = h;
            }

            if (Math.abs(w * 3 - h * 4) < 32 && bestHeight < h) {
                bestWidth = w;
                bestHeight = h;
            }
        }

        if (bestHeight != -1) {
            mPreviewWidth = bestWidth;
            mPreviewHeight = bestHeight;
        } else {
            mPreviewWidth = bestWidth;
            mPreviewHeight = bestHeight;
        }
    }

    private Camera getCamera(int cameraId) {
        // 支持的摄像头数量
        int numberOfCameras = Camera.getNumberOfCameras();
        // Scans hardware cameras in index order and opens the first whose facing matches; with a
        // single camera it is opened regardless of facing.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera camera = null;
            try {
                // 获取相机id和正反向信息
                Camera.getCameraInfo(i, mCameraInfo);
                // mCameraInfo is overwritten for every index inspected, so if none match it holds
                // the last camera's info.
                if (mCameraInfo.facing == cameraId || numberOfCameras == 1) {
                    camera = Camera.open(i);
                    if (camera != null) {
                        // Writes the device's own parameters straight back before handing the
                        // camera out.
                        camera.setParameters(camera.getParameters());
                    }
                    // From here mCameraId holds the hardware index, not a facing constant.
                    mCameraId = i;
                    return camera;
                }
            } catch (RuntimeException e) {
                LogHelper.e(TAG, "getCamera--->" + e.getMessage());
                if (camera != null) {
                    try {
                        camera.release();
                    } catch (Exception releaseError) {
                        releaseError.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public boolean isFlipHorizontal() {
        // True when the last inspected camera faces the front, so callers can mirror its preview
        // horizontally.
        return mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }
}
