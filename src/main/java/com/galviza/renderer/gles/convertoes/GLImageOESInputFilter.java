package com.galviza.renderer.gles.convertoes;

import android.content.Context;
import android.opengl.GLES11Ext;

/**
 * 外部输入数据的滤镜对象，数据源被转换成OES纹理传递进来.
 */
public class GLImageOESInputFilter extends GLImageFilter {

    /**
     * Normal rotation with no flips keeps texture coordinates aligned with the vertex quad.
     */
    protected float[] mTextureArray = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);

    public GLImageOESInputFilter(Context context) {
        super(
                context,
                OpenGLUtil.getShaderFromAssets(context, "shader/vertex_normal.glsl"),
                OpenGLUtil.getShaderFromAssets(context, "shader/fragment_oes_input.glsl")
        );

        //先直接用Buffer
        mVertexBuffer = OpenGLUtil.createFloatBuffer(mVertexArray);
        mTextureBuffer = OpenGLUtil.createFloatBuffer(mTextureArray);
    }

    @Override
    public int getTextureType() {
        // OES textures need the external target; sampling one through GL_TEXTURE_2D fails, so the
        // base filter binds the texture type returned here.
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }
}
