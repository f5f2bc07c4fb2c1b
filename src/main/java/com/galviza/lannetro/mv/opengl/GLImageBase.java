/*
 * Filter base whose off-screen draw hands back the input texture id unchanged and whose on-screen
 * draw draws nothing, so a subclass overrides only the pass it needs.
 */
package com.galviza.lannetro.mv.opengl;

import com.galviza.lannetro.tool.opengl.Program;

/**
 * Base of the MV layer filters: a shader program over a Drawable2d quad with its own off-screen
 * framebuffer. Subclasses draw in drawFrameOffScreen/drawFrameOnScreen; by default the input is
 * passed through unchanged.
 */
public abstract class GLImageBase extends Program {

    protected GLImageBase(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public int drawFrameOffScreen(int textureId, int outTexWidth, int outTexHeight, float[] mvpMatrix) {
        // Returning the input id lets filter chains pass through a layer that does not override
        // this.
        return textureId;
    }

    public void drawFrameOnScreen(int textureId, int surfaceWidth, int surfaceHeight, float[] mvpMatrix) {
    }
}
