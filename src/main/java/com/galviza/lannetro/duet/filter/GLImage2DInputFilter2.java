/*
 * Builds a 2D filter with the normal asset shaders whose texture coordinates are rotated 180
 * degrees and flipped on one axis.
 */
package com.galviza.lannetro.duet.filter;

import android.content.Context;

import com.galviza.lannetro.duet.utils.OpenGLUtils;
import com.galviza.lannetro.duet.utils.Rotation;
import com.galviza.lannetro.duet.utils.TextureRotationUtils;

/**
 * 2D input filter for the recording surface: the framebuffer image is upside down for the
 * encoder, so its texture coordinates are turned by 180 degrees and mirrored.
 */
public class GLImage2DInputFilter2 extends GLImageFilter {

    /**
     * The field initializer runs after the super constructor returns, so the array is ready by the
     * time the constructor body uses it.
     */
    protected float[] mTextureArray = TextureRotationUtils.getRotation(Rotation.ROTATION_180, true, false);

    public GLImage2DInputFilter2(Context context) {
        super(context,
                OpenGLUtils.getShaderFromAssets(context, "camera/shader/vertex_normal.glsl"),
                OpenGLUtils.getShaderFromAssets(context, "camera/shader/fragment_normal.glsl"));
        // Replaces the default texture-coordinate buffer the base constructor created; the vertex
        // buffer keeps its default.
        mTextureBuffer = OpenGLUtils.createFloatBuffer(mTextureArray);
    }
}
