package com.galviza.lannetro.mv.render;

import android.content.Context;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * json animation Capture frame texture data
 */
public class GLAnimationProvider implements IProvider {

    /**
     * Set to null by destroy(), after which every delegating method would throw a
     * NullPointerException.
     */
    private GLCompositionContainer mGLCompositionContainer;

    /**
     * Parses the animation files in the constructor, so layer size, frame count and frame rate are
     * readable before onInitParameters is called.
     */
    public GLAnimationProvider(Context context, String folder, List<String> bitmapList) throws FileNotFoundException {
        mGLCompositionContainer = new GLCompositionContainer(context, folder, bitmapList);
    }

    /**
     * anidata layer width
     *
     * @return layer width
     */
    @Override
    public int getLayerWidth() {
        return mGLCompositionContainer.getLayerWidth();
    }

    /**
     * anidata layer height
     *
     * @return layer height
     */
    @Override
    public int getLayerHeight() {
        return mGLCompositionContainer.getLayerHeight();
    }

    /**
     * anidata total frame
     *
     * @return anidata total frame
     */
    @Override
    public int getTotalFrame() {
        return mGLCompositionContainer.getTotalFrame();
    }

    /**
     * anidata frame rate
     *
     * @return anidata frame rate
     */
    @Override
    public int getFrameRate() {
        return mGLCompositionContainer.getFrameRate();
    }

    /**
     * initialize parameters
     *
     * @param bitmapList Recyclable image
     * @return init result
     */
    @Override
    public boolean onInitParameters(List<String> bitmapList, int uLogo, int uWatermark) {
        // The two ints are passed on as video width and height; the container stores them under
        // those names and hands them to the effect components.
        return mGLCompositionContainer.onInitParameters(bitmapList, uLogo, uWatermark);
    }

    /**
     * frame callback
     *
     * @param callback callback that receives the read pixels
     */
    @Override
    public void setFrameCallback(FrameCallback callback) {
        mGLCompositionContainer.setFrameCallback(callback);
    }

    /**
     * process frame texture
     */
    @Override
    public int processTexture(int textureId, int frame) {
        return mGLCompositionContainer.processTexture(textureId, frame);
    }

    /**
     * Frees the GL components but keeps the container, so the size and frame getters still work
     * afterwards.
     */
    @Override
    public void release() {
        if (mGLCompositionContainer != null) {
            mGLCompositionContainer.release();
        }
    }

    /**
     * Drops the container only; call release() first on the GL thread, because release() is a
     * no-op once this has run.
     */
    @Override
    public void destroy() {
        mGLCompositionContainer = null;
    }
}
