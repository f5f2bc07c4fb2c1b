/*
 * Wraps an EffectManager as a VideoProcessor that renders textures through its effect pipeline and
 * exposes setters for the filter, animation, transition, scale, rotation, position and background.
 * Construction calls initialize, which records whether the manager's init returned 0. Every draw
 * and setter checks that flag, and most setters also need a non-null manager and GLSurfaceView.
 * Most setters either queue their work on the GL thread through runOnGLThread or run inline
 * through their *Sync twins. The mCurrent* fields cache the last applied values so that repeated
 * identical calls return early.
 */
package com.galviza.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.galviza.bean.ClipVideoModel;
import com.galviza.utils.Logger;
import com.galviza.lannetro.process.core.EffectManager;

import java.io.FileInputStream;
import java.util.Locale;
import java.util.Objects;

@Keep
public class EffectSDKVideoProcessor implements VideoProcessor {

    private int mWidth;
    private int mHeight;

    /**
     * Starts at 0, so setAnimation(0) returns early before any effect has ever been selected.
     */
    private int mCurrentAnimationType = 0;
    /**
     * Starts at -1, so the first setTransition call with any other type is applied.
     */
    private int mCurrentTransitionModel = -1;
    private float mCurrentPosX;
    private float mCurrentPosY;
    /**
     * Holds the last uniform scale, or Float.NaN after a non-uniform or independent ratio; NaN
     * compares unequal to every float, so the next setScale is always applied. It starts at 0, so
     * an initial setScale(0) is skipped.
     */
    private float mCurrentScale;
    private float mCurrentRotation;
    /**
     * Holds the path of the background last applied from a file; it is reset to null when blur or
     * an in-memory bitmap takes over, so the same path can be applied again afterwards.
     */
    private String mCurrentBackgroundBitmap;
    private String mCurrentColor;
    private boolean mCurrentEnableBlur;

    private int mBgWidth;
    private int mBgHeight;
    private EffectManager mEffectManager;
    /**
     * True only when onInitEffect returned 0; unInitialize clears it again.
     */
    private boolean isEffectSDKInit = false;
    private GLSurfaceView mGLSurfaceView;

    /**
     * Keeps the view so later work can be queued and renders requested, then creates and
     * initializes the manager on the calling thread.
     */
    public EffectSDKVideoProcessor(GLSurfaceView glSurfaceView, Context context) {
        this.mGLSurfaceView = glSurfaceView;
        mEffectManager = new EffectManager();
        initialize();
    }

    /**
     * Leaves mGLSurfaceView null, so until setGLView is called, every setter that needs the view
     * or runOnGLThread does nothing.
     */
    public EffectSDKVideoProcessor(Context context) {
        isEffectSDKInit = false;
        mEffectManager = new EffectManager();
        initialize();
    }

    public void setGLView(GLSurfaceView glSurfaceView) {
        this.mGLSurfaceView = glSurfaceView;
    }

    @Override
    public void initialize() {
        // Runs only while the flag is false, so repeated calls don't reinitialize; input texture
        // type 1 is set even when onInitEffect returned non-zero.
        if (!isEffectSDKInit) {
            isEffectSDKInit = (0 == mEffectManager.onInitEffect());
            mEffectManager.setInputTextureType(1);
        }
    }

    public boolean isEffectSDKInit() {
        return isEffectSDKInit;
    }

    @Override
    public void setSurfaceSize(int mWidth, int mHeight) {
        this.mWidth = mWidth;
        this.mHeight = mHeight;
    }

    @Override
    public int draw(int textureId, long timestamp) {
        if (!isEffectSDKInit) {
            return textureId;
        }
        // Passes the texture through unchanged until the surface size is positive and the id is
        // above 0; otherwise it returns whatever id onDrawFrame produced.
        if (mWidth > 0 && mHeight > 0 && textureId > 0) {
            return mEffectManager.onDrawFrame(textureId, mWidth, mHeight);
        } else {
            return textureId;
        }
    }

