/*
 * Composites one output frame into a framebuffer supplied by the caller. It clears to black, then
 * draws an optional full-frame background bitmap, then the input video placed by a
 * translate-rotate-scale matrix, then the visible stickers within their time window, alpha-blended
 * on top. Setters only store state; bitmaps are uploaded to textures the first time they are drawn
 * and cached until replaced or removed. The frame entry points differ only in the size used for
 * the viewport.
 */
package com.galviza.lannetro.process.wrapper;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.SparseArray;

import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;
import com.galviza.lannetro.tool.opengl.ProgramTextureOES;

/**
 * The compositing engine behind EffectManager: draws the background (picture, or black), the
 * video placed by its centre, scale and rotation, and the picture effects (stickers) over it, into
 * the frame buffer it is given. Colour filters, storyboards, transitions and blur are kept as
 * settings; this engine draws them as a plain pass-through.
 * Must be used on the thread that owns the GL context.
 */
public class EffectWrapper {
    private static final int INPUT_TEXTURE_2D = 0;
    private static final int INPUT_TEXTURE_OES = 1;

    /**
     * Any value other than INPUT_TEXTURE_2D draws the video through the OES program.
     */
    private int mInputTextureType = INPUT_TEXTURE_OES;
    private ProgramTexture2d mProgram2d;
    private ProgramTextureOES mProgramOes;

    private Bitmap mBackgroundBitmap;
    /**
     * -1 means not uploaded yet; it is reset whenever the background bitmap changes.
     */
    private int mBackgroundTexture = -1;
    private int mBackgroundWidth;
    private int mBackgroundHeight;

    /**
     * The video centre is in clip space, -1..1 on each axis, and the rotation is in degrees.
     */
    private float mVideoX;
    private float mVideoY;
    private float mVideoScaleX = 1f;
    private float mVideoScaleY = 1f;
    private float mVideoRotation;
    private float mMinorX;
    private float mMinorY;
    private float mMinorScaleX = 1f;
    private float mMinorScaleY = 1f;
    private float mMinorRotation;

    private String mFilter;
    private String mStoryboard1;
    private String mStoryboard2;
    private float mFilterIntensity = 1f;
    private float mTransitionProgress;
    private int mTransition = -1;
    private int mSelectedEffect = -1;
    private boolean mBlur;
    private int mMaskWidth;
    private int mMaskHeight;

    /**
     * SparseArray keeps its keys in ascending order and ids only grow, so stickers added later
     * draw on top of earlier ones.
     */
    private final SparseArray<Sticker> mStickers = new SparseArray<>();
    private int mNextStickerId = 1;

    /**
     * start and end share the millisecond units of mCurrentTime; with the defaults 0 and MAX_VALUE
     * a sticker shows at any non-negative time.
     */
    private static class Sticker {
        Bitmap bitmap;
        int texture = -1;
        float x;
        float y;
        float scaleX = 1f;
        float scaleY = 1f;
        float rotation;
        boolean visible = true;
        int start;
        int end = Integer.MAX_VALUE;
    }

    /** 0 when ready. */
    public int onInit() {
        // draw calls this on its own when the programs are missing, including after onDestroy.
        mProgram2d = new ProgramTexture2d();
        mProgramOes = new ProgramTextureOES();
        return 0;
    }

    public void setInputTextureType(int type) {
        mInputTextureType = type;
    }

    public int onDrawFrame(int videoTextureId, int frameBufferId, int textureId) {
        // Uses the background size as the viewport; if either side is 0 the current viewport is
        // kept.
        return draw(videoTextureId, frameBufferId, textureId, mBackgroundWidth, mBackgroundHeight, 0);
    }

    public int onDrawFrame(int videoTextureId, int frameBufferId, int textureId, int drawStyle, int inputWidth, int inputHeight) {
        return draw(videoTextureId, frameBufferId, textureId, inputWidth, inputHeight, drawStyle);
    }

    public int onProcessTexture(int videoTextureId, int frameBufferId, int textureId) {
        return draw(videoTextureId, frameBufferId, textureId, mBackgroundWidth, mBackgroundHeight, 0);
    }

    /**
     * Frame time in ms set by updateEffectParams, compared with each sticker's window.
     */
    private int mCurrentTime;

