/*
 * Plays a video into an external OES texture and, for each video frame, draws an animation frame
 * chosen by that frame's timestamp onto a GLSurfaceView. The constructor sets the view up for
 * OpenGL ES 2 rendering on demand, builds the GLAnimationProvider from the folder and image list,
 * and reads the size of merge.mp4. On the GL thread, onSurfaceCreated creates the texture,
 * SurfaceTexture and Surface, initializes the provider, then passes the Surface to the subclass
 * through setVideoSurface. Each onFrameAvailable requests a render, and onDrawFrame maps the
 * frame's timestamp to an index through mVideoFrameHashMap, which the subclass fills. onPause
 * queues the release of GL objects on the GL thread.
 */
package com.galviza.lannetro.mv.core;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.Surface;

import com.galviza.lannetro.media.log.LogHelper;
import com.galviza.lannetro.mv.opengl.GLImageTexture2d;
import com.galviza.lannetro.mv.opengl.GLImageTextureOES;
import com.galviza.lannetro.mv.render.GLAnimationProvider;
import com.galviza.lannetro.tool.opengl.GlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class MvPreview implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer,
        OnPreviewControl {
    protected static final String TAG = "MvPreview";

    protected static final int ERROR_FRAME = -1;
    /*
     * The id of the external OES texture the video is decoded into
     * */
    private int mVideoTextureId = -1;

    /*
     * The width of video
     * */
    private int mVideoWidth;

    /*
     * The height of video
     * */
    private int mVideoHeight;

    /*
     * The window's width ,used to determine the viewport
     * */
    private int mWindowWidth;

    /*
     * The window's height ,used to determine the viewport
     * */
    private int mWindowHeight;

    protected Context mContext;

    /*
     * The SurfaceTexture which is created by videoTexture
     * */
    private SurfaceTexture mVideoSurfaceTexture;

    /*
     * The surface the player renders video frames into
     * */
    private Surface mVideoSurface;

    /*
     * The GLSurfaceView to show image
     * */
    protected GLSurfaceView mGLSurfaceView;

    /**
     * Always ends with a separator because the constructor appends one, so file names such as
     * merge.mp4 are appended directly.
     */
    protected final String mFolder;

    protected List<String> mBitmaps;
    /*
     * The index of the last frame of the animation
     * */
    protected int mTotalFrames;

    /**
     * Layer size from the animation provider, combined with the window size to build mMvpMatrix in
     * onSurfaceChanged.
     */
    private int mLayerWidth;

    private int mLayerHeight;

    /*
     * The GLAnimationProvider which is used to process the video frames
     * */
    private GLAnimationProvider mGLAnimationProvider;

    private GLImageTextureOES mGLImageTextureOES;

    private GLImageTexture2d mGLImageTexture2d;
    /*
     * Whether the preview is paused
     * */
    protected volatile boolean mIsPaused = false;
    /**
     * Identity until onSurfaceChanged replaces it with a matrix built from window and layer sizes.
     */
    private float[] mMvpMatrix = new float[16];

    /**
     * Set to identity in the constructor and not changed after that, so the OES pass draws the
     * video untransformed.
     */
    private final float[] mOESMatrix = new float[16];

    /**
     * Keys are frame release times in nanoseconds and values are animation frame indices. The
     * player side writes entries and the GL thread reads and removes them, which is why it is a
     * concurrent map.
     */
    protected Map<Long, Integer> mVideoFrameHashMap;

    /**
     * True only after onInitParameters succeeds in onSurfaceCreated; cleared on pause so drawing
     * and resizing are skipped until the surface is created again.
     */
    private volatile boolean mAnimationInit = false;

    /**
     * Holds the settings as public fields; build() always returns an MvPreviewImpl.
     */
    public static class Builder {

        public Context context;
        public GLSurfaceView glSurfaceView;
        public OnRecordListener onRecordListener;
        public String resource;
        public List<String> bitmaps;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setGLSurfaceView(GLSurfaceView glSurfaceView) {
            this.glSurfaceView = glSurfaceView;
            return this;
        }

        public Builder setOnRecordListener(OnRecordListener onRecordListener) {
            this.onRecordListener = onRecordListener;
            return this;
        }

        public Builder setResource(String resource) {
            this.resource = resource;
            return this;
        }

        public Builder setImageResource(List<String> bitmaps) {
            this.bitmaps = bitmaps;
            return this;
        }

        public MvPreviewImpl build() {
            return new MvPreviewImpl(this);
        }
    }

    /**
     * The GLSurfaceView must be non-null, because it is configured here right away.
     */
    public MvPreview(Builder builder) {
        this.mContext = builder.context;
        this.mGLSurfaceView = builder.glSurfaceView;
        this.mFolder = builder.resource + File.separator;
        this.mBitmaps = builder.bitmaps;

        // GLSurfaceView requires the client version to be set before setRenderer, and the render
        // mode only after it.
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(this);
        // Frames are drawn only when requestRender is called, which onFrameAvailable does for each
        // decoded video frame.
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        Matrix.setIdentityM(mMvpMatrix, 0);
        Matrix.setIdentityM(mOESMatrix, 0);

        mVideoFrameHashMap = new ConcurrentHashMap<>();
        //init animation
        onInitAnimation();
        //calculate video size.
        calculateVideoSize();
    }

    /**
     * Clears the pause flag before resuming the view, so the onSurfaceCreated that follows can
     * rebuild GL objects and the player surface.
     */
    @Override
    public void onResume() {
        LogHelper.i(TAG, "Mv preview onResume");
        if (mGLSurfaceView == null) {
            return;
        }
        mIsPaused = false;
        mGLSurfaceView.onResume();
    }

    /**
     * Flags are set first so any draw still pending returns early. The release is queued before
     * the view pauses so that it runs on the GL thread.
     */
    @Override
    public void onPause() {
        LogHelper.i(TAG, "Mv preview onPause");
        mIsPaused = true;
        mAnimationInit = false;
        runOnGLThread(() -> {
            onRelease();
        });
        mGLSurfaceView.onPause();
    }

    /**
     * Runs on the calling thread; after this, runOnGLThread drops every runnable because the view
     * reference is null.
     */
    public void onDestroy() {
        LogHelper.i(TAG, "Mv preview onDestroy");
        if (mGLAnimationProvider != null) {
            mGLAnimationProvider.destroy();
            mGLAnimationProvider = null;
        }

        if (mVideoFrameHashMap != null){
            mVideoFrameHashMap.clear();
            mVideoFrameHashMap = null;
        }
        mGLSurfaceView = null;
    }


    /**
     * @param bitmaps the list of the new image path.
     */
    @Override
    public void updateContents(List<String> bitmaps) {
        // Only swaps the list. The provider picks it up at the next onSurfaceCreated, and a
        // recorder picks it up when it is next started.
        mBitmaps = bitmaps;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LogHelper.i(TAG, "Mv preview onSurfaceCreated");

        // Must come before setVideoSurface, because this is where mVideoSurface is created.
        onInitGL();

        if (mGLAnimationProvider != null) {
            // If the provider failed to load, mAnimationInit stays false and onDrawFrame draws
            // nothing.
            mAnimationInit = mGLAnimationProvider.onInitParameters(mBitmaps,mVideoWidth,mVideoHeight);
            LogHelper.i(TAG,"onInitParameters = "+mAnimationInit);
        }
        //set surface for player after GL init.
        setVideoSurface(mVideoSurface);

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        LogHelper.i(TAG, "Mv preview onSurfaceChanged width = " + width + ", height = " + height);
        // Sizes are ignored while paused or not initialized, so mMvpMatrix keeps its earlier
        // value.
        if (mIsPaused || !mAnimationInit) {
            return;
        }
        mWindowWidth = width;
        mWindowHeight = height;
        /*Calculate Matrix*/
        mMvpMatrix = GlUtil.changeMVPMatrixInside(mWindowWidth, mWindowHeight, mLayerWidth, mLayerHeight);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (mIsPaused || !mAnimationInit){
            return;
        }

        // Latches the newest decoded frame into mVideoTextureId. Its timestamp is the key used by
        // calculateCurrentFrame.
        mVideoSurfaceTexture.updateTexImage();

        //Calculate the current video frame
        int currentFrame = calculateCurrentFrame();
        // No matching entry, for example one cleared by the subclass or a timestamp never
        // recorded, means nothing is drawn for this frame.
        if (currentFrame < 0) {
            return;
        }

        // Redraw background color
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Copies the OES frame into a 2D texture at video size, lets the provider draw animation
        // frame currentFrame over it, then draws the result to the window with mMvpMatrix.
        int videoTextureId = mGLImageTextureOES.drawFrameOffScreen(mVideoTextureId,mVideoWidth,mVideoHeight,mOESMatrix);
        int textureId = mGLAnimationProvider.processTexture(videoTextureId, currentFrame);
        mGLImageTexture2d.drawFrameOnScreen(textureId, mWindowWidth, mWindowHeight, mMvpMatrix);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        /*
         * A new video frame is available, ask the GLSurfaceView to render it.
         * */
        if (mGLSurfaceView != null) {
            // May run on any thread; requestRender only schedules onDrawFrame on the GL thread.
            mGLSurfaceView.requestRender();
        }
    }

    /**
     * Called on the GL thread from every onSurfaceCreated with the newly created Surface.
     */
    protected abstract void setVideoSurface(Surface surface);

    /**
     * Looks up and removes the entry for the latched timestamp, so the map does not grow. For
     * example, an entry 1000 to 5 yields frame 5 when the texture timestamp is 1000, and a missing
     * entry yields -1.
     */
    private int calculateCurrentFrame() {
        int currentFrame;
        //get the timestamp of the latched frame
        long timestamp = mVideoSurfaceTexture.getTimestamp();
        //get the current frame from the hash map;
        Integer frame = mVideoFrameHashMap.get(timestamp);
        //remove data
        mVideoFrameHashMap.remove(timestamp);
        if (frame == null) {
            currentFrame = -1;
        } else {
            currentFrame = frame;
        }
        return currentFrame;
    }

    /**
     * The video size.
     */
    private void calculateVideoSize() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mFolder + "merge.mp4");
            mVideoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mVideoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception e) {
            LogHelper.e(TAG, "MediaMetadataRetriever extractMetadata: ", e);
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                LogHelper.e(TAG, "MediaMetadataRetriever release: ", e);
            }
        }
        LogHelper.d(TAG,"video width = "+mVideoWidth+" video height = "+mVideoHeight);
    }

    /**
     * On FileNotFoundException the provider stays null, the layer size stays 0 and mTotalFrames
     * stays 0.
     */
    private void onInitAnimation() {
        try {
            mGLAnimationProvider = new GLAnimationProvider(mContext, mFolder, mBitmaps);
            mLayerWidth = mGLAnimationProvider.getLayerWidth();
            mLayerHeight = mGLAnimationProvider.getLayerHeight();
            // Converts a count to the last index, for example 120 frames gives 119.
            mTotalFrames = mGLAnimationProvider.getTotalFrame() - 1;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "FileNotFoundException");
        }
    }

    /**
     * Must run on the GL thread with a current context, because it creates a GL texture and the
     * SurfaceTexture bound to it.
     */
    private void onInitGL() {
        mVideoTextureId = GlUtil.getExternalOESTextureID();
        mVideoSurfaceTexture = new SurfaceTexture(mVideoTextureId);
        mVideoSurfaceTexture.setOnFrameAvailableListener(this);
        mVideoSurface = new Surface(mVideoSurfaceTexture);

        mGLImageTextureOES = new GLImageTextureOES();
        mGLImageTexture2d = new GLImageTexture2d();
    }

    /**
     * The provider is released but kept, so the next onSurfaceCreated can initialize it again; it
     * is destroyed only in onDestroy.
     */
    private void onRelease() {
        if (mVideoTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mVideoTextureId}, 0);
            mVideoTextureId = -1;
        }
        if (mVideoSurface != null) {
            mVideoSurface.release();
            mVideoSurface = null;
        }
        if (mVideoSurfaceTexture != null) {
            mVideoSurfaceTexture.release();
            mVideoSurfaceTexture = null;
        }
        if (mGLImageTextureOES != null) {
            mGLImageTextureOES.release();
            mGLImageTextureOES = null;
        }
        if (mGLImageTexture2d != null) {
            mGLImageTexture2d.release();
            mGLImageTexture2d = null;
        }

        if (mGLAnimationProvider != null) {
            mGLAnimationProvider.release();
        }

    }

    /**
     * Silently drops the runnable once the view reference is null.
     */
    protected void runOnGLThread(Runnable runnable) {
        if (mGLSurfaceView != null) {
            mGLSurfaceView.queueEvent(runnable);
        }
    }
}
