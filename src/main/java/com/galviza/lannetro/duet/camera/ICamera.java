/*
 * Camera-control contract implemented by CameraProxy. Callers set the surface texture, frame
 * callback and buffers, then open the camera and start preview. Focus, torch, exposure and zoom
 * adjust the running camera, while switch_ only takes effect on the next open. Size and
 * orientation properties expose state that the implementation fills in while opening.
 */
package com.galviza.lannetro.duet.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import kotlin.Metadata;

import java.util.List;

@Metadata
public interface ICamera {
    void setCameraWidth(int cameraWidth);

    void setCameraHeight(int cameraHeight);

    void open();

    void close();

    void release();

    void destroy();

    void switch_();

    void startPreview();

    void stopPreview();

    void setFocus(float x, float y, int width, int height);

    boolean isOpen();

    void setLightMode(boolean on);

    void setExposure(int progress);

    void setZoom(int progress);

    int getOrientation();

    void setOrientation(int orientation);

    void setPreviewSize(int width, int height);

    int getCameraWidth();

    int getCameraHeight();

    SurfaceTexture getSurfaceTexture();

    void setSurfaceTexture(SurfaceTexture surfaceTexture);

    Camera.Size getSize();

    void setSize(Camera.Size size);

    ICameraCallback getCallback();

    void setCallback(ICameraCallback callback);

    List<byte[]> getCallbackBuffer();

    void setCallbackBuffer(List<byte[]> callbackBuffer);
}
