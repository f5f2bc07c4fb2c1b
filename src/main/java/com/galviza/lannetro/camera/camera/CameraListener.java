/*
 * Callback pair that reports whether opening or changing a camera succeeded.
 */
package com.galviza.lannetro.camera.camera;

public interface CameraListener {
    void onOpenSuccess();

    void onOpenFail();
}