    @Override
    public int draw(int textureId, int frameTextureId, long timestamp) {
        // Every fallback path returns frameTextureId, not textureId; both ids and the surface size
        // must be positive, and both textures are drawn at the surface size.
        if (!isEffectSDKInit) {
            return frameTextureId;
        }
        if (mWidth > 0 && mHeight > 0 && textureId > 0 && frameTextureId > 0) {
            return mEffectManager.onDrawFrame(textureId, mWidth, mHeight, frameTextureId, mWidth, mHeight);
        } else {
            return frameTextureId;
        }
    }


    // The first texture is drawn with the surface size; width1 and height1 are not used.
    @Override
    public int draw(int textureId1, int width1, int height1, int textureId2, int width2, int height2, long timestamp) {
        if (!isEffectSDKInit) {
            return textureId2;
        }
        // Falls back to textureId2 when either id, the surface size or the second texture's size
        // is not positive.
        if (mWidth > 0 && mHeight > 0 && width2 > 0 && height2 > 0 && textureId1 > 0 && textureId2 > 0) {
            return mEffectManager.onDrawFrame(textureId1, mWidth, mHeight, textureId2, width2, height2);
        } else {
            return textureId2;
        }
    }

    @Override
    public void unInitialize() {
        // After this, the cleared flag makes every draw return its input texture, and the null
        // checks in the setters skip the destroyed manager.
        mEffectManager.onDestroy();
        mEffectManager = null;
        isEffectSDKInit = false;
    }


    private void setTextureType(int type) {
        // The flag and the manager are checked inside the queued task because they can change
        // before it runs.
        runOnGLThread(() -> {
            if (isEffectSDKInit && Objects.nonNull(mEffectManager)) {
                mEffectManager.setInputTextureType(type);
            }
        });
    }

    /**
     * 更新转场的进度
     *
     * @param position
     */
    public void updateTransitionProgress(float position) {
        // Unlike most setters, this calls the manager directly on the caller's thread and needs no
        // view or render request.
        if (isEffectSDKInit && Objects.nonNull(mEffectManager)) {
            mEffectManager.updateTransitionProgress(position);
        }
    }

    /**
     * 更新转场的时候，动画的特效强度
     */
    public void updateAnimationPower(double majorEffectPower, double minorEffectPower) {
        // Runs on the caller's thread and needs no view; both powers go to the manager in one
        // call.
        if (isEffectSDKInit && Objects.nonNull(mEffectManager)) {
            mEffectManager.updateEffectParams(majorEffectPower, minorEffectPower);
        }
    }

    /**
     * 设置特定滤镜
     */
    public void setColorBitmap(String path) {
        // A null or empty path clears the filter at once on the calling thread, and resets the
        // cache even when the SDK isn't ready.
        if (TextUtils.isEmpty(path)) {
            if (isEffectSDKInit && Objects.nonNull(mEffectManager) && Objects.nonNull(mGLSurfaceView)) {
                mEffectManager.setFilterForBitmap(null);
                mGLSurfaceView.requestRender();
            }
            mCurrentColor = path;
            return;
        }
        // The cache is written only after a successful decode on the GL thread. Two quick calls
        // with the same new path therefore both queue a load, and a failed load is retried on the
        // next call.
        if (path.equals(mCurrentColor)) {
            return;
        }
        runOnGLThread(() -> {
            if (isEffectSDKInit && Objects.nonNull(mEffectManager) && Objects.nonNull(mGLSurfaceView)) {
                Bitmap bitmap = loadBitmap(path);
                if (Objects.nonNull(bitmap)) {
                    mCurrentColor = path;
                    mEffectManager.setFilterForBitmap(bitmap);
                    mGLSurfaceView.requestRender();
                    // The decoded bitmap is recycled right after it is handed to the manager and a
                    // render is requested.
                    bitmap.recycle();
                }
            }
        });
    }

    /**
     * 选择动画特效
     */
    public void setAnimation(int type) {
        // The cache is read on the calling thread but written in the queued task, so a type counts
        // as current only once that task has run with the SDK ready.
        if (mCurrentAnimationType == type) {
            return;
        }
        runOnGLThread(() -> {
            if (isEffectSDKInit && Objects.nonNull(mEffectManager) && Objects.nonNull(mGLSurfaceView)) {
                mCurrentAnimationType = type;
                mEffectManager.onSelectedEffect(type);
                mGLSurfaceView.requestRender();
            }
        });
    }

