/*
 * Draws the template video's OES texture; all behaviour comes from ProgramTextureOES.
 */
package com.galviza.lannetro.mv.opengl;

import com.galviza.lannetro.tool.opengl.ProgramTextureOES;

/**
 * Turns the OES texture of the MV template video into a 2D texture.
 */
public class GLImageTextureOES extends ProgramTextureOES {

    public GLImageTextureOES() {
        super();
    }
}
