/*
 * Stateless singleton that CameraProxy.setFocus passes to Camera.autoFocus; it runs once the focus
 * attempt ends, whether it succeeded or not.
 */
package com.galviza.lannetro.duet.camera;

import android.hardware.Camera;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

// Switches back to continuous video focus once a tap focus has finished.
@Metadata
final class FocusResetCallback implements Camera.AutoFocusCallback {
    public static final FocusResetCallback INSTANCE = new FocusResetCallback();

    public final void onAutoFocus(boolean success, Camera camera) {
        Intrinsics.checkNotNullParameter(camera, "camera");
        // Writes straight to the camera, outside CameraProxy's lock and preview check, then logs
        // the success flag.
        Camera.Parameters parameters = camera.getParameters();
        if (parameters != null) {
            parameters.setFocusMode("continuous-video");
        }

        camera.setParameters(parameters);
        Log.i("CameraProxy", "foucs:" + success);
    }
}
