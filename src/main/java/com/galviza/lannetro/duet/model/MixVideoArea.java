/*
 * Holds layout data for a mixed video: a width and height that both default to 1, three
 * MixVideoSize regions, and a camera flag that defaults to true. The regions are null until set,
 * so readers must handle null. @Keep stops code shrinking from removing or renaming the class, so
 * it keeps its name and members.
 */
package com.galviza.lannetro.duet.model;

import androidx.annotation.Keep;

import kotlin.Metadata;

@Metadata
@Keep
public final class MixVideoArea {
    /**
     * Starts at 1 rather than 0.
     */
    private float width = 1f;
    private float height = 1f;
    /**
     * Null until setFirstArea is called.
     */
    private MixVideoSize firstArea;
    private MixVideoSize secordArea;

    private MixVideoSize videoArea;
    /**
     * True unless setFirstCamera(false) is called.
     */
    private boolean isFirstCamera = true;

    public final float getWidth() {
        return this.width;
    }

    public final void setWidth(float width) {
        this.width = width;
    }

    public final float getHeight() {
        return this.height;
    }

    public final void setHeight(float height) {
        this.height = height;
    }

    public final MixVideoSize getFirstArea() {
        return this.firstArea;
    }

    public final void setFirstArea(MixVideoSize firstArea) {
        this.firstArea = firstArea;
    }

    public final MixVideoSize getSecordArea() {
        return this.secordArea;
    }

    public final void setSecordArea(MixVideoSize secordArea) {
        this.secordArea = secordArea;
    }

    public final MixVideoSize getVideoArea() {
        return this.videoArea;
    }

    public final void setVideoArea(MixVideoSize videoArea) {
        this.videoArea = videoArea;
    }

    public final boolean isFirstCamera() {
        return this.isFirstCamera;
    }

    public final void setFirstCamera(boolean isFirstCamera) {
        this.isFirstCamera = isFirstCamera;
    }
}
