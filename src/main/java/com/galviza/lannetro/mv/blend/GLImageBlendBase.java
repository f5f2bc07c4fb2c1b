/*
 * Abstract base of the off-screen blend operators, built on GLImageBase with a given shader pair;
 * subclasses override drawFrameOffScreen to render into a framebuffer.
 */
package com.galviza.lannetro.mv.blend;

import com.galviza.lannetro.mv.opengl.GLImageBase;

/**
 * A blend mode between a layer (texture 1) and what is under it (texture 2), drawn off screen.
 * The base blend is "normal": the result is the lower picture, the layer is composed later.
 */
public abstract class GLImageBlendBase extends GLImageBase {

    protected GLImageBlendBase(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /**
     * Returns textureId2 untouched, with no GL work at all.
     */
    public int drawFrameOffScreen(int textureId1, int textureId2, int width, int height, float[] mvpMatrix) {
        return textureId2;
    }
}
