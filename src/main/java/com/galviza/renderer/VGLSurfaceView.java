/*
 * A GLSurfaceView with its own inner renderer shows frames that a producer writes into
 * getMasterSurface. Frames are drawn straight from the OES texture with a fixed projection, with
 * no listener hooks or user transforms. The inner renderer creates the Surface on the GL thread in
 * onSurfaceCreated, so the getters return null before then. Each available frame requests a
 * render, and onDrawFrame latches it and draws it.
 */
package com.galviza.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

import com.galviza.lannetro.tool.opengl.ProgramTexture2d;
import com.galviza.lannetro.tool.opengl.ProgramTextureOES;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.utils.FPSUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@Deprecated
public class VGLSurfaceView extends GLSurfaceView {
    final String TAG = VGLSurfaceView.class.getName();

    private Context mContext;
    private GLRender mGlRender;
    private Surface mSurface;
    private Surface mSurface1;
    private SurfaceTexture mSurfaceTexture;
    private SurfaceTexture mSurfaceTexture1;
    /**
     * OES texture behind the master SurfaceTexture; 0 before creation and after release.
     */
    private int mVideoTextureId;
    private int mVideoTextureId1;

    public VGLSurfaceView(Context context) {
        super(context);
        this.mContext = context;
        // The renderer's constructor calls setEGLContextClientVersion on this view, so it must be
        // built before setRenderer is called.
        mGlRender = new GLRender();
        setRenderer(mGlRender);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public VGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mGlRender = new GLRender();
        setRenderer(mGlRender);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Null until the inner renderer's onSurfaceCreated has run, and again after release.
     */
    public Surface getMasterSurface() {
        return mSurface;
    }

    public Surface getSlaveSurface() {
        return mSurface1;
    }

    /**
     * Shares the outer view's Surface, SurfaceTexture and texture-id fields, so the getters above
     * see what this renderer creates and release clears.
     */
    private class GLRender implements Renderer {
        private ProgramTextureOES mProgramTextureOes;
        private ProgramTexture2d mProgramTexture2d;

        private int mViewWidth;
        private int mViewHeight;
        /**
         * Buffer size given to the SurfaceTexture at creation; onSurfaceChanged here does not
         * change it.
         */
        private int mVideoWidth = 720;
        private int mVideoHeight = 1280;
        private int mVideoRotation = 0;
        private float[] mMvpMatrix;
        /**
         * Placeholder only: getTransformMatrix overwrites it each frame before the draw.
         */
        private float[] mTexMatrix = new float[]{
                0.00f, 1.00f, 0.00f, 0.00f,
                1.00f, 0.00f, 0.00f, 0.00f,
                0.00f, 0.00f, 1.00f, 0.00f,
                0.00f, 0.00f, 0.00f, 1.00f
        };

        private FPSUtil mFPSUtil;

        public GLRender() {
            setEGLContextClientVersion(GlUtil.getSupportGLVersion(mContext));
        }

        private void createSurface() {
            Log.d(TAG, "createSurface: ");
            mProgramTexture2d = new ProgramTexture2d();
            mProgramTextureOes = new ProgramTextureOES();

            mVideoTextureId = GlUtil.createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            mSurfaceTexture = new SurfaceTexture(mVideoTextureId);
            mSurfaceTexture.setDefaultBufferSize(mVideoWidth, mVideoHeight);
            // May fire off the GL thread; requestRender only schedules onDrawFrame, which latches
            // the frame.
            mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    requestRender();
                }
            });
            mSurface = new Surface(mSurfaceTexture);
        }

        /**
         * Deletes GL textures and programs, so it needs the GL context current. Zeroing ids and
         * nulling fields makes repeated calls do nothing.
         */
        private void release() {
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }

            if (mSurfaceTexture1 != null) {
                mSurfaceTexture1.release();
                mSurfaceTexture1 = null;
            }

            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }

            if (mSurface1 != null) {
                mSurface1.release();
                mSurface1 = null;
            }

            if (mVideoTextureId != 0) {
                GLES20.glDeleteTextures(1, new int[]{mVideoTextureId}, 0);
                mVideoTextureId = 0;
            }

            if (mVideoTextureId1 != 0) {
                GLES20.glDeleteTextures(1, new int[]{mVideoTextureId1}, 0);
                mVideoTextureId1 = 0;
            }

            if (mProgramTexture2d != null) {
                mProgramTexture2d.release();
                mProgramTexture2d = null;
            }

            if (mProgramTextureOes != null) {
                mProgramTextureOes.release();
                mProgramTextureOes = null;
            }


        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Log.d(TAG, "onSurfaceCreated: ");
            createSurface();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            this.mViewWidth = width;
            this.mViewHeight = height;
            GLES20.glViewport(0, 0, width, height);
            int rotationRemainder = mVideoRotation % 180;
            // The projection is fitted for fixed 720x1280 content whatever the view size; it is
            // recomputed on every size change.
            mMvpMatrix = GlUtil.changeMVPMatrixInside(width, height, 720.0f, 1280.0f);
            if (mFPSUtil != null) {
                mFPSUtil.resetLimit();
            }

            Log.d(TAG, "onSurfaceChanged() width:" + width + ", height:" + height
                    + ", videoWidth:" + mVideoWidth + ", videoHeight:" + mVideoHeight + ", videoRotation:" + mVideoRotation
            );
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Nothing is drawn until onSurfaceCreated has built the programs and SurfaceTexture,
            // or once release has cleared them.
            if (mProgramTexture2d == null || mProgramTextureOes == null || mSurfaceTexture == null) {
                return;
            }
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            try {
                // Latches the newest frame; if this throws, the frame is skipped rather than drawn
                // with a stale matrix.
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mTexMatrix);
            } catch (Exception e) {
                Log.e(TAG, "onDrawFrame: ", e);
                return;
            }

            mProgramTextureOes.drawFrame(mVideoTextureId, mTexMatrix, mMvpMatrix);
        }
    }

    public void release() {
        // Frees GL objects through the inner renderer, so this needs the GL context current, for
        // example by running it on the GL thread through queueEvent.
        if (mGlRender != null) {
            mGlRender.release();
        }
    }
}
