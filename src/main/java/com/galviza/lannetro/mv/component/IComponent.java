/*
 * Contract for one texture stage: configure from a TextureInfo, turn one texture id into another,
 * release.
 */
package com.galviza.lannetro.mv.component;

import com.rentevo.mvlibrary.model.TextureInfo;

public interface IComponent {
    void setParameters(TextureInfo textureInfo, int frameWidth, int frameHeight);

    int processTexture(int frameWidth, int frameHeight, int textureId, float[] mvpMatrix);

    void release();
}
