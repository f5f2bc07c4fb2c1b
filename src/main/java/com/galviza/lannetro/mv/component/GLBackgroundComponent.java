/*
 * Supplies a background texture for a frame. After setParameters has run, it redraws the given
 * texture offscreen through a GLImageTexture2d using coordinates from TextureUtil.getTextureArray;
 * otherwise it returns a bitmap-backed texture created on first use. release frees both and resets
 * them, so either path starts over.
 */
package com.galviza.lannetro.mv.component;

import com.rentevo.mvlibrary.model.TextureInfo;
import com.galviza.lannetro.mv.opengl.GLImageTexture2d;
import com.galviza.lannetro.mv.utils.TextureUtil;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.utils.BitmapUtil;

public class GLBackgroundComponent implements IComponent {
    private int mBackgroundTexture = -1;
    private GLImageTexture2d mBackgroundRender;

    @Override
    public void setParameters(TextureInfo textureInfo, int videoExportWidth, int videoExportHeight) {
        mBackgroundRender = new GLImageTexture2d();
        float[] array = TextureUtil.getTextureArray(textureInfo, videoExportWidth, videoExportHeight);
        mBackgroundRender.updateTexCoordArray(array);
    }

    @Override
    public int processTexture(int textureID, int width, int height, float[] mvpMatrix) {
        if (mBackgroundRender != null) {
            return mBackgroundRender.drawFrameOffScreen(textureID, width, height, mvpMatrix);
        } else {
            // The texture is created once from the first width and height seen, then reused on
            // later calls even if the size changes.
            if (mBackgroundTexture == -1) {
                mBackgroundTexture = GlUtil.createImageTexture(BitmapUtil.getBitmapFromSize(width, height));
            }
            return mBackgroundTexture;
        }
    }

    @Override
    public void release() {
        // -1 marks "no texture", so calling release again deletes nothing a second time.
        if (mBackgroundTexture > -1) {
            GlUtil.deleteTextureId(new int[]{mBackgroundTexture});
            mBackgroundTexture = -1;
        }
        if (mBackgroundRender != null) {
            mBackgroundRender.release();
            mBackgroundRender = null;
        }
    }
}