    /**
     * 选择转场特效
     */
    public void setTransition(int type, boolean isRequestRender) {
        // Works the same way as setAnimation; passing false for isRequestRender lets the caller
        // apply the transition without an immediate redraw.
        if (mCurrentTransitionModel == type) {
            return;
        }
        runOnGLThread(() -> {
            if (isEffectSDKInit && Objects.nonNull(mEffectManager) && Objects.nonNull(mGLSurfaceView)) {
                mCurrentTransitionModel = type;
                mEffectManager.onSelectTransition(type);
                if (isRequestRender) mGLSurfaceView.requestRender();
            }
        });
    }

    /**
     * 设置video的缩放系数（等比例）
     */
    public void setScale(float scale) {
        // Runs inline on the caller's thread and always requests a render. Example: setScale(1.5f)
        // called twice reaches the manager once, but only if the SDK was ready the first time,
        // because the cache is updated only inside the check.
        if (mCurrentScale == scale) return;
        if (isEffectSDKInit && Objects.nonNull(mEffectManager) && Objects.nonNull(mGLSurfaceView)) {
            mCurrentScale = scale;
            mEffectManager.setVideoScaleRatio(scale, scale);
            mGLSurfaceView.requestRender();
        }
    }

    /**
     * 设置Video的缩放系数
     *
     * @param scaleX           X轴系数
     * @param scaleY           Y轴系数
     * @param isGLKitThreadRun 是否在openGL线程运行
     */
    public void setScale(final float scaleX, float scaleY, boolean isGLKitThreadRun) {
        // The same flag picks the thread and the render request: true queues the work on the GL
        // thread and redraws, while false runs it inline without a redraw.
        if (isGLKitThreadRun) {
            runOnGLThread(() -> {
                setScaleSync(scaleX, scaleY, isGLKitThreadRun);
            });
        } else {
            setScaleSync(scaleX, scaleY, isGLKitThreadRun);
        }
    }

    public void setScaleSync(float scaleX, float scaleY, boolean isRequestRender) {
        // Only a uniform scale equal to the cached one is skipped; a non-uniform scale is not cached.
        if (mCurrentScale == scaleX && scaleX == scaleY) return;
        if (isEffectSDKInit && Objects.nonNull(mEffectManager) && Objects.nonNull(mGLSurfaceView)) {
            Logger.d("setScale-->缩放系数:" + scaleX + "  " + scaleY);
            // Example: setScaleSync(2, 3, ...) stores NaN, so a following setScale(2) is not
            // skipped and restores uniform scaling.
            mCurrentScale = scaleX == scaleY ? scaleX : Float.NaN;
            mEffectManager.setVideoScaleRatio(scaleX, scaleY);
            if (isRequestRender) {
                mGLSurfaceView.requestRender();
            }
        }
    }

    /**
     * 旋转
     *
     * @param rotation         角度
     * @param isGLKitThreadRun 是否在OpenGL线程运行
     */
    public void setRotation(float rotation, boolean isGLKitThreadRun) {
        // Follows the same flag rule as setScale: either queued with a render, or inline without
        // one.
        if (isGLKitThreadRun) {
            runOnGLThread(() -> {
                setRotationSync(rotation, isGLKitThreadRun);
            });
        } else {
            setRotationSync(rotation, isGLKitThreadRun);
        }
    }

    public void setRotationSync(float rotation, boolean isRequestRender) {
        // The cache starts at 0, so rotating to 0 before any other angle has been set is skipped.
        if (mCurrentRotation == rotation) return;
        if (isEffectSDKInit && Objects.nonNull(mEffectManager) && Objects.nonNull(mGLSurfaceView)) {
            mCurrentRotation = rotation;
            mEffectManager.setVideoRotation(rotation);
            if (isRequestRender) {
                mGLSurfaceView.requestRender();
            }
        }
    }

    /**
     * 设置位置
     *
     * @param isGLKitThreadRun 是否在OpenGL 线程运行
     */
    public void setPosition(float x, float y, boolean isGLKitThreadRun) {
        // Follows the same flag rule as setScale: either queued with a render, or inline without
        // one.
        if (isGLKitThreadRun) {
            runOnGLThread(() -> {
                setPositionSync(x, y, isGLKitThreadRun);
            });
        } else {
            setPositionSync(x, y, isGLKitThreadRun);
        }
    }

