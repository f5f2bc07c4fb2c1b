/*
 * Draws an MV layer's 2D texture; all of its behaviour comes from ProgramTexture2d.
 */
package com.galviza.lannetro.mv.opengl;

import com.galviza.lannetro.tool.opengl.ProgramTexture2d;

/**
 * Draws a 2D texture of an MV layer (with a settable texture crop) on screen or off screen.
 */
public class GLImageTexture2d extends ProgramTexture2d {

    public GLImageTexture2d() {
        super();
    }
}
