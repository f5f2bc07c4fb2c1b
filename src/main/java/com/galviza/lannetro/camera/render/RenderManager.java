/*
 * Wraps one EffectRender: stores the surface size, runs a texture through two off-screen passes,
 * draws to screen and releases the renderer.
 */
package com.galviza.lannetro.camera.render;

import android.content.Context;

import com.galviza.lannetro.tool.constants.EffectConstants;

public final class RenderManager {
    private EffectRender mEffectRender = new EffectRender();
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    public RenderManager(Context context) {
    }

    public void onSurfaceChanged(int w, int h) {
        // A zero width or height is ignored, keeping the previous size.
        if (w != 0 && h != 0) {
            this.mSurfaceWidth = w;
            this.mSurfaceHeight = h;
            mEffectRender.setViewSize(mSurfaceWidth, mSurfaceHeight);
        }
    }


    public int processTexture(int texture, EffectConstants.TextureFormat format, int texWidth, int texHeight, int textureDegree, boolean flip) {

        int frameBufWidth = texWidth;
        int frameBufHeight = texHeight;
        // For 90 or 270 degrees the first pass swaps dimensions, e.g. 1280x720 at 90 becomes
        // 720x1280; in Java -90 % 180 is -90, so negative degrees do not swap.
        if(textureDegree % 180 == 90){
            frameBufWidth = texHeight;
            frameBufHeight = texWidth;
        }

        int tex = mEffectRender.drawFrameOffScreen(texture, format, frameBufWidth, frameBufHeight, -textureDegree, flip, true);
        // The second pass draws back at the original size, with the degree negated only when flip
        // is set.
        return mEffectRender.drawFrameOffScreen(tex, EffectConstants.TextureFormat.TEXTURE_2D, texWidth, texHeight, flip ? -textureDegree : textureDegree, flip, true);
    }

    public void drawFrame(int texture, EffectConstants.TextureFormat format, int texWidth, int texHeight, int textureDegree, boolean flip, boolean upsidedown) {
        mEffectRender.drawFrameOnScreen(texture, format, texWidth, texHeight, textureDegree, flip, upsidedown);
    }

    public void release() {
        mEffectRender.release();
    }
}