    public void setPositionSync(float x, float y, boolean isRequestRender) {
        // The call is skipped only when both coordinates match the cache, which starts at (0, 0).
        if (mCurrentPosX == x && mCurrentPosY == y) return;
        if (isEffectSDKInit && Objects.nonNull(mEffectManager) && Objects.nonNull(mGLSurfaceView)) {
            mCurrentPosX = x;
            mCurrentPosY = y;
            mEffectManager.setVideoCenterPosition(x, y);
            if (isRequestRender) {
                mGLSurfaceView.requestRender();
            }
        }
    }

    /**
     * 设置动画背景
     *
     * @param isGLKitThreadRun 是否在Opengl 线程运行
     */
    public synchronized void setBackgroundBitmap(final String bgPath, final boolean useBitmap, boolean isGLKitThreadRun) {
        // This method is synchronized on the processor, and the queued task later takes the same
        // lock again when it calls the synchronized Sync method on the GL thread.
        if (isGLKitThreadRun) {
            runOnGLThread(() -> {
                setBackgroundBitmapSync(bgPath, useBitmap, isGLKitThreadRun);
            });
            return;
        } else {
            setBackgroundBitmapSync(bgPath, useBitmap, isGLKitThreadRun);
        }
    }

    public synchronized void setBackgroundBitmapSync(String bgPath, boolean useBitmap, boolean isRequestRender) {
        // Clearing resets mCurrentBackgroundBitmap, so the same path can be set again after a
        // clear.
        if (TextUtils.isEmpty(bgPath)) {
            // Clearing requests a render whatever isRequestRender says.
            if (isEffectSDKInit && Objects.nonNull(mEffectManager) && Objects.nonNull(mGLSurfaceView)) {
                mCurrentBackgroundBitmap = null;
                mEffectManager.setBackgroundBitmap(null);
                mGLSurfaceView.requestRender();
            }
            return;
        }

        // A repeated path returns early even if useBitmap differs from the earlier call.
        if (bgPath.equals(mCurrentBackgroundBitmap)) {
            return;
        }
        if (isEffectSDKInit && Objects.nonNull(mEffectManager) && Objects.nonNull(mGLSurfaceView)) {
            mCurrentBackgroundBitmap = bgPath;
            // With useBitmap the file is decoded here and the bitmap is recycled after hand-off;
            // otherwise the path string itself goes to setBackground.
            if (useBitmap) {
                Bitmap bitmap = loadBitmap(bgPath);
                Logger.d("setBackgroundBitmap-->" + bgPath);
                if (Objects.nonNull(bitmap)) {
                    mEffectManager.setBackgroundBitmap(bitmap);
                    bitmap.recycle();
                }
            } else {
                Logger.d("setBackground-->" + bgPath);
                mEffectManager.setBackground(bgPath);
            }
            if (isRequestRender) {
                mGLSurfaceView.requestRender();
            }
        }
    }

    /**
     * 设置动画背景
     */
    public synchronized void setAnimatedBackgroundBitmap(Bitmap bitmap) {
        setAnimatedBackgroundBitmap(bitmap, null);
    }

    public synchronized void setAnimatedBackgroundBitmap(Bitmap bitmap, String backgroundFile) {
        // Clears both the path cache and the blur flag so that later path or blur calls are not
        // skipped. An empty backgroundFile uses the in-memory bitmap; otherwise the file path is
        // used. This method does not recycle the bitmap.
        runOnGLThread(() -> {
            if (isEffectSDKInit && Objects.nonNull(mEffectManager) && Objects.nonNull(mGLSurfaceView)) {
                mCurrentBackgroundBitmap = null;
                mCurrentEnableBlur = false;
                if (TextUtils.isEmpty(backgroundFile)) {
                    mEffectManager.setBackgroundBitmap(bitmap);
                } else {
                    mEffectManager.setBackground(backgroundFile);
                }
                mGLSurfaceView.requestRender();
            }
        });
    }

