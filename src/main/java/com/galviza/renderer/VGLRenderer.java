/*
 * Decoded video frames are shown in a GLSurfaceView through a Surface that a decoder can write
 * into, plus an optional second Surface for a slave decoder. On the GL thread, onSurfaceCreated
 * builds the two shader programs, the external OES textures and their SurfaceTextures. Each frame
 * that arrives on the master SurfaceTexture requests a render. onDrawFrame then latches that
 * frame, builds a model matrix from the translate, rotate and scale values, and lets the listener
 * swap in a processed 2D texture before drawing. The Surface and texture-id getters return null or
 * 0 until onSurfaceCreated has run.
 */
package com.galviza.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import com.galviza.filter.VideoProcessor;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;
import com.galviza.lannetro.tool.opengl.ProgramTextureOES;
import com.galviza.lannetro.tool.opengl.GlUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@Deprecated
public class VGLRenderer implements GLSurfaceView.Renderer {

    final String TAG = VGLRenderer.class.getName();

    private Context mContext;
    private ProgramTextureOES mProgramTextureOes;
    private ProgramTexture2d mProgramTexture2d;
    /**
     * OES texture backing the master SurfaceTexture; 0 before onSurfaceCreated and after release,
     * which lets release skip it.
     */
    private int mVideoTextureId;
    /**
     * OES texture for the slave SurfaceTexture; it stays 0 unless a slave surface was created.
     */
    private int mVideoTextureId1;

    private Surface mSurface;
    private Surface mSurface1;
    private SurfaceTexture mSurfaceTexture;
    private SurfaceTexture mSurfaceTexture1;

    private int mViewWidth;
    private int mViewHeight;
    /**
     * Base projection from onSurfaceChanged; onDrawFrame clones it so the in-place translateM
     * never changes the base and translations do not add up across frames.
     */
    private float[] mMvpMatrix;

    private GLSurfaceView mGLSurfaceView;
    private OnRendererEventListener mOnRendererEventListener;
    private final float[] mRotationMatrix = new float[16];
    private final float[] mScaleMatrix = new float[16];
    /**
     * Final per-frame transform passed to the draw programs; reused across frames and fully
     * rewritten by scaleM each time.
     */
    private final float[] matrix = new float[16];

    /**
     * Angle in degrees about the z axis, as Matrix.setRotateM expects.
     */
    private float mAngle = 0;
    private float mScale = 1.0f;
    private float mTranslateX = 0;
    private float mTranslateY = 0;
    /**
     * Default buffer size for both SurfaceTextures at creation; onSurfaceChanged later overwrites
     * these with the view size.
     */
    private int mVideoWidth = 720;
    private int mVideoHeight = 1280;
    /**
     * With rotation 0, 0 % 180 == 0, so onSurfaceChanged passes the view width and height
     * unswapped as the content size.
     */
    private int mVideoRotation = 0;
    /**
     * Placeholder only: getTransformMatrix overwrites it every frame before drawing, and the draw
     * is skipped if that update throws.
     */
    private float[] mTexMatrix = new float[]{
            0.00f, 1.00f, 0.00f, 0.00f,
            1.00f, 0.00f, 0.00f, 0.00f,
            0.00f, 0.00f, 1.00f, 0.00f,
            0.00f, 0.00f, 0.00f, 1.00f
    };

    /**
     * Callbacks run on the GL thread. onDrawFrame returns a 2D texture id to draw in place of the
     * OES frame, or a value of 0 or less to draw the raw frame.
     */
    public interface OnRendererEventListener {
        void onSurfaceCreated();

        void onSurfaceChanged(int viewWidth, int viewHeight, int videoWidth, int videoHeight, int videoRotation);

        void onSurfaceDestroy();

        int onDrawFrame(int masterTextureId, int videoWidth, int videoHeight, long timestampUs);
    }

    private VideoProcessor videoProcessor;
    private float[] mTranslateMatrix;
    /**
     * When true, createSurface also builds the slave Surface right after the master one.
     */
    private boolean slaveSurface;