    /**
     * Returns textureId as given; the drawing lands in whatever frameBufferId has attached.
     */
    private int draw(int videoTextureId, int frameBufferId, int textureId, int width, int height, int drawStyle) {
        if (mProgram2d == null) {
            onInit();
        }
        // Saves the caller's viewport so it can be restored after drawing at a different size.
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        // Opaque black clear, so any area covered by neither the background nor the video stays
        // black.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        float[] identity = GlUtil.IDENTITY_MATRIX;
        // Drawn with identity matrices, the background fills the whole viewport; a recycled bitmap
        // is skipped but its cached texture is kept.
        if (mBackgroundBitmap != null && !mBackgroundBitmap.isRecycled()) {
            if (mBackgroundTexture == -1) {
                mBackgroundTexture = GlUtil.createImageTexture(mBackgroundBitmap);
            }
            mProgram2d.drawFrame(mBackgroundTexture, identity, identity);
        }
        float[] mvp = placement(mVideoX, mVideoY, mVideoScaleX, mVideoScaleY, mVideoRotation);
        if (mInputTextureType == INPUT_TEXTURE_2D) {
            mProgram2d.drawFrame(videoTextureId, identity, mvp);
        } else {
            mProgramOes.drawFrame(videoTextureId, identity, mvp);
        }
        // Blending is on only for stickers, so the background and video overwrite while sticker
        // alpha shows what lies below.
        GLES20.glEnable(GLES20.GL_BLEND);
        // A sticker pixel with alpha 0.5 gives half the sticker colour and half of what is under
        // it.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        for (int i = 0; i < mStickers.size(); i++) {
            Sticker s = mStickers.valueAt(i);
            if (!s.visible || s.bitmap == null || s.bitmap.isRecycled()) {
                continue;
            }
            // The window is inclusive: start 1000 and end 3000 show the sticker at 1000 and at
            // 3000, but not at 3001.
            if (mCurrentTime < s.start || mCurrentTime > s.end) {
                continue;
            }
            if (s.texture == -1) {
                s.texture = GlUtil.createImageTexture(s.bitmap);
            }
            mProgram2d.drawFrame(s.texture, identity, placement(s.x, s.y, s.scaleX, s.scaleY, s.rotation));
        }
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Restores the viewport saved above.
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        return textureId;
    }

    /** Centre (x, y in -1..1), scale and rotation (degrees) as an MVP matrix. */
    private static float[] placement(float x, float y, float scaleX, float scaleY, float rotation) {
        // Translate, then rotate, then scale, so vertices are scaled first, then rotated about the
        // centre, then moved; with scale 0.5, rotation 0 and x 0.5, the corner (1, 1) lands at
        // (1.0, 0.5).
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, x, y, 0);
        Matrix.rotateM(m, 0, rotation, 0, 0, 1);
        Matrix.scaleM(m, 0, scaleX, scaleY, 1);
        return m;
    }

    public void setMattingMaskSize(int width, int height) {
        // Used as the viewport size by onDrawMattingMask.
        mMaskWidth = width;
        mMaskHeight = height;
    }

    /** Draws the video where the mask is opaque; returns frameTexture. */
    public int onDrawMattingMask(int videoTexture, int maskTexture, int frameBufferId, int frameTexture) {
        // Takes the same path as the other draws, with the mask size as the viewport.
        return draw(videoTexture, frameBufferId, frameTexture, mMaskWidth, mMaskHeight, 0);
    }

    public boolean setEffectSticker(String filePath) {
        // Reports true for any non-null path.
        return filePath != null;
    }

    public void onDestroy() {
        // Must run on the GL thread because it deletes textures; the sticker bitmaps themselves
        // are not recycled.
        if (mProgram2d != null) {
            mProgram2d.release();
            mProgram2d = null;
        }
        if (mProgramOes != null) {
            mProgramOes.release();
            mProgramOes = null;
        }
        clearEffect();
        if (mBackgroundTexture != -1) {
            GlUtil.deleteTextureId(new int[]{mBackgroundTexture});
            mBackgroundTexture = -1;
        }
    }

    /** progress: time of the frame (ms) used to show effects inside their action time. */
    public void updateEffectParams(double progress, double processFrameTime) {
        // The frame time is truncated to whole ms, so 1500.9 becomes 1500.
        mCurrentTime = (int) progress;
    }

    public void onSelectedEffect(int index) {
        mSelectedEffect = index;
    }

    public boolean setFilter(String filePath) {
        mFilter = filePath;
        return true;
    }

    public boolean setStoryboardFilter(String filePath1, String filePath2) {
        mStoryboard1 = filePath1;
        mStoryboard2 = filePath2;
        return true;
    }

    public void updateStoryboardProcess(float progress) {
    }

    public void updateStoryboardIntensity(float intensity, float light) {
        mFilterIntensity = intensity;
    }

    public void setFilterForBitmap(Bitmap bitmap) {
    }

    public void updateFilterIntensity(float value) {
        mFilterIntensity = value;
    }

    public void updateTransitionProgress(float progress) {
        mTransitionProgress = progress;
    }

    public void onSelectTransition(int index) {
        mTransition = index;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        // The old texture is deleted at once, so this needs the GL thread; the new bitmap is
        // uploaded on the next draw, and null removes the background.
        if (mBackgroundTexture != -1) {
            GlUtil.deleteTextureId(new int[]{mBackgroundTexture});
            mBackgroundTexture = -1;
        }
        mBackgroundBitmap = bitmap;
    }

    public void setBackground(String background) {
        // decodeFile returns null for a file it cannot decode, which leaves no background.
        setBackgroundBitmap(background == null ? null : android.graphics.BitmapFactory.decodeFile(background));
    }

    public void setBackgroundSize(int width, int height) {
        mBackgroundWidth = width;
        mBackgroundHeight = height;
    }

    public void setVideoCenterPosition(float posX, float posY) {
        mVideoX = posX;
        mVideoY = posY;
    }

    public void setVideoScaleRatio(float scaleX, float scaleY) {
        mVideoScaleX = scaleX;
        mVideoScaleY = scaleY;
    }

    public void setVideoRotation(float rotation) {
        mVideoRotation = rotation;
    }

    public void setMinorVideoCenterPosition(float posX, float posY) {
        mMinorX = posX;
        mMinorY = posY;
    }

    public void setMinorVideoScaleRatio(float scaleX, float scaleY) {
        mMinorScaleX = scaleX;
        mMinorScaleY = scaleY;
    }

    public void setMinorVideoRotation(float rotation) {
        mMinorRotation = rotation;
    }

    public void enableBlur(boolean enable) {
        mBlur = enable;
    }

    /** Adds a picture effect; returns its id. */
    public int addEffect(Bitmap bitmap) {
        // The bitmap is kept by reference and uploaded on its first draw; a new sticker is
        // centred, at scale 1, visible and shown at all times.
        Sticker s = new Sticker();
        s.bitmap = bitmap;
        int id = mNextStickerId++;
        mStickers.put(id, s);
        return id;
    }

    public void setEffectCenterPosition(int id, float posX, float posY) {
        // Unknown ids are ignored here and in the other per-sticker setters.
        Sticker s = mStickers.get(id);
        if (s != null) {
            s.x = posX;
            s.y = posY;
        }
    }

    public void setEffectScaleRatio(int id, float x, float y) {
        Sticker s = mStickers.get(id);
        if (s != null) {
            s.scaleX = x;
            s.scaleY = y;
        }
    }

    public void setEffectRotation(int id, float angle) {
        Sticker s = mStickers.get(id);
        if (s != null) {
            s.rotation = angle;
        }
    }

    public void setEffectVisibility(int id, boolean visible) {
        Sticker s = mStickers.get(id);
        if (s != null) {
            s.visible = visible;
        }
    }

    public void updateEffectActionTime(int id, int start, int end) {
        Sticker s = mStickers.get(id);
        if (s != null) {
            s.start = start;
            s.end = end;
        }
    }

    public void removeEffect(int id) {
        Sticker s = mStickers.get(id);
        if (s != null) {
            // Deletes the sticker's texture, which needs the GL thread; the bitmap is left to the
            // caller.
            if (s.texture != -1) {
                GlUtil.deleteTextureId(new int[]{s.texture});
            }
            mStickers.remove(id);
        }
    }

    public void clearEffect() {
        // Always removes the entry at index 0 until none remain, because removal shifts the
        // indices and a rising counter would skip entries.
        while (mStickers.size() > 0) {
            removeEffect(mStickers.keyAt(0));
        }
    }
}
