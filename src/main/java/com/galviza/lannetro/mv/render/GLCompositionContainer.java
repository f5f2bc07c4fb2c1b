/*
 * Loads a Lottie animation and its sourceInfo.json from a folder, then renders each frame by
 * passing a texture through a background component, a Lottie layer component and a foreground
 * component in turn. The constructor parses both JSON files and derives the frame count, frame
 * rate and layer size. onInitParameters must run next, because it builds the components that
 * processTexture and release use. Every component receives the same MVP matrix and the layer size.
 * When a frame callback is set, the output of the preview frame is read back as pixels and handed
 * to it.
 */
package com.galviza.lannetro.mv.render;

import android.content.Context;
import android.opengl.Matrix;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.utils.Utils;
import com.galviza.lannetro.mv.component.GLBackgroundComponent;
import com.galviza.lannetro.mv.component.GLForegroundComponent;
import com.galviza.lannetro.mv.component.GLLayerComponent;
import com.galviza.lannetro.mv.component.GLMultiColorComponent;
import com.galviza.lannetro.mv.component.GLTextureComponent;
import com.galviza.lannetro.media.log.LogHelper;
import com.rentevo.mvlibrary.model.SourceInfo;
import com.rentevo.mvlibrary.model.TextureInfo;
import com.galviza.lannetro.mv.opengl.GLImageTexture2d;
import com.galviza.lannetro.mv.utils.Convert;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.duet.utils.Rotation;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * render animation data
 */
public class GLCompositionContainer {

    private static final String TAG = "GLCompositionContainer";
    private final Context mContext;
    private int mTotalVideoFrames;
    private LottieComposition mLottieComposition;
    private final String mFolder;
    private SourceInfo mSourceInfo;
    /**
     * Set to identity in the constructor and passed to every component on each frame.
     */
    private final float[] mMvpMatrix = new float[16];
    private List<String> mBitmaps;
    private int mVideoWidth;
    private int mVideoHeight;

    private GLBackgroundComponent mBackgroundComponent;
    private GLForegroundComponent mForegroundComponent;
    private GLLayerComponent mGLLayerComponent;
    private GLMultiColorComponent mMultiColorComponent;
    private GLTextureComponent mGLTextureComponent;

    private FrameCallback mFrameCallback;
    /**
     * Frame whose output is read back for the callback; it stays 0 when sourceInfo has no
     * outputExtension, so frame 0 is captured then.
     */
    private int mTitleFrame;
    private int mLayerWidth;
    private int mLayerHeight;
    private int mFrameRate;

    public GLCompositionContainer(Context context, String folder, List<String> bitmapList) throws FileNotFoundException {
        mContext = context;
        mFolder = folder;
        mBitmaps = bitmapList;
        // Parsing runs inside the constructor, so a missing sourceInfo.json or data.json throws
        // FileNotFoundException before the object exists.
        onInitLottieComposition(folder);
        Matrix.setIdentityM(mMvpMatrix, 0);
    }

    /**
     * Components are rebuilt on every call, then given their sourceInfo parameters, and only then
     * is the layer component given the layer size; the parameter step writes into the components
     * just created, so it cannot come first. Always returns true.
     */
    public boolean onInitParameters(List<String> bitmaps, int videoWidth, int videoHeight) {
        mBitmaps = bitmaps;
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        onInitRenderComponent();
        onInitParameters();
        mGLLayerComponent.onInitParameters(mLayerWidth, mLayerHeight);
        return true;
    }

    public void setFrameCallback(FrameCallback callback) {
        mFrameCallback = callback;
    }

    public int getLayerWidth() {
        return mLayerWidth;
    }

    public int getLayerHeight() {
        return mLayerHeight;
    }

    public int getTotalFrame() {
        return mTotalVideoFrames;
    }

    public int getFrameRate() {
        return mFrameRate;
    }

    /**
     * Chains three passes: the background pass runs first, its output is the backdrop for the
     * Lottie layers at currentFrame, and that result goes through the foreground pass. The
     * incoming textureId is also given to each pass. Calling this before onInitParameters, or
     * after release, reaches null components.
     */
    public int processTexture(int textureId, int currentFrame) {
        int backgroundTexture = mBackgroundComponent.processTexture(textureId, mLayerWidth, mLayerHeight, mMvpMatrix);
        int layerTexture = mGLLayerComponent.processTexture(currentFrame, textureId, backgroundTexture, mLayerWidth, mLayerHeight, mMvpMatrix);
        int outputTexture = mForegroundComponent.processTexture(textureId, layerTexture, mLayerWidth, mLayerHeight, mMvpMatrix);
        savePictureWithTextureId(outputTexture, currentFrame, mLayerWidth, mLayerHeight);
        return outputTexture;
    }

    // the frame after render the cover frame callback
    private void savePictureWithTextureId(int textureId, int currentFrame, int surfaceWidth, int surfaceHeight) {
        // Only the preview frame is captured: the texture is first drawn off screen with an
        // identity matrix rotated by Rotation.NORMAL, then its pixels are read at layer size.
        if (mFrameCallback != null && currentFrame == mTitleFrame) {
            LogHelper.d(TAG, "read pixel for output extension");
            GLImageTexture2d glImageTexture2d = new GLImageTexture2d();
            float[] matrix = new float[16];
            Matrix.setIdentityM(matrix, 0);
            GlUtil.rotate(matrix, Rotation.NORMAL.asInt());
            textureId = glImageTexture2d.drawFrameOffScreen(textureId, surfaceWidth, surfaceHeight, matrix);
            ByteBuffer buffer = GlUtil.readPixelsBuffer(textureId, surfaceWidth, surfaceHeight);
            // The temporary drawer is released before the callback runs, and the buffer is rewound
            // so the consumer reads from its first byte.
            glImageTexture2d.release();
            buffer.position(0);
            mFrameCallback.onFrameCallback(buffer);
        }
    }

