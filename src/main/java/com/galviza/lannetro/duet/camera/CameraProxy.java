/*
 * Drives one android.hardware.Camera through ICamera, shared as a single instance that a
 * synchronized lazy delegate builds on the first Companion.getMInstance(). open() picks a camera
 * id for the wanted facing, closes any camera held, opens the new one and prepares parameters:
 * recording hint, preview format, size, focus mode and display rotation. startPreview() reads
 * capability limits, applies those parameters, binds the surface texture, callback buffers and
 * ICameraCallback, then starts frames. Focus, torch, exposure and zoom read fresh parameters and
 * pass them to setParameters, which writes them only while previewing. release() drops the
 * callback and buffers, so they must be set again before the next startPreview().
 */
package com.galviza.lannetro.duet.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.galviza.lannetro.duet.utils.UtilsKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Metadata
public final class CameraProxy implements ICamera {

    public static final String TAG = "CameraProxy";
    /**
     * Built by CameraProxyFactory on first read, under the lazy's own lock, so concurrent first
     * calls still share one instance.
     */
    private static final Lazy mInstanceDelegate;
    public static final CameraProxy.Companion Companion = new CameraProxy.Companion((DefaultConstructorMarker) null);
    static final kotlin.reflect.KProperty[] delegatedProperties;

