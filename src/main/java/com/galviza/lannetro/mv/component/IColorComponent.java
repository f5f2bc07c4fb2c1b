/*
 * Contract for the per-layer color stage: register green-screen or multi-color parameters per
 * texture, run a texture and mask through them by reference id, release.
 */
package com.galviza.lannetro.mv.component;

import com.rentevo.mvlibrary.model.TextureInfo;

public interface IColorComponent {
    void setParameters(TextureInfo textureInfo, int frameWidth, int frameHeight);

    void setMultiParameters(TextureInfo textureInfo, int clipWidth, int clipHeight);

    int processTexture(int textureId, int maskTextureId, int frameWidth, int frameHeight, String refId,
                       int colorChannel, float[] mvpMatrix);

    void release();
}