    public VGLRenderer(GLSurfaceView glSurfaceView, Context context, boolean isDecodeSlave,
                       OnRendererEventListener listener) {
        this.mContext = context;
        this.mGLSurfaceView = glSurfaceView;
        this.slaveSurface = isDecodeSlave;
        mOnRendererEventListener = listener;
        // The GL version must be set before setRenderer, which GLSurfaceView requires; the dirty
        // render mode means frames are drawn only when requestRender is called.
        this.mGLSurfaceView.setEGLContextClientVersion(GlUtil.getSupportGLVersion(mContext));
        this.mGLSurfaceView.setRenderer(this);
        this.mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Null until onSurfaceCreated has run on the GL thread, and again after release.
     */
    public Surface getMasterSurface() {
        return mSurface;
    }

    public int getMasterSurfaceTextureId() {
        return mVideoTextureId;
    }

    public int getSlaveSurfaceTextureId() {
        return mVideoTextureId1;
    }

    public Surface getSlaveSurface() {
        return mSurface1;
    }


    public void setVideoProcessor(VideoProcessor videoProcessor) {
        this.videoProcessor = videoProcessor;
    }

    private void createSurface() {
        Log.d(TAG, "createSurface: ");
        mProgramTexture2d = new ProgramTexture2d();
        mProgramTextureOes = new ProgramTextureOES();
        mVideoTextureId = GlUtil.createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        mSurfaceTexture = new SurfaceTexture(mVideoTextureId);
        mSurfaceTexture.setDefaultBufferSize(mVideoWidth, mVideoHeight);
        // onFrameAvailable may fire on any thread; requestRender only schedules onDrawFrame, which
        // latches the frame on the GL thread.
        mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                mGLSurfaceView.requestRender();
            }
        });
        mSurface = new Surface(mSurfaceTexture);

        if (slaveSurface) {
            createSlaveSurface();
        }
    }

    /**
     * 如果是解码从解码使用
     */
    public void createSlaveSurface() {
        // Slave frames are latched through queueEvent because updateTexImage must run on the
        // thread that owns the GL context; this renderer never draws them itself.
        mVideoTextureId1 = GlUtil.createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        mSurfaceTexture1 = new SurfaceTexture(mVideoTextureId1);
        mSurfaceTexture1.setDefaultBufferSize(mVideoWidth, mVideoHeight);
        mSurfaceTexture1.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                mGLSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mSurfaceTexture1.updateTexImage();
                    }
                });
            }
        });
        mSurface1 = new Surface(mSurfaceTexture1);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated: ");
        createSurface();
        // The listener hears of creation only when the master Surface exists.
        if (mOnRendererEventListener != null && mSurface != null) {
            mOnRendererEventListener.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The video size is replaced by the view size, so the listener gets the same width and
        // height twice, e.g. 1080x1920 for both view and video.
        this.mVideoWidth = width;
        this.mVideoHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // True when the rotation is 0 or 180, so the content keeps the view's width and height; at
        // 90 or 270 they are swapped, e.g. view 1080x1920 gives content 1920x1080.
        boolean isVideoRotated = mVideoRotation % 180 == 0;
        mMvpMatrix = GlUtil.changeMVPMatrixInside((float) width, (float) height,
                isVideoRotated ? width : height,
                isVideoRotated ? height : width);

        if (mOnRendererEventListener != null) {
            mOnRendererEventListener.onSurfaceChanged(width, height, width, height, this.mVideoRotation);
        }
        Log.d(TAG, "onSurfaceChanged() width:" + width + ", height:" + height
                + ", videoWidth:" + this.mVideoWidth + ", videoHeight:" + this.mVideoHeight + ", videoRotation:" + this.mVideoRotation
        );
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        float[] rotatedMatrix = new float[16];
        // Skips drawing before onSurfaceCreated and after release, when the programs or
        // SurfaceTexture are null.
        if (mProgramTexture2d == null || mProgramTextureOes == null || mSurfaceTexture == null) {
            return;
        }

        mTranslateMatrix = mMvpMatrix.clone();

        //图像做缩放和旋转
        Matrix.setRotateM(mRotationMatrix, 0, mAngle, 0F, 0F, 1F);
        Matrix.translateM(mTranslateMatrix, 0, mTranslateX, mTranslateY, 0F);
        // The result is translatedMvp × rotation, scaled afterwards, so a vertex is scaled first,
        // then rotated about the origin, then translated. Example: scale 2 and angle 90 take (1,0)
        // to (2,0) and then to (0,2), before the translation is added.
        Matrix.multiplyMM(rotatedMatrix, 0, mTranslateMatrix, 0, mRotationMatrix, 0);
        Matrix.scaleM(matrix, 0, rotatedMatrix, 0, mScale, mScale, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        try {
            // Latches the newest decoded frame into the OES texture; if that throws, for example
            // on an abandoned SurfaceTexture, the frame is not drawn.
            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(mTexMatrix);
        } catch (Exception e) {
            Log.e(TAG, "onDrawFrame: ", e);
            return;
        }
        // -1 stays when no listener is set, so the raw OES frame is drawn.
        int masterTextureId = -1;
        if (mOnRendererEventListener != null) {
            masterTextureId = mOnRendererEventListener.onDrawFrame(mVideoTextureId, mVideoWidth, mVideoHeight,
                    mSurfaceTexture.getTimestamp()
            );
        }


        // 监听返回了处理后的2D纹理则绘制该纹理，否则直接绘制OES纹理
        if (masterTextureId > 0) {
            mProgramTexture2d.drawFrame(masterTextureId, mTexMatrix, matrix);
        } else {
            mProgramTextureOes.drawFrame(mVideoTextureId, mTexMatrix, matrix);
        }
    }

    /**
     * Deletes GL textures and programs, so it needs the GL context current. Zeroing ids and
     * nulling fields makes a second call do nothing.
     */
    public void release() {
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

    public void requestRender() {
        mGLSurfaceView.requestRender();
    }

    public void glQueueEvent(Runnable runnable) {
        // Runs the task on the GL thread, where GL calls and updateTexImage are valid.
        mGLSurfaceView.queueEvent(runnable);
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setRotationAngle(float angle) {
        mAngle = angle;
    }

    public float getRotationAngle() {
        return mAngle;
    }

    public void setScaleFactor(float scale) {
        mScale = scale;
    }

    public float getScaleFactor() {
        return mScale;
    }

    public void setTranslate(float x, float y) {
        mTranslateX = x;
        mTranslateY = y;
    }

    public float getTranslateX() {
        return mTranslateX;
    }

    public float getTranslateY() {
        return mTranslateY;
    }
}
