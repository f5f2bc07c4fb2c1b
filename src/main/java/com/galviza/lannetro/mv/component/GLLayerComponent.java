/*
 * Turns the image and null layers of a Lottie composition into GPU layer containers and composites
 * them over a video frame. onInitParameters must run first: it loads a texture for each image
 * layer that has an asset through GLTextureComponent, records in/out frames, pairs each image
 * container with a blend operator at the same list index, and links containers to null-layer
 * parents. processTexture then folds every container's output onto the incoming texture, each
 * blend result feeding the next. release frees the containers and blend operators and clears all
 * three collections.
 */
package com.galviza.lannetro.mv.component;

import android.content.Context;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.model.layer.LayerAccessor;
import com.airbnb.lottie.value.Keyframe;
import com.galviza.lannetro.mv.blend.GLImageBlendBase;
import com.galviza.lannetro.mv.factory.GLImageBlendFactory;
import com.galviza.lannetro.mv.render.GLLayerContainer;
import com.galviza.lannetro.mv.render.GLNullLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图层组件
 * 管理图层，进行图层整体渲染
 */
public class GLLayerComponent {
    /**
     * Kept parallel to mLayerBlendGroup: entry i of each comes from the same image layer, and
     * processTexture relies on that when it takes the blend operator for container i.
     */
    private final List<GLLayerContainer> mGLLayerContainers = new ArrayList<>();
    private final List<GLImageBlendBase> mLayerBlendGroup = new ArrayList<>();
    /**
     * Keyed by Lottie layer id; filled during the first pass of onInitParameters and read in the
     * second to give image containers their parent.
     */
    private final Map<Long, GLNullLayer> mGLNullLayerMap = new HashMap<>();
    private final LottieComposition mLottieComposition;
    /**
     * Total video frame count, the divisor that turns the current frame into the progress fraction
     * handed to each container.
     */
    private final int mVideoFrame;
    private final Context mContext;
    private final GLTextureComponent mGLTextureComponent;
    private final GLMultiColorComponent mMultiColorComponent;
    private final List<String> mBitmaps;

    /**
     * Collects the inputs in public fields; build passes the builder to the constructor, which
     * copies each field as-is with no checks, so an unset value stays null or 0.
     */
    public static class Builder {
        public Context context;
        public LottieComposition lottieComposition;
        public int totalVideoFrame;
        public GLTextureComponent textureComponent;
        public GLMultiColorComponent colorComponent;
        public List<String> bitmaps;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLottieComposition(LottieComposition lottieComposition) {
            this.lottieComposition = lottieComposition;
            return this;
        }

        public Builder setVideoFrame(int videoFrame) {
            this.totalVideoFrame = videoFrame;
            return this;
        }

        public Builder setGLTextureComponent(GLTextureComponent glTextureComponent) {
            this.textureComponent = glTextureComponent;
            return this;
        }

        public Builder setGLMultiColorComponent(GLMultiColorComponent glMultiColorComponent) {
            this.colorComponent = glMultiColorComponent;
            return this;
        }

        public Builder setImageResource(List<String> bitmaps) {
            this.bitmaps = bitmaps;
            return this;
        }


        public GLLayerComponent build() {
            return new GLLayerComponent(this);
        }
    }

    public GLLayerComponent(Builder builder) {
        mContext = builder.context;
        mLottieComposition = builder.lottieComposition;
        mVideoFrame = builder.totalVideoFrame;
        mGLTextureComponent = builder.textureComponent;
        mMultiColorComponent = builder.colorComponent;
        mBitmaps = builder.bitmaps;
    }

