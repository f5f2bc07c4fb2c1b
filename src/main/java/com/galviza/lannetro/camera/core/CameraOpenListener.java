/*
 * Handles camera open results for a CameraDisplay. On success it moves to the GL thread, deletes
 * the old texture, runs onCameraOpen, clears mCameraChanging so frames draw again, and requests a
 * render. On failure it marks the display paused so drawing stops, then reports the failure.
 */
package com.galviza.lannetro.camera.core;

import com.galviza.lannetro.camera.camera.CameraListener;
import com.galviza.lannetro.media.log.LogHelper;

class CameraOpenListener implements CameraListener {

    final CameraDisplay display;

    CameraOpenListener(CameraDisplay display) {
        this.display = display;
    }

    @Override
    public void onOpenSuccess() {
        if (display.mGLSurfaceView == null) {
            return;
        }
        display.runOnGLThread(() -> {
            LogHelper.d(CameraDisplay.TAG, "onOpenSuccess");
            display.mCameraProxy.deleteTexture();
            display.onCameraOpen();
            display.mCameraChanging = false;
            if (display.mGLSurfaceView != null) {
                display.mGLSurfaceView.requestRender();
            }
        });
    }

    @Override
    public void onOpenFail() {
        LogHelper.e(CameraDisplay.TAG, "camera openFail!!");
        display.mIsPaused = true;
        display.onCameraFailed();
    }
}
