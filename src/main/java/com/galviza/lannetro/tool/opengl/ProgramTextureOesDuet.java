/*
 * A plain ProgramTextureOES; each instance still gets its own framebuffer and texture from
 * Program.
 */
package com.galviza.lannetro.tool.opengl;

/**
 * The OES program used for each input of the duet merge (camera clip and duet video); each
 * instance keeps its own off-screen texture.
 */
public class ProgramTextureOesDuet extends ProgramTextureOES {

    public ProgramTextureOesDuet() {
        super();
    }
}
