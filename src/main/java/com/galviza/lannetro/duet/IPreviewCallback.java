/*
 * Callbacks for a preview surface's lifecycle, for camera frames with their size and rotation, and
 * for changes of camera facing or orientation.
 */
package com.galviza.lannetro.duet;

import kotlin.Metadata;

@Metadata
public interface IPreviewCallback {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onSurfaceDestroyed();

    int onCameraDataBack(byte[] data, int width, int height, int rotation);

    void onCameraChange(int facing, int orientation);
}
