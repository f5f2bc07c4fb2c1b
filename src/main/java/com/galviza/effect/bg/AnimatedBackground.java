/*
 * Provides a lazily built, process-wide singleton that forwards each IAnimatedBg call to one
 * controller. The constructor picks that controller once from the static ANIM_TYPE: the sequence
 * controller for SEQ, which is the default, or the GIF controller for GIF. setAnimBgType therefore
 * only takes effect when the next instance is built. release frees the controller and drops the
 * singleton, so the next getInstance builds a fresh instance with the current type.
 */
package com.galviza.effect.bg;

import androidx.annotation.IntDef;

import com.galviza.effect.bg.gif.GifAnimBgController;
import com.galviza.effect.bg.seq.SeqImageAnimBgController;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * 动态背景控制
 */
public final class AnimatedBackground implements IAnimatedBg {

    /**
     * Set to null by release; stop and release check for null before using it.
     */
    private IAnimatedBg controller;

    @Override
    synchronized public void start(String pathDesc, AbstractAnimBackgroud.OnBackgroundBitmapAvailableListener mListener) {
        controller.start(pathDesc, mListener);
    }

    @Override
    public void setSpeed(float speed) {
        controller.setSpeed(speed);
    }

    @Override
    synchronized public void stop() {
        if (controller != null)
            controller.stop();
    }

    @Override
    public int getState() {
        return controller.getState();
    }

    @Override
    synchronized public void release() {
        if (controller != null) {
            controller.release();
            controller = null;
        }
        // Clearing the singleton makes the next getInstance call construct a new controller.
        mInstance = null;
    }

    private static AnimatedBackground mInstance;

    public static final int GIF = 0x01;
    public static final int SEQ = 0x02;

    @IntDef({GIF, SEQ})
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimBgType {
    }

    /**
     * Read only by the constructor, so changing it does not alter an instance that already exists.
     */
    private static int ANIM_TYPE = SEQ;//默认切换到序列帧动画

    public static void setAnimBgType(int animBgType) {
        ANIM_TYPE = animBgType;
    }

    private AnimatedBackground() {
        if (ANIM_TYPE == SEQ) {
            controller = new SeqImageAnimBgController();
        } else if (ANIM_TYPE == GIF) {
            controller = new GifAnimBgController();
        }
    }

    public static AnimatedBackground getInstance() {
        if (mInstance == null) {
            // Checks again under the class lock so that concurrent first calls build only one
            // instance.
            synchronized (AnimatedBackground.class) {
                if (mInstance == null) {
                    mInstance = new AnimatedBackground();
                }
            }
        }
        return mInstance;
    }
}
