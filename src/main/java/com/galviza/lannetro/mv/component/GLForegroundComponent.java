/*
 * Blends a foreground texture over a video texture through one lazily created
 * GLImageForegroundBlend. setParameters and setAlphaParameters each create the blend if needed,
 * then load coordinates from TextureUtil.getTextureArray into its second and third coordinate
 * arrays respectively. processTexture passes the video as the blend's first texture and the
 * foreground as its second. It returns the video texture unchanged when neither setter has been
 * called since creation or the last release.
 */
package com.galviza.lannetro.mv.component;

import com.rentevo.mvlibrary.model.TextureInfo;
import com.galviza.lannetro.mv.opengl.GLImageForegroundBlend;
import com.galviza.lannetro.mv.utils.TextureUtil;

public class GLForegroundComponent {
    private GLImageForegroundBlend mGLImageForegroundBlend;

    public void setParameters(TextureInfo textureInfo, int videoExportWidth, int videoExportHeight) {
        if (mGLImageForegroundBlend == null) {
            mGLImageForegroundBlend = new GLImageForegroundBlend();
        }
        float[] array = TextureUtil.getTextureArray(textureInfo, videoExportWidth, videoExportHeight);
        mGLImageForegroundBlend.updateTexCoordArray2(array);
    }

    public void setAlphaParameters(TextureInfo textureInfo, int videoExportWidth, int videoExportHeight) {
        if (mGLImageForegroundBlend == null) {
            mGLImageForegroundBlend = new GLImageForegroundBlend();
        }
        float[] array = TextureUtil.getTextureArray(textureInfo, videoExportWidth, videoExportHeight);
        mGLImageForegroundBlend.updateTexCoordArray3(array);
    }

    public int processTexture(int foregroundTexture, int videoTextureID, int width, int height, float[] mvpMatrix) {
        if (mGLImageForegroundBlend != null) {
            return mGLImageForegroundBlend.drawFrameOffScreen(
                    videoTextureID,
                    foregroundTexture,
                    width, height, mvpMatrix);
        } else {
            // With no blend created, the foreground is ignored and the video passes through
            // unchanged.
            return videoTextureID;
        }
    }

    public void release() {
        if (mGLImageForegroundBlend != null) {
            mGLImageForegroundBlend.release();
            mGLImageForegroundBlend = null;
        }
    }
}
