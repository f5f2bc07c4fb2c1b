/*
 * Draws like ProgramTexture2d, but samples GL_TEXTURE_EXTERNAL_OES textures such as those fed by a
 * SurfaceTexture.
 */
package com.galviza.lannetro.tool.opengl;

import android.opengl.GLES11Ext;

/**
 * ProgramTexture2d for external (OES) textures: camera previews and decoder outputs.
 */
public class ProgramTextureOES extends ProgramTexture2d {

    /**
     * The extension directive must come first in the shader, and external textures need the
     * samplerExternalOES sampler type.
     */
    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    public ProgramTextureOES() {
        super(vertexShader(), FRAGMENT_SHADER_EXT, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }
}
