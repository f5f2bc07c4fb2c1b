/*
 * Sets up a GLImageFilter that samples an external OES texture, using shaders loaded from assets
 * and unrotated, unflipped texture coordinates that the constructor wraps in buffers.
 */
package com.galviza.renderer.gles.convertoes;

import com.galviza.lannetro.duet.filter.GLImageFilter;
import com.galviza.lannetro.duet.utils.OpenGLUtils;
import com.galviza.lannetro.duet.utils.Rotation;
import com.galviza.lannetro.duet.utils.TextureRotationUtils;

import android.content.Context;
import android.opengl.GLES11Ext;

/**
 * 外部输入数据的滤镜对象，数据源被转换成OES纹理传递进来.
 */
public class GLImageOESInputFilter extends GLImageFilter {

    /**
     * Texture coordinates for Rotation.NORMAL with no horizontal or vertical flip; the constructor
     * builds mTextureBuffer from them.
     */
    protected float[] mTextureArray = TextureRotationUtils.getRotation(Rotation.NORMAL, false, false);

    public GLImageOESInputFilter(Context context) {
        super(
                context,
                OpenGLUtils.getShaderFromAssets(context, "shader/vertex_normal.glsl"),
                OpenGLUtils.getShaderFromAssets(context, "shader/fragment_oes_input.glsl")
        );

        //先直接用Buffer
        mVertexBuffer = OpenGLUtils.createFloatBuffer(mVertexArray);
        mTextureBuffer = OpenGLUtils.createFloatBuffer(mTextureArray);
    }

    @Override
    public int getTextureType() {
        // This extension constant is the standard OpenGL ES target for external images, such as
        // camera or video frames.
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }
}
