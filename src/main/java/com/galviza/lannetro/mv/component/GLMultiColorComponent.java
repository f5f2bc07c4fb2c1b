/*
 * Chains two optional per-layer color passes, a green-screen pass and then a multi-color channel
 * pass, each keyed by texture name. setParameters and setMultiParameters create and register the
 * pass objects. processTexture looks both up by refId and feeds the green-screen output into the
 * multi-color pass; a missing entry lets the texture through that stage unchanged. release frees
 * every registered pass and empties both maps.
 */
package com.galviza.lannetro.mv.component;

import com.rentevo.mvlibrary.model.TextureInfo;
import com.galviza.lannetro.mv.opengl.GLImageGreenScreen;
import com.galviza.lannetro.mv.opengl.GLImageMultiColor;
import com.galviza.lannetro.mv.utils.TextureUtil;

import java.util.HashMap;
import java.util.Map;

public class GLMultiColorComponent implements IColorComponent {
    /**
     * Keyed by TextureInfo.name, which processTexture must receive as refId for the pass to apply.
     */
    private final Map<String, GLImageGreenScreen> mImageGreenScreenMap = new HashMap<>();
    private final Map<String, GLImageMultiColor> mImageMultiColorMap = new HashMap<>();

    @Override
    public void setParameters(TextureInfo textureInfo, int frameWidth, int frameHeight) {
        mImageGreenScreenMap.put(textureInfo.name, onCreateGreenScreen(textureInfo, frameWidth, frameHeight));
    }

    @Override
    public void setMultiParameters(TextureInfo textureInfo, int frameWidth, int frameHeight) {
        mImageMultiColorMap.put(textureInfo.name, onCreateMultiColor(textureInfo, frameWidth, frameHeight));
    }

    @Override
    public int processTexture(int textureId, int maskTextureId, int frameWidth, int frameHeight, String refId,
                              int colorChannel, float[] texMatrix) {
        // Order matters: the multi-color pass works on the green-screen result, and both use the
        // same maskTextureId; with neither registered for refId the input id comes back as is.
        int greenId = processGreenTexture(textureId, maskTextureId, frameWidth, frameHeight, refId, texMatrix);
        return processColorTexture(greenId, maskTextureId, frameWidth, frameHeight, refId, colorChannel, texMatrix);
    }

    private int processGreenTexture(int textureId, int maskTextureId, int frameWidth, int frameHeight, String refId, float[] texMatrix) {
        GLImageGreenScreen glImageGreenScreen = mImageGreenScreenMap.get(refId);
        if (glImageGreenScreen != null) {
            return glImageGreenScreen.drawFrameOffScreen(textureId, maskTextureId, frameWidth, frameHeight, texMatrix);
        }
        return textureId;
    }

    private int processColorTexture(int textureId, int maskTextureId, int frameWidth, int frameHeight, String refId, int colorChannel, float[] texMatrix) {
        GLImageMultiColor glImageMultiColor = mImageMultiColorMap.get(refId);
        if (glImageMultiColor != null) {
            return glImageMultiColor.drawFrameOffScreen(textureId, maskTextureId, colorChannel, frameWidth, frameHeight, texMatrix);
        }
        return textureId;
    }

    @Override
    public void release() {
        // Each pass is released before the map is cleared, since clearing only drops the
        // references.
        for (GLImageGreenScreen glImageGreenScreen : mImageGreenScreenMap.values()) {
            glImageGreenScreen.release();
        }
        mImageGreenScreenMap.clear();

        for (GLImageMultiColor glImageMultiColor : mImageMultiColorMap.values()) {
            glImageMultiColor.release();
        }
        mImageMultiColorMap.clear();
    }

    private GLImageGreenScreen onCreateGreenScreen(TextureInfo textureInfo,
                                                   int frameWidth, int frameHeight) {
        GLImageGreenScreen glImageGreenScreen = new GLImageGreenScreen();
        // Coordinates are computed by TextureUtil from the TextureInfo and the frame size and set
        // as the pass's second texture-coordinate array.
        glImageGreenScreen.updateTexCoordArray2(
                TextureUtil.getTextureArray(textureInfo, frameWidth, frameHeight));
        return glImageGreenScreen;
    }

    /**
     * Built the same way as onCreateGreenScreen, differing only in the pass type.
     */
    private GLImageMultiColor onCreateMultiColor(TextureInfo textureInfo,
                                                 int frameWidth, int frameHeight) {
        GLImageMultiColor glImageMultiColor = new GLImageMultiColor();
        glImageMultiColor.updateTexCoordArray2(
                TextureUtil.getTextureArray(textureInfo, frameWidth, frameHeight));
        return glImageMultiColor;
    }
}