    /**
     * 设置动画背景Size
     *
     * @param isGLKitThreadRun 是否在OpenGL 线程运行
     */
    public void setBackgroundSize(int bgWidth, int bgHeight, boolean isGLKitThreadRun) {
        if (isGLKitThreadRun) {
            runOnGLThread(() -> {
                setBackgroundSizeSync(bgWidth, bgHeight, isGLKitThreadRun);
            });
        } else {
            setBackgroundSizeSync(bgWidth, bgHeight, isGLKitThreadRun);
        }
    }

    public void setBackgroundSizeSync(int bgWidth, int bgHeight, boolean isRequestRender) {
        // Sizes below 1 are rejected and logged before the SDK check, leaving mBgWidth and
        // mBgHeight unchanged.
        if (bgWidth < 1 || bgHeight < 1) {
            Logger.w("本次设置的BackgroundSize不合法-->width:" + bgWidth + " height:" + bgHeight);
            return;
        }
        if (isEffectSDKInit && Objects.nonNull(mEffectManager) && Objects.nonNull(mGLSurfaceView)) {
            mBgWidth = bgWidth;
            mBgHeight = bgHeight;
            // Logs the aspect ratio too; for example, 1080x1920 logs 0.562500.
            Logger.i(String.format(Locale.getDefault(), "setBackgroundSize-->[%dx%d]-->%f", bgWidth, bgHeight, bgWidth / (float) bgHeight));
            mEffectManager.setBackgroundSize(bgWidth, bgHeight);
            if (isRequestRender) {
                mGLSurfaceView.requestRender();
            }
        }
    }

    /**
     * 是否开启模糊背景
     *
     * @param isGLKitThreadRun     是否在OpenGL 线程运行
     */

    public void setEnableBlur(boolean enableBlurBackground, boolean isGLKitThreadRun) {
        if (isGLKitThreadRun) {
            runOnGLThread(() -> {
                setEnableBlurSync(enableBlurBackground, isGLKitThreadRun);
            });
        } else {
            setEnableBlurSync(enableBlurBackground, isGLKitThreadRun);
        }
    }

    public void setEnableBlurSync(boolean enableBlurBackground, boolean isRequestRender) {
        // Blur is never cached, so every call reaches the manager. Clearing
        // mCurrentBackgroundBitmap lets a later setBackgroundBitmapSync with the previous path
        // apply again.
        if (isEffectSDKInit && Objects.nonNull(mEffectManager) && Objects.nonNull(mGLSurfaceView)) {
            Logger.d("setEnableBlur---->" + enableBlurBackground);
            mCurrentBackgroundBitmap = null;
            mCurrentEnableBlur = enableBlurBackground;
            mEffectManager.enableBlur(mCurrentEnableBlur);
            if (isRequestRender) {
                mGLSurfaceView.requestRender();
            }
        }
    }

    /**
     * 设置video缩放系数，两边各自独立，与setScale用法一致，只是更灵活
     */
    public void setVideoScaleRatio(float scaleRatioX, float scaleRatioY, boolean isGLKitThreadRun) {
        Logger.d("setVideoScaleRatio-->" + "mCurrentBackgroundBitmap==" + mCurrentBackgroundBitmap + "   mCurrentEnableBlur==" + mCurrentEnableBlur);
        Logger.i("setVideoScaleRatio-->缩放系数:" + scaleRatioX + "  " + scaleRatioY);
        // Runs inline on the caller's thread; isGLKitThreadRun only decides whether a render is
        // requested.
        if (!isEffectSDKInit || Objects.isNull(mEffectManager) || Objects.isNull(mGLSurfaceView)) {
            Logger.w("SDK未初始化的调用-->setVideoScaleRatio");
            return;
        }
        // Setting NaN makes sure the next setScale or setScaleSync is not skipped as a duplicate.
        mCurrentScale = Float.NaN;
        mEffectManager.setVideoScaleRatio(scaleRatioX, scaleRatioY);
        if (isGLKitThreadRun) {
            mGLSurfaceView.requestRender();
        }
    }

