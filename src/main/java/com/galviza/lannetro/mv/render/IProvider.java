/*
 * Contract for a source of rendered animation frames: size, frame count and rate queries, setup,
 * per-frame texture processing and teardown.
 */
package com.galviza.lannetro.mv.render;

import java.util.List;

public interface IProvider {

    int getLayerWidth();

    int getLayerHeight();

    int getTotalFrame();

    int getFrameRate();

    boolean onInitParameters(List<String> bitmapList, int uLogo, int uWatermark);

    void setFrameCallback(FrameCallback callback);

    int processTexture(int textureId, int currentFrame);

    void release();

    void destroy();
}
