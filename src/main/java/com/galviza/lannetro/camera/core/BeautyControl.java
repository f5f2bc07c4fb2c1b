package com.galviza.lannetro.camera.core;

import com.galviza.lannetro.effect.listener.OnEffectListener;

/**
 * Effect operations for the preview. onInitEffectSDK belongs before the sticker, filter and beauty
 * calls. Sticker effects depend on face detection, which enableFaceDetector turns on.
 */
public interface BeautyControl {

    /**
     * init the effect sdk
     */
    void onInitEffectSDK();

    /**
     * enable face detector, for sticker
     * @param enable true if enable, otherwise false
     */
    void enableFaceDetector(boolean enable);

    /**
     * set the effect listener
     * @param listener the listener to listen effect
     */
    void setOnEffectListener(OnEffectListener listener);

    /**
     * Set Effect Sticker
     * @param stickerPath the path of sticker
     */
    void setEffectSticker(String stickerPath);

    /**
     * close the beauty face
     */
    void closeBeautyFace();

    /**
     * close the makeup
     */
    void closeMakeup();

    /**
     * close the makeup relative
     */
    void closeMakeupBlusher();
    /**
     * Each of these closes one makeup or reshape part alone, while closeMakeup covers makeup as a
     * whole.
     */
    void closeMakeupEyebrow();
    void closeMakeupEyeshadow();
    void closeMakeupFacial();
    void closeMakeupHair();
    void closeMakeupLip();
    void closeMakeupPupil();
    /**
     * Reshape is switched off apart from both the beauty face and the makeup parts.
     */
    void closeReshape();

    /**
     * set the beauty intensity
     * @param type the type of beauty
     * @param level the param value for 0~1
     */
    void updateBeautyIntensity(Integer type, float level);

    /**
     * set sticker
     * @param stickerPath the path of sticker
     */
    void setSticker(String stickerPath);

    /**
     * enable beauty
     * @param type the type of beauty
     * @param enabled true if enable
     */
    void enableBeauty(Integer type, boolean enabled);

    /**
     * reset past sticker params
     */
    void resetSticker();


    /**
     * set filter
     * @param lutPath lut's path
     * @param lutIndex lut's index
     * @param intensity filter intensity
     */
    void setFilter(String lutPath, int lutIndex, int intensity);

    /**
     * update the filter intensity
     * @param intensity the param's value 0~1
     */
    void updateFilterIntensity(float intensity);

    /**
     * set the storyboard filter
     * @param lutPath the path of lut
     * @param blendFilterPath the path of blended filter
     */
    void setStoryboardFilter(String lutPath, String blendFilterPath);

    /**
     * update storyboard progress
     * @param progress 0.0 - 1.0
     */
    void updateStoryboardProcess(float progress);
}
