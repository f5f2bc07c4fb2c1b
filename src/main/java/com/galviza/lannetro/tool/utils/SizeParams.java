/*
 * Immutable holder of camera and duet-video sizes; TextureRotationUtil reads it to size the
 * picture-in-picture video.
 */
package com.galviza.lannetro.tool.utils;

/**
 * Sizes of the camera clip and of the duet video, used to lay the two out.
 */
public class SizeParams {
    public final int cameraWidth;
    public final int cameraHeight;
    public final int videoWidth;
    public final int videoHeight;

    public SizeParams(int cameraWidth, int cameraHeight, int videoWidth, int videoHeight) {
        this.cameraWidth = cameraWidth;
        this.cameraHeight = cameraHeight;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }
}