    /**
     * Null layers register into the map as they are met in layer order; image layers resolve their
     * parent after every layer has been read, so the null layer may come anywhere in the list.
     */
    public void onInitParameters(int width, int height) {
        // Image layers find their asset by reference id in this map; a layer with no matching
        // asset keeps texture id -1 and never gets an image size.
        Map<String, LottieImageAsset> imageAssetMap = mLottieComposition.getImages();
        // 收集图片图层，初始化每层的纹理及参数
        List<Layer> layerInfoList = mLottieComposition.getLayers();
        // Entry j of pendingParentIds holds the parent id of entry j of pendingContainers, so both
        // lists must be appended together.
        List<GLLayerContainer> pendingContainers = new ArrayList<>();
        List<Long> pendingParentIds = new ArrayList<>();
        for (int i = 0, size = layerInfoList.size(); i < size; i++) {
            Layer layerInfo = layerInfoList.get(i);
            if (layerInfo.getLayerType() == Layer.LayerType.IMAGE) {
                GLLayerContainer glLayerContainer = new GLLayerContainer(mContext);
                glLayerContainer.setColorComponent(mMultiColorComponent);
                int textureId = -1;
                LottieImageAsset asset = imageAssetMap.get(LayerAccessor.getRefId(layerInfo));
                if (asset != null) {
                    // 加载图片，创建纹理
                    textureId = mGLTextureComponent.loadTexture(mBitmaps, asset.getFileName(), asset);
                    glLayerContainer.setImageSize(asset.getWidth(), asset.getHeight());
                }

                // 初始化纹理
                glLayerContainer.onInit(layerInfo, width, height);
                // Receives -1 when no asset matched, or whatever failure id loadTexture returned.
                glLayerContainer.setTextureId(textureId);

                // 判断起始帧和结束帧
                List<Keyframe<Float>> keyframes = LayerAccessor.getInOutKeyframes(layerInfo);
                // With exactly three in/out keyframes the middle one is read, otherwise the first;
                // an empty list throws IndexOutOfBoundsException here.
                Keyframe<Float> valueKeyframe = keyframes.get(keyframes.size() == 3 ? 1 : 0);
                // A null end frame leaves the container's own start and end frames untouched.
                if (valueKeyframe.endFrame != null) {
                    glLayerContainer.setStartAndEndFrame(valueKeyframe.startFrame, valueKeyframe.endFrame);
                }
                // 设置nullLayer
                long parentId = LayerAccessor.getParentId(layerInfo);
                pendingContainers.add(glLayerContainer);
                pendingParentIds.add(parentId);

                mGLLayerContainers.add(glLayerContainer);
                // 收集Blend算子
                int blendMode = 0; // Lottie 3.4.0 reads no layer blend mode ("bm"): every layer blends normally
                // The mode is fixed at 0, so each layer gets the factory's operator for that mode,
                // stored per layer so release can free it.
                GLImageBlendBase blendBase = GLImageBlendFactory.getBlendModeType(blendMode);
                mLayerBlendGroup.add(blendBase);
            } else if (layerInfo.getLayerType() == Layer.LayerType.NULL) {
                GLNullLayer glNullLayer = new GLNullLayer(layerInfo);
                List<Keyframe<Float>> keyframes = LayerAccessor.getInOutKeyframes(layerInfo);
                Keyframe<Float> valueKeyframe = keyframes.get(keyframes.size() == 3 ? 1 : 0);
                if (valueKeyframe.endFrame != null) {
                    glNullLayer.setStartFrame(valueKeyframe.startFrame);
                    glNullLayer.setEndFrame(valueKeyframe.endFrame);
                }
                // A later null layer with the same id replaces the earlier entry.
                mGLNullLayerMap.put(layerInfo.getId(), glNullLayer);
            }
        }
        for (int j = 0; j < pendingContainers.size(); j++) {
            long parentId = pendingParentIds.get(j);
            // A parent id that is not in the map, or is not a null layer, sets a null parent.
            if (parentId > 0 && mGLNullLayerMap.size() > 0) {
                pendingContainers.get(j).setNullLayer(mGLNullLayerMap.get(parentId));
            }
        }
    }

    /**
     * @param currentFrame  当前视频帧
     * @param previousFrame 上一帧纹理ID
     * @param nextFrame     下一帧纹理ID
     * @param frameWidth    帧宽度
     * @param frameHeight   帧高度
     * @param texMatrix     纹理矩阵
     * @return 纹理ID
     */
    public int processTexture(float currentFrame, int previousFrame, int nextFrame,
                              int frameWidth, int frameHeight, float[] texMatrix) {
        // Float division: frame 30 of 120 gives 0.25; a total of 0 yields Infinity or NaN rather
        // than an exception.
        float percent = currentFrame / mVideoFrame;
        int blendTextureId = nextFrame;
        // Walks from the last container to the first, so the last layer in the composition is
        // blended onto the base first and the first layer ends on top of the chain.
        for (int i = mGLLayerContainers.size() - 1; i >= 0; i--) {
            GLLayerContainer glLayerContainer = mGLLayerContainers.get(i);
            // The boolean is true outside the container's frame span: with start 10 and end 50,
            // frame 60 gives true and frame 30 gives false.
            int textureId = glLayerContainer.processTexture(percent, previousFrame, currentFrame < glLayerContainer.getStartFrame() || currentFrame > glLayerContainer.getEndFrame(), texMatrix, currentFrame);
            // A result of -1 means no output this frame, and the accumulated texture passes on
            // unchanged.
            if (textureId > -1) {
                blendTextureId = mLayerBlendGroup.get(i).drawFrameOffScreen(blendTextureId, textureId,
                        frameWidth, frameHeight, texMatrix);
            }
        }
        // If no container produced output, this is nextFrame itself.
        return blendTextureId;
    }

    /**
     * The texture and color components came in through the builder and are not released here; each
     * has its own release method.
     */
    public void release() {
        for (GLLayerContainer glLayerContainer : mGLLayerContainers) {
            glLayerContainer.release();
        }
        mGLLayerContainers.clear();
        for (GLImageBlendBase glImageBlendBase : mLayerBlendGroup) {
            glImageBlendBase.release();
        }
        mLayerBlendGroup.clear();
        mGLNullLayerMap.clear();
    }
}