    static {
        kotlin.reflect.KProperty[] properties = new kotlin.reflect.KProperty[]{(kotlin.reflect.KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "mInstance", "getMInstance()Lcom/galviza/lannetro/duet/camera/CameraProxy;"))};
        delegatedProperties = properties;
        mInstanceDelegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, (Function0)CameraProxyFactory.INSTANCE);
    }

    /**
     * Preview target that startPreview() hands to setPreviewTexture, so it must be set before
     * then.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Last result of chooseSize(); null when no supported size passed the filters in
     * choosePreviewSize().
     */
    private Camera.Size size;
    /**
     * Kept for callers through the accessors; no method of this class reads cameraWidth or
     * cameraHeight.
     */
    private int cameraWidth;
    private int cameraHeight;
    /**
     * Display rotation in degrees from calcDisplayOrientation, recomputed on each open().
     */
    private int orientation;
    /**
     * Frame receiver registered in startPreview(); release() nulls it, so it must be set again
     * after every release.
     */
    private ICameraCallback callback;
    /**
     * Byte arrays queued with addCallbackBuffer in startPreview(); release() nulls the list.
     */
    private List<byte[]> callbackBuffer;
    /**
     * Capability limits are read only in startPreview(). On a fresh instance they stay 0 or false
     * until then, so setFocus() sets no areas, setExposure() always computes 0 and setZoom() does
     * nothing.
     */
    private int mMeteringNum;
    private int mMinExposure;
    private int mMaxExposure;
    private int mMaxZoom;
    private boolean mIsZoomSupported;
    private int mFocusNum;
    /**
     * Screen rotation fed to calcDisplayOrientation; no method of this class assigns it, so it
     * stays 0.
     */
    private int mDisplayOrientation;
    /**
     * Index passed to Camera.open; it is -1 until chooseCamera() finds a camera.
     */
    private int mCameraId;
    /**
     * Wanted facing, front by default; switch_() and destroy() change it, and the change takes
     * effect on the next open().
     */
    private int mFacing;
    /**
     * Target size from setPreviewSize(). If it is left at 0, every ratio in choosePreviewSize()
     * becomes infinite, so no size beats the limit of 10 and the camera keeps its default preview
     * size.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Written under IsPreviewLock; setParameters() reads it under ParametersLock and skips its
     * write while it is false.
     */
    private boolean mIsPreview;
    private List<Camera.Area> mFocusAreas;
    private Camera mCamera;
    /**
     * Parameter set prepared by openCamera() and applied in startPreview(); setLightMode()
     * replaces it with a fresh copy that carries the flash mode.
     */
    private Camera.Parameters mParameters;
    /**
     * Info of the chosen camera, filled by chooseCamera() and read for facing and sensor
     * orientation.
     */
    private Camera.CameraInfo mCameraInfo;

    public int getCameraWidth() {
        return this.cameraWidth;
    }

    public void setCameraWidth(int cameraWidth) {
        this.cameraWidth = cameraWidth;
    }

    public int getCameraHeight() {
        return this.cameraHeight;
    }

    public void setCameraHeight(int cameraHeight) {
        this.cameraHeight = cameraHeight;
    }

    public SurfaceTexture getSurfaceTexture() {
        return this.surfaceTexture;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public Camera.Size getSize() {
        return this.size;
    }

    public void setSize(Camera.Size size) {
        this.size = size;
    }

    public ICameraCallback getCallback() {
        return this.callback;
    }

    public void setCallback(ICameraCallback callback) {
        this.callback = callback;
    }

    public List<byte[]> getCallbackBuffer() {
        return this.callbackBuffer;
    }

    public void setCallbackBuffer(List<byte[]> callbackBuffer) {
        this.callbackBuffer = callbackBuffer;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public final int getMWidth() {
        return this.mWidth;
    }

    public final void setMWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public final int getMHeight() {
        return this.mHeight;
    }

    public final void setMHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    /**
     * chooseCamera() must run first because openCamera() opens whatever mCameraId it leaves.
     */
    public void open() {
        this.chooseCamera();
        this.openCamera();
    }

    private final void openCamera() {
        // Stops and frees any camera already held; if one was held, this also clears the callback
        // and buffers.
        this.close();
        this.mCamera = Camera.open(this.mCameraId);
        Camera camera = this.mCamera;
        this.mParameters = camera != null ? camera.getParameters() : null;
        Camera.Parameters parameters = this.mParameters;
        if (parameters != null) {
            parameters.setRecordingHint(true);
        }

        parameters = this.mParameters;
        if (parameters != null) {
            parameters.setPreviewFormat(17);
        }

        // Runs after the parameters are fetched because it reads their supported and preferred
        // sizes and writes the choice back into them.
        this.chooseSize();
        Camera.Parameters focusParameters = this.mParameters;
        if (focusParameters == null) {
            Intrinsics.throwNpe();
        }
        this.setFocusModes(focusParameters);

        // Nothing is sent to the camera here except the display rotation; startPreview() applies
        // mParameters. For example, a back camera with sensor orientation 90 and screen 0 gives
        // 90.
        this.setOrientation(this.calcDisplayOrientation(this.mDisplayOrientation));
        Camera displayCamera = this.mCamera;
        if (displayCamera != null) {
            displayCamera.setDisplayOrientation(this.getOrientation());
        }

    }

    public void close() {
        // stopPreview() clears mIsPreview before the camera goes, so later parameter writes are
        // skipped.
        this.stopPreview();
        this.release();
    }

    public void release() {
        Camera camera = this.mCamera;
        if (camera != null) {
            // Unregistered first so that no further frame reaches the callback.
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            Log.i("CameraProxy", "release");
            this.mCamera = null;
            this.setCallback(null);
            this.setCallbackBuffer(null);
        }

    }

    /**
     * Only resets the wanted facing to front; the open camera stays as it is until the next
     * open().
     */
    public void destroy() {
        this.mFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void setPreviewSize(int width, int height) {
        // Takes effect on the next open(), where chooseSize() matches candidates against these
        // values.
        this.setMWidth(width);
        this.setMHeight(height);
    }

    public void setLightMode(boolean on) {
        Camera camera = this.mCamera;
        // Also stores the fresh copy in mParameters, so a later startPreview() reapplies this
        // flash mode.
        this.mParameters = camera != null ? camera.getParameters() : null;
        if (on) {
            Camera.Parameters parameters = this.mParameters;
            if (parameters != null) {
                parameters.setFlashMode("torch");
            }
        } else {
            Camera.Parameters parameters = this.mParameters;
            if (parameters != null) {
                parameters.setFlashMode("off");
            }
        }

        // Camera errors are printed and ignored; while not previewing, setParameters() writes
        // nothing, and the mode waits in mParameters for startPreview().
        try {
            this.setParameters(this.mParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setFocus(float x, float y, int width, int height) {
        // The tap point, view size, coefficient 1.0, sensor orientation and wanted facing go to
        // UtilsKt.calculateTapArea, and its Rect becomes the single focus and metering area.
        Rect rect = UtilsKt.calculateTapArea(x, y, width, height, 1.0F, this.mCameraInfo.orientation, this.mFacing);
        Camera camera = this.mCamera;
        Camera.Parameters parameters;
        if (camera != null) {
            parameters = camera.getParameters();
        } else {
            parameters = null;
        }

        this.mFocusAreas.clear();
        this.mFocusAreas.add(new Camera.Area(rect, 100));
        Log.i("CameraProxy", "foucs:" + this.mMeteringNum + ":" + this.mFocusNum);
        // Areas are set only when startPreview() found that the camera supports at least one of
        // that kind.
        if (this.mMeteringNum > 0 && parameters != null) {
            parameters.setMeteringAreas(this.mFocusAreas);
        }

        if (this.mFocusNum > 0) {
            camera = this.mCamera;
            if (camera != null) {
                // Cancels a running focus before the switch to auto mode with the new area.
                camera.cancelAutoFocus();
            }

            Log.i("CameraProxy", "foucs:" + rect);
            if (parameters != null) {
                parameters.setFocusAreas(this.mFocusAreas);
            }

            if (parameters != null) {
                parameters.setFocusMode("auto");
            }
        }

        Log.i("CameraProxy", String.valueOf(this.mCameraInfo.orientation));
        // Applied before autoFocus starts, so the new area and mode are in effect when focusing
        // begins.
        this.setParameters(parameters);
        if (this.mFocusNum > 0) {
            camera = this.mCamera;
            if (camera != null) {
                // FocusResetCallback switches back to continuous video focus when this focus ends.
                camera.autoFocus(FocusResetCallback.INSTANCE);
            }
        }

    }

    public void startPreview() {
        try {
            Camera.Parameters parameters = this.mParameters;
            if (parameters != null) {
                this.mMinExposure = parameters.getMinExposureCompensation();
                this.mMaxExposure = parameters.getMaxExposureCompensation();
                this.mMaxZoom = parameters.getMaxZoom();
                this.mFocusNum = parameters.getMaxNumFocusAreas();
                this.mMeteringNum = parameters.getMaxNumMeteringAreas();
                this.mIsZoomSupported = parameters.isZoomSupported();
                Log.i("CameraProxy", this.mMinExposure + ":" + this.mMaxExposure + ":" + this.mMaxZoom);
            }

            Camera camera = this.mCamera;
            if (camera != null) {
                // Written directly rather than through setParameters(), which would skip it while
                // mIsPreview is still false.
                camera.setParameters(this.mParameters);
            }

            camera = this.mCamera;
            List<byte[]> callbackBuffer;
            if (camera != null) {
                // setPreviewTexture declares IOException; the catch passes it, and any other
                // throwable, on unchanged through rethrow without reaching setIsPreview(true).
                camera.setPreviewTexture(this.getSurfaceTexture());
                callbackBuffer = this.getCallbackBuffer();
                if (callbackBuffer != null) {
                    // Buffers are queued before the callback is registered, so the first frames
                    // have a buffer to fill.
                    Iterator<byte[]> iterator = callbackBuffer.iterator();

                    while(iterator.hasNext()) {
                        byte[] buffer = iterator.next();
                        camera.addCallbackBuffer(buffer);
                    }
                }

                camera.setPreviewCallbackWithBuffer(this.getCallback());
                ICameraCallback cameraCallback = this.getCallback();
                if (cameraCallback != null) {
                    // Reports mFacing, the wanted facing, which differs from the opened camera's
                    // facing when chooseCamera() fell back to camera 0.
                    cameraCallback.onCameraChange(this.mFacing, this.mCameraInfo.orientation);
                }
            }

            camera = this.mCamera;
            if (camera != null) {
                camera.startPreview();
            }

            // Set only once preview has started, so setParameters() calls made before this point
            // are dropped.
            this.setIsPreview(true);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }

    }

    public void stopPreview() {
        Camera camera = this.mCamera;
        if (camera != null) {
            camera.stopPreview();
        }

        this.setIsPreview(false);
    }

    public void switch_() {
        // Decides from the open camera's facing, not from mFacing. For example, with the back
        // camera open, mFacing becomes front, and open() must run again before the change shows.
        if (this.mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            this.mFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            this.mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }

    }

    public boolean isOpen() {
        // Returns the preview flag, so it is false between open() and startPreview() even though a
        // camera is held.
        return this.mIsPreview;
    }

    private final void chooseCamera() {
        // With zero cameras, both the loop and the fallback are skipped, and mCameraId and
        // mCameraInfo keep their earlier values.
        int numberOfCameras = Camera.getNumberOfCameras();
        boolean found = false;

        for (int i = 0; i < numberOfCameras; ++i) {
            if (numberOfCameras == 1) {
                this.mCameraId = i;
            }

            Camera.getCameraInfo(i, this.mCameraInfo);
            if (this.mCameraInfo.facing == this.mFacing) {
                this.mCameraId = i;
                found = true;
                break;
            }
        }

        // With no camera of the requested facing, the first camera is used.
        if (!found && numberOfCameras > 0) {
            this.mCameraId = 0;
            // Read again because the loop left mCameraInfo describing the last camera it checked.
            Camera.getCameraInfo(0, this.mCameraInfo);
        }

    }

    private final void chooseSize() {
        Camera.Parameters parameters = this.mParameters;
        List<Camera.Size> supportedSizes;
        if (parameters != null) {
            supportedSizes = parameters.getSupportedPreviewSizes();
        } else {
            supportedSizes = null;
        }

        parameters = this.mParameters;
        Camera.Size preferredSize;
        if (parameters != null) {
            // The preferred video size caps the candidates in choosePreviewSize(); when it is null
            // there is no cap.
            preferredSize = parameters.getPreferredPreviewSizeForVideo();
        } else {
            preferredSize = null;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("choosesize:");
        builder.append(preferredSize != null ? Integer.valueOf(preferredSize.width) : null);
        builder.append(':');
        Integer preferredHeight = null;
        if (preferredSize != null) {
            preferredHeight = preferredSize.height;
        }

        builder.append(preferredHeight);
        Log.i("CameraProxy", builder.toString());
        if (supportedSizes != null) {
            this.setSize(this.choosePreviewSize(supportedSizes, preferredSize));
        }

        Camera.Size chosenSize = this.getSize();
        if (chosenSize != null) {
            Camera.Parameters previewParameters = this.mParameters;
            if (previewParameters != null) {
                // Only a non-null choice is written; otherwise the camera keeps its default
                // preview size.
                previewParameters.setPreviewSize(chosenSize.width, chosenSize.height);
            }
        }

    }

    // Returns the exact match for mWidth x mHeight, otherwise the size whose larger
    // side ratio to the requested size is closest to 1, not exceeding preferSize.
    private final Camera.Size choosePreviewSize(List<? extends Camera.Size> sizes, Camera.Size preferSize) {
        Camera.Size result = null;

        for (Camera.Size candidate : sizes) {
            Log.i("CameraProxy", candidate.width + ":" + candidate.height);
        }

        // A candidate must be less than 10 times off on its worse side to be picked.
        float max = 10.0F;

        for (Camera.Size candidate : sizes) {
            // Exact matches are returned before the preferSize cap is checked, so they win even
            // when larger than the cap.
            if (candidate.width == this.mWidth && candidate.height == this.mHeight) {
                return candidate;
            }

            if (preferSize != null && (candidate.width > preferSize.width || candidate.height > preferSize.height)) {
                continue;
            }

            // Ratios below 1 are inverted, so being smaller or larger counts alike. Example: with
            // a target of 1280x720, 960x540 scores 1.333 and 1920x1080 scores 1.5, so 960x540 wins
            // if the cap allows both.
            float widthRatio = candidate.width * 1.0F / this.mWidth;
            float heightRatio = candidate.height * 1.0F / this.mHeight;
            if (widthRatio < 1.0F) {
                widthRatio = 1 / widthRatio;
            }

            if (heightRatio < 1.0F) {
                heightRatio = 1 / heightRatio;
            }

            float variance = widthRatio > heightRatio ? widthRatio : heightRatio;
            // The strict comparison keeps the earlier of two equal scores.
            if (max > variance) {
                result = candidate;
                max = variance;
            }
        }

        return result;
    }

    private final int calcDisplayOrientation(int screenOrientation) {
        // For a front camera the sum is inverted to undo mirroring. Examples at screen 0: front
        // sensor 270 gives (360 - 270) % 360 = 90, and back sensor 90 gives (90 - 0 + 360) % 360 =
        // 90.
        return this.mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - (this.mCameraInfo.orientation + screenOrientation) % 360) % 360 : (this.mCameraInfo.orientation - screenOrientation + 360) % 360;
    }

    private final void setFocusModes(Camera.Parameters parameters) {
        // Without continuous-video support, the camera's current focus mode is kept.
        if (parameters.getSupportedFocusModes().contains("continuous-video")) {
            parameters.setFocusMode("continuous-video");
        }
    }

    public void setExposure(int progress) {
        float value = UtilsKt.clamp(progress, 0, 100);
        // Maps 0 to 100 linearly onto the exposure range, and the int cast truncates toward zero.
        // Examples: range -12..12 at progress 75 gives -12 + 24 * 0.75 = 6; range -3..3 at
        // progress 10 gives -2.4, then -2.
        float exposure = this.mMinExposure + (this.mMaxExposure - this.mMinExposure) * value / 100.0F;
        Camera.Parameters parameters = null;
        Camera camera = this.mCamera;
        if (camera != null) {
            parameters = camera.getParameters();
        }

        if (parameters != null) {
            parameters.setExposureCompensation((int)exposure);
        }

        this.setParameters(parameters);
    }

    public void setZoom(int progress) {
        if (this.mIsZoomSupported) {
            float value = UtilsKt.clamp(progress, 0, 100);
            // Example: mMaxZoom 99 at progress 50 gives 49.5, truncated to zoom index 49.
            float zoom = this.mMaxZoom * value / 100.0F;
            Camera camera = this.mCamera;
            Camera.Parameters parameters;
            if (camera != null) {
                parameters = camera.getParameters();
            } else {
                parameters = null;
            }

            if(parameters != null) {
                parameters.setZoom((int)zoom);
            }


            this.setParameters(parameters);
        }
    }

    private final void setParameters(Camera.Parameters parameters) {

        // Writes only while previewing, so values set before startPreview() or after stopPreview()
        // are dropped; this monitor is separate from the one setIsPreview() holds.
        synchronized (ParametersLock.INSTANCE) {
            if (this.mIsPreview) {
                Camera camera = this.mCamera;
                if (camera != null) {
                    camera.setParameters(parameters);
                }
            }
        }
    }

    private final void setIsPreview(boolean isPreview) {

        synchronized (IsPreviewLock.INSTANCE) {
            this.mIsPreview = isPreview;
        }

    }

    // Rethrows any throwable, checked ones such as IOException included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The declared return type lets callers write throw rethrow(e), so the statement reads as
        // a throw and needs no return after it.
        throw (T) thrown;
    }

    private CameraProxy() {
        this.mCameraInfo = new Camera.CameraInfo();
        this.mCameraId = -1;
        this.mFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        this.mFocusAreas = new ArrayList<>();
    }

    /**
     * Used by CameraProxyFactory; each call makes a new CameraProxy, so the shared one exists only
     * through getMInstance().
     */
    public CameraProxy(DefaultConstructorMarker marker) {
        this();
    }

    @Metadata
    public static final class Companion {

        public final CameraProxy getMInstance() {
            final Lazy delegate = CameraProxy.mInstanceDelegate;

            final kotlin.reflect.KProperty property = CameraProxy.delegatedProperties[0];
            // The first call runs CameraProxyFactory, and every later call returns that same
            // instance; the property read above does not change the result.
            return ((CameraProxy)delegate.getValue());
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