    /**
     * 首先设置ClipVideo的参数
     *
     * @return -1:没有正确初始化SDK  0-success
     */
    public int prepareTransition(ClipVideoModel clipVideoModel) {
        // Returns 0 as soon as the task is queued, before the minor-video center, rotation and
        // scale are applied. The model is read inside the task, so edits made to it before the
        // task runs are picked up. No mCurrent* cache is touched.
        if (isEffectSDKInit && Objects.nonNull(mEffectManager) && Objects.nonNull(mGLSurfaceView)) {
            Logger.i(String.format(Locale.getDefault(), "prepareTransition-->centerXY:[%f,%f] rotation:%f scaleRatio:[%f,%f]", clipVideoModel.translateX, clipVideoModel.translateY,
                    clipVideoModel.videoRotation, clipVideoModel.horScaleRatio, clipVideoModel.verScaleRatio));
            runOnGLThread(() -> {
                mEffectManager.setMinorVideoCenterPosition(clipVideoModel.translateX, clipVideoModel.translateY);
                mEffectManager.setMinorVideoRotation(clipVideoModel.videoRotation);
                mEffectManager.setMinorVideoScaleRatio(clipVideoModel.horScaleRatio, clipVideoModel.verScaleRatio);
            });
        } else {
            Logger.w("SDK未初始化的调用-->prepareTransition");
            return -1;
        }
        return 0;
    }

    /**
     * 设置ClipVideo的参数
     *
     * @return -1:没有正确初始化SDK  0-success
     */
    public int setClipVideoModel(ClipVideoModel clipVideoModel) {
        if (isEffectSDKInit && Objects.nonNull(mEffectManager) && Objects.nonNull(mGLSurfaceView)) {
            // All of this runs on the GL thread in the order size, background, then position and
            // rotation. The position and rotation caches are set to match the model, while scale
            // is left alone.
            runOnGLThread(() -> {
                mBgWidth = clipVideoModel.bgWidth;
                mBgHeight = clipVideoModel.bgHeight;
                mEffectManager.setBackgroundSize(clipVideoModel.bgWidth, clipVideoModel.bgHeight);
                if (clipVideoModel.enableBgBlur) {
                    mCurrentBackgroundBitmap = null;
                    mCurrentEnableBlur = true;
                    mEffectManager.enableBlur(true);
                    mCurrentPosX = clipVideoModel.translateX;
                    mCurrentPosY = clipVideoModel.translateY;
                    mCurrentRotation = clipVideoModel.videoRotation;
                    mEffectManager.setVideoCenterPosition(clipVideoModel.translateX, clipVideoModel.translateY);
                    mEffectManager.setVideoRotation(clipVideoModel.videoRotation);
                    mGLSurfaceView.requestRender();
                } else {
                    // When bgBmp is null or can't be read, loadBitmap returns null and
                    // setBackgroundBitmap receives null.
                    Bitmap bitmap = loadBitmap(clipVideoModel.bgBmp);
                    mCurrentBackgroundBitmap = clipVideoModel.bgBmp;
                    mEffectManager.setBackgroundBitmap(bitmap);
                    mCurrentPosX = clipVideoModel.translateX;
                    mCurrentPosY = clipVideoModel.translateY;
                    mCurrentRotation = clipVideoModel.videoRotation;
                    mEffectManager.setVideoCenterPosition(clipVideoModel.translateX, clipVideoModel.translateY);
                    mEffectManager.setVideoRotation(clipVideoModel.videoRotation);
                    mGLSurfaceView.requestRender();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            });
        } else {
            Logger.w("SDK未初始化的调用-->initClipVideoModel");
            return -1;
        }
        return 0;
    }

    /**
     * Returns null when the file is missing or unreadable, or when BitmapFactory can't decode it.
     * Exceptions are logged rather than thrown, and try-with-resources closes the stream.
     */
    private Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;
        try {
            try (FileInputStream fis = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(fis, null, null);
            }
        } catch (Exception e) {
            Logger.e("setFilterBitmap file exception:", e);
        }

        return bitmap;
    }

    private void runOnGLThread(Runnable runnable) {
        // With no view the runnable is dropped silently; with a view, queueEvent runs it later on
        // the GL thread, so callers return before the work happens.
        if (Objects.nonNull(mGLSurfaceView)) {
            mGLSurfaceView.queueEvent(runnable);
        }
    }
}