    /**
     * Components are set to null, so processTexture cannot run again until onInitParameters
     * rebuilds them; a second release call does nothing.
     */
    public void release() {
        if (mBackgroundComponent != null) {
            mBackgroundComponent.release();
            mBackgroundComponent = null;
        }

        if (mForegroundComponent != null) {
            mForegroundComponent.release();
            mForegroundComponent = null;
        }

        if (mMultiColorComponent != null) {
            mMultiColorComponent.release();
            mMultiColorComponent = null;
        }

        if (mGLTextureComponent != null) {
            mGLTextureComponent.release();
            mGLTextureComponent = null;
        }

        if (mGLLayerComponent != null) {
            mGLLayerComponent.release();
            mGLLayerComponent = null;
        }
    }

    private void onInitLottieComposition(String folder) throws FileNotFoundException {
        LogHelper.i(TAG, "folder = " + folder);

        // folder is joined to the file name directly, so it must end with a path separator, e.g.
        // "anim/" gives "anim/sourceInfo.json".
        mSourceInfo = Convert.fromJson(new FileReader(folder + "sourceInfo.json"), SourceInfo.class);
        // 初始化 lottie anidata
        mLottieComposition = LottieCompositionFactory.fromJsonInputStreamSync(new FileInputStream(folder + "data.json"), folder).getValue();

        // 获取总帧数
        mTotalVideoFrames = Math.round(mLottieComposition.getDurationFrames());
        LogHelper.i(TAG, "total video frame:" + mTotalVideoFrames);

        // The composition bounds are divided by Utils.dpScale(), so the layer size is in composition
        // units. For example, bounds 0 to 1080 with a scale of 2 give a width of 540.
        mLayerWidth = (int) ((mLottieComposition.getBounds().right - mLottieComposition.getBounds().left) / Utils.dpScale());
        mLayerHeight = (int) ((mLottieComposition.getBounds().bottom - mLottieComposition.getBounds().top) / Utils.dpScale());
        // The frame rate is rounded like the frame count, e.g. 29.97 becomes 30 and a duration of
        // 149.6 frames becomes 150.
        mFrameRate = Math.round(mLottieComposition.getFrameRate());
        LogHelper.i(TAG, "layer width = " + mLayerWidth + ", layer height = " + mLayerHeight);
        if (mSourceInfo != null && mSourceInfo.outputExtension != null) {
            mTitleFrame = mSourceInfo.outputExtension.previewFrame;
            LogHelper.i(TAG, "title frame:" + mTitleFrame);
        }
    }

    /**
     * The texture and multi-color components are built before the layer component because its
     * builder receives both.
     */
    private void onInitRenderComponent() {
        mBackgroundComponent = new GLBackgroundComponent();

        mForegroundComponent = new GLForegroundComponent();

        mMultiColorComponent = new GLMultiColorComponent();

        mGLTextureComponent = new GLTextureComponent(mFolder, mSourceInfo);

        mGLLayerComponent = new GLLayerComponent.Builder(mContext)
                .setLottieComposition(mLottieComposition)
                .setVideoFrame(mTotalVideoFrames)
                .setGLTextureComponent(mGLTextureComponent)
                .setGLMultiColorComponent(mMultiColorComponent)
                .setImageResource(mBitmaps)
                .build();
    }

    /**
     * 遍历 textureInfos 集合，对不同的特效进行参数初始化 如：地址 bitmap 数据
     */
    private void onInitParameters() {
        // Each TextureInfo is routed by its exact name: "bg" to the background, "overlay" and
        // "overlay_alpha" to the foreground, green-screen names to the multi-color component;
        // other names are ignored. An empty list leaves every component without parameters.
        List<TextureInfo> textureInfos = mSourceInfo.textureInfos;
        if (textureInfos == null || textureInfos.isEmpty()) {
            LogHelper.e(TAG, "TextureInfoList is null or empty");
            return;
        }
        for (TextureInfo textureInfo : textureInfos) {
            String effectName = textureInfo.name;
            if ("bg".equals(effectName)) {
                mBackgroundComponent.setParameters(textureInfo, mVideoWidth, mVideoHeight);
            } else if ("overlay".equals(effectName)) {
                mForegroundComponent.setParameters(textureInfo, mVideoWidth, mVideoHeight);
            } else if ("overlay_alpha".equals(effectName)) {
                mForegroundComponent.setAlphaParameters(textureInfo, mVideoWidth, mVideoHeight);
            } else if (effectName.matches("gs_[0-9]")) {
                mMultiColorComponent.setParameters(textureInfo, mVideoWidth, mVideoHeight);
            } else if (effectName.matches("gs_m[0-9]")) {
                mMultiColorComponent.setMultiParameters(textureInfo, mVideoWidth, mVideoHeight);
            }
        }
    }
}
