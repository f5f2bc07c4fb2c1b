/*
 * Builds the base image filter with the normal vertex and fragment shaders loaded from the assets,
 * or with shaders the caller supplies.
 */
package com.galviza.lannetro.duet.filter;

import android.content.Context;

import com.galviza.lannetro.duet.utils.OpenGLUtils;

/**
 * Filter whose input is a plain 2D texture, drawn with the normal shaders.
 */
public class GLImage2DInputFilter extends GLImageFilter {

    public GLImage2DInputFilter(Context context) {
        // If either asset cannot be read the loader returns null, the base filter stays
        // uninitialized, and drawFrame returns false.
        super(context,
                OpenGLUtils.getShaderFromAssets(context, "camera/shader/vertex_normal.glsl"),
                OpenGLUtils.getShaderFromAssets(context, "camera/shader/fragment_normal.glsl"));
    }

    public GLImage2DInputFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }
}
