/*
 * Preview frame receiver that also learns the facing and sensor orientation when preview starts.
 */
package com.galviza.lannetro.duet.camera;

import android.hardware.Camera;

import kotlin.Metadata;

@Metadata
public interface ICameraCallback extends Camera.PreviewCallback {
    void onCameraChange(int facing, int orientation);
}
