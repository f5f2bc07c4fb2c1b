/*
 * Routes decoded video frames through a SurfaceTexture so they can be filtered and drawn with
 * OpenGL ES. A decoder renders into the Surface returned by getSurface; the frame listener raises
 * a flag under mFrameAvailableLock. drawFrame waits on that flag, latches the frame, and turns its
 * timestamp into milliseconds. It then switches time-windowed stickers, animations and transitions
 * on or off through the processor, and draws either the raw external texture or the processed
 * texture. setVideoFilters and setVideoProcessor must both be called before drawFrame. Background
 * bitmaps arriving from the animated background source share this object's lock with drawing and
 * release.
 */
package com.galviza.mctranscoder.transcode.internal;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.galviza.effect.bg.AnimatedBackground;
import com.galviza.filter.VideoFilter;
import com.galviza.filter.VideoProcessor;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;
import com.galviza.lannetro.tool.opengl.ProgramTextureOES;
import com.galviza.mctranscoder.internal.Logger;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.renderer.gles.core.MatrixState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The constructor creates a texture, GL programs and a SurfaceTexture, so an instance must be
 * built on the thread whose GL context will later run drawFrame and release.
 */
public class VideoDecoderOutput {
    private static final String TAG = "VideoDecoderOutput";
    private static final Logger LOG = new Logger(TAG);
    /**
     * awaitNewFrame throws once a single wait of this many milliseconds, ten seconds, ends without
     * a frame.
     */
    private static final long NEW_IMAGE_TIMEOUT_MILLIS = 10000;
    private String mTransitionFile;
    private long mTransitionOffset;
    /**
     * Set by the frame listener and cleared by awaitNewFrame, always while holding
     * mFrameAvailableLock.
     */
    private boolean mFrameAvailable;
    /**
     * Frame time in milliseconds, derived from the nanosecond SurfaceTexture timestamp; every
     * filter window in checkFilters is measured against it.
     */
    private long renderTimeStamp;
    private ProgramTexture2d mProgramTexture2d;
    private ProgramTextureOES mProgramTextureOES;
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private int mRotation = 0;
    private Surface mSurface;
    private SurfaceTexture mSurfaceTexture;
    private final Object mFrameAvailableLock = new Object();
    /**
     * -1 means no texture; release resets it to 0, and drawNewFrame refuses to draw while it is
     * negative.
     */
    private int mVideoTextureId = -1;
    private int mFilterTextureId = -1;
    /**
     * Supplied from outside; drawNewFrame uses it only when it is above 0 and a transition model
     * is active.
     */
    private int mTransitionTextureId = -1;
    /**
     * Mirrors the last transition model pushed to the processor; -1 means no transition, which
     * selects the single-texture draw call.
     */
    private int mTransitionModel = -1;

    /**
     * These defaults are always overwritten by the constructor arguments.
     */
    private int mVideoWidth = 540;
    private int mVideoHeight = 960;
    private int mOutputWidth = 540;
    private int mOutputHeight = 960;
    /**
     * Refilled from the SurfaceTexture on every drawn frame and passed to both draw programs.
     */
    private final float[] mStMatrix = new float[16];
    /**
     * Identity until calcMvpMatrix replaces it with the MatrixState result.
     */
    private float[] mMvpMatrix = new float[16];

    private float videoScale;
    private float videoPositionX;
    private float videoPositionY;
    private float videoRotation;

    private float backgroundRate;
    /**
     * True after a non-null background path is set or an animated background bitmap arrives; it
     * selects the landscape-aware scale path in setVideoParameters.
     */
    private boolean hasBackground;
    private int backgroundWidth;
    private int backgroundHeight;
    private String backgroundBitmap;
    private boolean backgroundEnableBlur;
    private String mBackgroundAnimatedDir;

    private VideoProcessor videoProcessor;

    /**
     * 0 means no animation is applied; checkFilters compares against it so setAnimationType runs
     * only on a change.
     */
    private int currentAnimationFilterType = 0;
    /**
     * -1 means no transition; it works like currentAnimationFilterType, so setTransitionModel runs
     * only when the model changes.
     */
    private int currentTransitionMode = -1;
    /**
     * Volatile because the code that starts the transition decoder polls this flag and reports
     * back through setTransitionDecoderStarted.
     */
    private volatile boolean needStartTransitionDecoder = false;
    private volatile boolean transitionDecoderStarted = false;
    /**
     * When false, drawNewFrame skips the processor and draws the external texture directly.
     */
    private boolean needProcess = true;
    /**
     * Ensures videoProcessor.initialize runs once, whether from setVideoProcessor or from the
     * first drawNewFrame; it also gates onBackgroundBitmapAvailable.
     */
    private boolean initialized = false;

    private float mPlaySpeed = 1f;
    private String mColorFilter;
    private String currentColorFilter;
    /**
     * A private copy owned by this object; it is recycled when replaced and on release, always
     * under this object's lock.
     */
    private volatile Bitmap mBackgroundBitmap;
    /**
     * Set when a new copy arrives and cleared once checkFilters has handed that copy to the
     * processor, so each bitmap is uploaded once.
     */
    private boolean mGotNewBitmap = false;
    /**
     * Lets the first animated background bitmap trigger the size, scale and matrix setup exactly
     * once.
     */
    private boolean hasSetVideoParams = false;
    private boolean mSurfaceSizeSet = false;

    public float getBackgroundRate() {
        return backgroundRate;
    }

    public void setBackgroundRate(float rate) {
        backgroundRate = rate;
    }

    public int getBackgroundWidth() {
        return backgroundWidth;
    }

    public void setBackgroundWidth(int backgroundWidth) {
        this.backgroundWidth = backgroundWidth;
    }

    public int getBackgroundHeight() {
        return backgroundHeight;
    }

    public void setBackgroundHeight(int backgroundHeight) {
        this.backgroundHeight = backgroundHeight;
    }

    public String getBackgroundBitmap() {
        return backgroundBitmap;
    }

    /**
     * hasBackground follows only nullness, so an empty path still counts as a background here and
     * in calcMvpMatrix, while setBackground skips it because of its isEmpty check.
     */
    public void setBackgroundBitmap(String backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
        if (backgroundBitmap != null) {
            hasBackground = true;
        } else {
            hasBackground = false;
        }
    }

    public boolean isBackgroundEnableBlur() {
        return backgroundEnableBlur;
    }

    public void setBackgroundEnableBlur(boolean backgroundEnableBlur) {
        this.backgroundEnableBlur = backgroundEnableBlur;
    }

    public float getVideoScale() {
        return videoScale;
    }

    public void setVideoScale(float videoScale) {
        this.videoScale = videoScale;
    }

    public float getVideoPositionX() {
        return videoPositionX;
    }

    public void setVideoPositionX(float videoPositionX) {
        this.videoPositionX = videoPositionX;
    }

    public float getVideoPositionY() {
        return videoPositionY;
    }

    public void setVideoPositionY(float videoPositionY) {
        this.videoPositionY = videoPositionY;
    }

    public float getVideoRotation() {
        return videoRotation;
    }

    public void setVideoRotation(float videoRotation) {
        this.videoRotation = videoRotation;
    }

    /**
     * The Surface wraps a SurfaceTexture bound to a new external OES texture, so decoder output
     * lands in mVideoTextureId without a copy.
     */
    public VideoDecoderOutput(int outputWidth, int outputHeight, int videoWidth, int videoHeight){

        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mOutputWidth = outputWidth;
        mOutputHeight = outputHeight;

        Matrix.setIdentityM(mMvpMatrix, 0);

        mVideoTextureId = GlUtil.createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        mProgramTexture2d = new ProgramTexture2d();
        mProgramTextureOES = new ProgramTextureOES();

        mSurfaceTexture = new SurfaceTexture(mVideoTextureId);

        // The listener may fire on another thread; it only raises the flag and wakes the waiter in
        // awaitNewFrame.
        mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                synchronized (mFrameAvailableLock) {
                    // A second frame before drawFrame consumed the previous one throws, so the
                    // producer must release one frame per drawFrame call.
                    if (mFrameAvailable) {
                        throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
                    }
                    mFrameAvailable = true;
                    mFrameAvailableLock.notifyAll();
                }
            }
        });
        mSurface = new Surface(mSurfaceTexture);
    }

    /**
     * Exactly one background kind is configured, in this order of precedence: blur first, then a
     * static image path, then an animated GIF or image-sequence directory.
     */
    private void setBackground() {
        if (isBackgroundEnableBlur()) {
            enableBackgroundBlur(isBackgroundEnableBlur());
            setBackgroundSize(backgroundWidth, backgroundHeight);
        } else if (!TextUtils.isEmpty(backgroundBitmap)) {
            setBackgroundImage(backgroundBitmap);
            setBackgroundSize(backgroundWidth, backgroundHeight);
        } else if (!TextUtils.isEmpty(mBackgroundAnimatedDir)) {
            setAnimatedBackground(mBackgroundAnimatedDir, mPlaySpeed);
        }
    }

    /**
     * 设置背景图
     */
    public synchronized void onBackgroundBitmapAvailable(Bitmap bitmap, String dir) {
        if (initialized) {
            hasBackground = true;
            if (mBackgroundBitmap != null) {
                mBackgroundBitmap.recycle();
            }
            // A copy is kept because the animated background source may reuse or recycle its
            // bitmap. The previous copy is recycled before it is replaced. This callback and
            // drawFrame run on different threads, so both hold this object's lock: the copy is
            // not recycled while a frame hands it over and draws it.
            mBackgroundBitmap = bitmap.copy(bitmap.getConfig(),true);
            mGotNewBitmap = true;
        } else {
            Log.e(TAG,"SDK未初始化的调用-->setBackgroundBitmap");
        }
    }

    /**
     * 设置动图背景
     */
    private int setAnimatedBackground(String dir, float speed) {

        boolean isGif = false;
        boolean isSequenceImage = false;

        if (dir.endsWith(".gif") || dir.endsWith(".GIF")) {
            isGif = true;
        }
        File seqFile = new File(dir);
        if (seqFile.exists() && seqFile.isDirectory()) {
            isSequenceImage = true;
        }
        if (!isGif && !isSequenceImage) {
            Log.e(TAG,"设置的动图背景不是GIF也不是序列图文件夹-->" + dir);
            return - 1;
        }

        // The type is set on the AnimatedBackground class before getInstance is used to start
        // playback.
        if (isGif) {
            AnimatedBackground.setAnimBgType(1);
        } else {
            AnimatedBackground.setAnimBgType(2);
        }

        AnimatedBackground.getInstance().setSpeed(speed);
        if (TextUtils.isEmpty(dir)) {
            AnimatedBackground.getInstance().stop();
        } else {
            AnimatedBackground.getInstance().start(dir, this::onBackgroundBitmapAvailable);
        }
        return 0;
    }


    /**
     * Asks MatrixState for a two-element width and height scale ratio, then sends that ratio, the
     * position and the rotation to the processor.
     */
    private void setVideoParameters() {
        float[] videoScale = null;
        if (hasBackground || isBackgroundEnableBlur() || !TextUtils.isEmpty(mBackgroundAnimatedDir)) {
            // With a background, a rotation of 90 or 270 passes the video height and width swapped
            // into the landscape calculation, because the rotated frame occupies the transposed
            // box.
            if (videoRotation == 90 || videoRotation == 270) {
                videoScale = MatrixState.calcVideoScaleLandscapeRatio(mOutputWidth,mOutputHeight,mVideoHeight,mVideoWidth,this.videoScale);
            } else {
                videoScale = MatrixState.calcVideoScaleRatio(mOutputWidth,mOutputHeight,mVideoWidth,mVideoHeight,this.videoScale);
            }
        } else {
            videoScale = MatrixState.calcVideoScaleRatio(mOutputWidth,mOutputHeight,mVideoWidth,mVideoHeight,this.videoScale);
        }
        setVideoScale(videoScale[0], videoScale[1]);
        setVideoPosition(videoPositionX, videoPositionY);
        // videoRotation is a float, so this resolves to the private float overload that forwards
        // to the processor, not to the public int setter.
        setRotation(videoRotation);
    }

    private void calcMvpMatrix() {
        // The camera sits at z = 4 looking at the origin, so the video plane at z = 0 lies inside
        // the orthographic near and far range of 3 to 7.
        MatrixState.setCamera(0, 0, 4.0f, 0f, 0f, 0f, 0f, 1f, 0.0f);
        // With any background, the projection covers a fixed -1..1 square and the processor's
        // scale ratio does the fitting; otherwise computeMatrix fits the video size into the
        // output size.
        if (backgroundBitmap != null || isBackgroundEnableBlur()|| !TextUtils.isEmpty(mBackgroundAnimatedDir)) {
            MatrixState.setProjectOrtho(-1, 1, -1, 1, 3, 7);
        } else {
            MatrixState.computeMatrix(mOutputWidth,mOutputHeight,mVideoWidth,mVideoHeight);
        }
        mMvpMatrix = MatrixState.getFinalMatrix();
    }

    /**
     * Must run after the background, scale, position, rotation, animated-directory and play-speed
     * setters, because it reads all of them once. The processor must be a non-null
     * TransVideoProcessor, because setVideoSize casts it and calls it.
     */
    public void setVideoProcessor(VideoProcessor videoProcessor) {
        this.videoProcessor = videoProcessor;
        if (videoProcessor != null) {
            if (!initialized) {
                videoProcessor.initialize();
                initialized = true;
            }
        }
        setVideoSize(mVideoWidth, mVideoHeight);
        setBackground();
        setVideoParameters();
        calcMvpMatrix();
    }

    /**
     * Polled from outside; checkFilters raises it while a transition window is active.
     */
    public boolean needStartTransitionDecoder() {
        return needStartTransitionDecoder;
    }

    public String getTransitionFile() {
        return mTransitionFile;
    }

    public void setTransitionDecoderStarted(boolean transitionDecoderStarted) {
        this.transitionDecoderStarted = transitionDecoderStarted;
    }

    public void setVideoFilters(List<VideoFilter> videoFilters) {
        this.videoFilters = videoFilters;
    }

    /**
     * Must be non-null before drawFrame, since checkFilters iterates it on every frame.
     */
    private List<VideoFilter> videoFilters;

    /**
     * Each private helper below casts videoProcessor to TransVideoProcessor, so each requires a
     * processor of that type.
     */
    private void setAnimationType(int type){
        ((TransVideoProcessor)videoProcessor).setAnimation(type);
    }
    
    private void updateAnimation(double t) {
        ((TransVideoProcessor)videoProcessor).updateAnimation(t);
    }

    private void setVideoSize(int width, int height) {
        ((TransVideoProcessor)videoProcessor).setVideoSize(width, height);
    }

    private void setSticker(String path, int id, int i, float posX, float posY, float scaleX, float scaleY, float rotate) {
        ((TransVideoProcessor)videoProcessor).setSticker(path, id, i, posX, posY, scaleX, scaleY, rotate);
    }

    private int loadSticker(String path, float posX, float posY, float scaleX, float scaleY, float rotate){
        return ((TransVideoProcessor)videoProcessor).loadSticker(path, posX, posY, scaleX, scaleY, rotate);
    }

    /**
     * Negative ids from failed loads are dropped, so the returned array can be shorter than paths
     * or even empty.
     */
    private Integer[] loadStickers(String[] paths, float posX, float posY, float scaleX, float scaleY, float rotate){
        List<Integer> ids = new ArrayList<>();
        for (String p : paths) {
            int id = ((TransVideoProcessor)videoProcessor).loadSticker(p, posX, posY, scaleX, scaleY, rotate);
            if (id >= 0) {
                ids.add(id);
            }
        }
        return ids.toArray(new Integer[] {});
    }

    private void setStickerVisibility(int id, boolean visibility){
        ((TransVideoProcessor)videoProcessor).setStickerVisibility(id, visibility);
    }

    private void setColorFilter(String name){
        ((TransVideoProcessor) videoProcessor).setColorBitmap(name);
    }

    private void setBackgroundSize(int width, int height) {
        ((TransVideoProcessor)videoProcessor).setBackgroundSize(width, height);
    }

    private void enableBackgroundBlur(boolean enable) {
        ((TransVideoProcessor)videoProcessor).setEnableBlur(enable);
    }

    private void setBackgroundImage(String backgroundName) {
        ((TransVideoProcessor)videoProcessor).setBackgroundBitmap(backgroundName);
    }

    private void setBackgroundBitmap(Bitmap backgroundBitmap) {
        ((TransVideoProcessor)videoProcessor).setBackgroundBitmap(backgroundBitmap);
    }

    private void setVideoScale(float ratioWidth, float ratioHeight) {
        ((TransVideoProcessor)videoProcessor).setVideoScaleRatio(ratioWidth, ratioHeight);
    }

    private void setVideoPosition(float x, float y) {
        ((TransVideoProcessor)videoProcessor).setPosition(x, y);
    }

    private void setRotation(float rotation) {
        ((TransVideoProcessor)videoProcessor).setRotation(rotation);
    }

    private void setMinorParams(float translateX, float translateY, float rotation, float scale) {
        ((TransVideoProcessor)videoProcessor).setMinorParams(translateX, translateY, rotation, scale);
    }

    /**
     * The model is recorded locally before it is forwarded, so drawNewFrame can choose between the
     * one-texture and two-texture draw calls.
     */
    private void setTransitionModel(int transitionModel, int width, int height) {
        mTransitionModel = transitionModel;
        ((TransVideoProcessor)videoProcessor).setTransition(transitionModel, width, height);
    }

    private void removeEffectId(int id){
        ((TransVideoProcessor)videoProcessor).removeSticker(id);
    }

    private void updateTransitionProgress(float progress){
        ((TransVideoProcessor)videoProcessor).updateTransitionProgress(progress);
    }

    public void setTransitionTextureId(int id){
        mTransitionTextureId = id;
    }

    public long getTransitionOffset() {
        return mTransitionOffset;
    }

    public void setTransitionOffset(long mTransitionOffset) {
        this.mTransitionOffset = mTransitionOffset;
    }

    public void enableFilter(boolean enable) {
        needProcess = enable;
    }

    public void setScale(float scaleX, float scaleY){
        mScaleX = scaleX;
        mScaleY = scaleY;
    }

    public void setRotation(int rotation){
        mRotation = rotation;
    }

    /**
     * Changes the sizes that setVideoParameters and calcMvpMatrix read; it takes effect only when
     * those run again.
     */
    public void setViewSize(int width, int height){
        mVideoWidth = width;
        mVideoHeight = height;
    }

    public Surface getSurface() {
        return mSurface;
    }

    /**
     * glDeleteTextures needs this object's GL context current. The bitmap is recycled under this
     * object's lock so it cannot race with drawFrame or the background callback.
     */
    public void release(){
        if(mVideoTextureId != 0){
            GLES20.glDeleteTextures( 1, new int[]{ mVideoTextureId }, 0 );
            mVideoTextureId = 0;
        }
        if(mSurface != null){
            mSurface.release();
            mSurface = null;
        }
        if(mProgramTexture2d != null){
            mProgramTexture2d.release();
            mProgramTexture2d = null;
        }
        if(mProgramTextureOES != null){
            mProgramTextureOES.release();
            mProgramTextureOES = null;
        }
        mSurfaceTexture = null;
        if (videoProcessor != null) {
            if (initialized) {
                videoProcessor.unInitialize();
            }
        }
        if (!TextUtils.isEmpty(mBackgroundAnimatedDir)) {
            AnimatedBackground.getInstance().stop();
        }
        synchronized (this) {
            if (mBackgroundBitmap != null) {
                mBackgroundBitmap.recycle();
                mBackgroundBitmap = null;
            }
        }
    }

    /**
     * The wait happens outside this object's lock, so background callbacks are not blocked while
     * no frame has arrived; filter updates and drawing then hold the lock together.
     */
    public void drawFrame() throws InterruptedException {
        awaitNewFrame();
        synchronized (this) {
            checkFilters();
            drawNewFrame();
        }
    }

    private void checkFilters() {
        // The color filter, when set, is pushed to the processor on every frame, not only on a
        // change.
        if (mColorFilter != null) {
            setColorFilter(mColorFilter);
        }
        if (!TextUtils.isEmpty(mBackgroundAnimatedDir) &&
                mBackgroundBitmap != null && mGotNewBitmap) {
            setBackgroundBitmap(mBackgroundBitmap);
            if (!hasSetVideoParams) {
                setBackgroundSize(backgroundWidth, backgroundHeight);
                setVideoParameters();
                calcMvpMatrix();
                hasSetVideoParams = true;
            }

            mGotNewBitmap = false;
        }

        // These flags record whether any animation or transition window is active this frame;
        // after the loop, an effect with no active window is reset.
        boolean filterFound = false;
        boolean transitionFound = false;
        for (VideoFilter vf : videoFilters) {
            switch (vf.getType()) {
                case VideoFilter.FILTER_TYPE_DYNAMICSTICKER: // dynamic sticker
                    String[] stickerPaths = vf.getDynamicStickerPaths();
                    // A filter is active when 0 < renderTimeStamp - start < duration, both bounds
                    // strict. For example, start 1000 and duration 2000 make frames at 1001..2999
                    // ms active.
                    long startTime = renderTimeStamp - vf.getStartTime();
                    if (startTime > 0 && startTime < vf.getDuration()) {
                        // Stickers are loaded again on every active frame, and the frame counter
                        // is advanced before enableDynamicSticker picks which image to show.
                        Integer[] ids = loadStickers(stickerPaths, vf.getStickerPosX(), vf.getStickerPosY(), vf.getStickerScaleX(), vf.getStickerScaleY(), vf.getStickerRotate());
                        vf.setStickerIds(ids);
                        int frameIndex = vf.getFrameIndex();
                        vf.setFrameIndex(++frameIndex);
                        enableDynamicSticker(ids, frameIndex);
                        vf.setEnabled(true);
                    } else {
                        // Turning off requires being strictly past the end, so a frame landing
                        // exactly at start + duration leaves the stickers as they were.
                        if (startTime > vf.getDuration() && vf.isEnabled()) {
                            if (vf.getStickerIds() != null) {
                                disableAllDynamicStickers(vf.getStickerIds());
                                vf.setFrameIndex(0);
                                vf.setEnabled(false);
                            }
                        }
                    }
                    break;
                case VideoFilter.FILTER_TYPE_STICKER: // static sticker
                    String stickerPath = vf.getStickerPath();
                    startTime = renderTimeStamp - vf.getStartTime();
                    if (startTime > 0 && startTime < vf.getDuration()) {
                        int id = loadSticker(stickerPath, vf.getStickerPosX(), vf.getStickerPosY(), vf.getStickerScaleX(), vf.getStickerScaleY(), vf.getStickerRotate());
                        vf.setStickerId(id);
                        // Visibility is switched on only on the first active frame, while the id
                        // is refreshed on every active frame.
                        if (!vf.isEnabled()) {
                            setStickerVisibility(id, true);
                            vf.setEnabled(true);
                            Log.d("Video_Effect_SDK_Time", id + " sticker enable time: " + vf.getStartTime() + " duration: " + vf.getDuration());
                        }
                    } else {
                        if (startTime > vf.getDuration() && vf.isEnabled()) {
                            setStickerVisibility(vf.getStickerId(), false);
                            vf.setEnabled(false);
                            Log.d("Video_Effect_SDK_Time", vf.getStickerId() + " sticker disable time: " + (vf.getStartTime() + vf.getDuration()));
                            vf.setStickerId(-1);
                        }
                    }
                    break;
                case VideoFilter.FILTER_TYPE_ANIMATION: // animation
                    int animation = vf.getAnimation();
                    startTime = renderTimeStamp - vf.getStartTime();
                    if (startTime > 0 && startTime < vf.getDuration()) {
                        // The animation clock adds the clip offset to the frame time, so
                        // animations follow the position in the whole sequence rather than in this
                        // clip.
                        updateAnimation(mClipOffsetTime + renderTimeStamp);
                        if (animation != currentAnimationFilterType) {
                            setAnimationType(animation);
                            currentAnimationFilterType = animation;
                        }
                        filterFound = true;
                    }
                    break;
                case VideoFilter.FILTER_TYPE_TRANSITION: // transition
                    int transitionModel = vf.getTransition();
                    // File and offset are copied from every transition filter on every frame,
                    // active or not, so the last transition in the list sets what
                    // getTransitionFile and getTransitionOffset return.
                    mTransitionFile = vf.getTransitionFile();
                    mTransitionOffset = vf.getTransitionOffset();
                    startTime = renderTimeStamp - vf.getStartTime();
                    if (startTime > 0 && startTime < vf.getDuration()) {
                        needStartTransitionDecoder = true;
                        if (transitionModel != currentTransitionMode) {
                            setMinorParams(vf.getTransitionMinorTranslateX(),vf.getTransitionMinorTranslateY(),vf.getTransitionMinorRotation(),vf.getTransitionMinorScale());
                            setTransitionModel(transitionModel, vf.getTransitionToWidth(), vf.getTransitionToHeight());
                            currentTransitionMode = transitionModel;
                        }
                        if (transitionDecoderStarted) {
                            // Progress is the elapsed share of the window; 500 ms into a 2000 ms
                            // transition gives 0.25. It is sent only after the transition decoder
                            // reports it has started.
                            updateTransitionProgress((float) startTime / (float) vf.getDuration());
                        }
                    transitionFound = true;
                    }
                break;
            }
        }
        if (!filterFound) {
            if (currentAnimationFilterType != 0) {
                setAnimationType(0);
                currentAnimationFilterType = 0;
            }
        }
        // When no transition is active, the model is reset to -1 with zero size. The start request
        // is withdrawn only if the decoder had already started, so a pending start is kept.
        if (!transitionFound) {
            if (currentTransitionMode != -1) {
                setTransitionModel(-1,0,0);
                currentTransitionMode = -1;
                if (transitionDecoderStarted) {
                    needStartTransitionDecoder = false;
                }
            }
        }
    }

    /**
     * Each id is hidden and then removed from the processor, so a later active window loads fresh
     * stickers.
     */
    private void disableAllDynamicStickers(Integer[] ids) {
        Log.d(TAG, "disableDynamicStickers: " + ids.toString());
        for (Integer i : ids) {
            setStickerVisibility(i, false);
            removeEffectId(i);
        }
    }

    private void enableDynamicSticker(Integer[] ids, int frame) {
        // Each sticker image stays visible for two consecutive frames before moving on, wrapping
        // around the list. For example, with 3 ids, frames 1..6 show indices 0,1,1,2,2,0. An empty
        // ids array, where no image loaded, shows nothing.
        if (ids.length == 0) {
            return;
        }
        int index = (frame / 2) % ids.length;
        Log.d(TAG, "enableDynamicStickers index: " + ids[index]);
        for (int i = 0; i < ids.length; i++) {
            if (i == index) {
                setStickerVisibility(ids[i], true);
            } else {
                setStickerVisibility(ids[i], false);
            }
        }
    }

    /**
     * Latches the next buffer into the texture.  Must be called from the thread that created
     * this object, after the onFrameAvailable callback has signaled that new
     * data is available.
     */
    private void awaitNewFrame() throws InterruptedException {
        synchronized (mFrameAvailableLock) {
            while (!mFrameAvailable) {
                mFrameAvailableLock.wait(NEW_IMAGE_TIMEOUT_MILLIS);
                if (!mFrameAvailable) {
                    // TODO: if "spurious wakeup", continue while loop
                    throw new RuntimeException("Surface frame wait timed out");
                }
            }
            // The flag is cleared before updateTexImage, so the next callback can raise it without
            // tripping the listener's check.
            mFrameAvailable = false;
        }
        // Latch the data.
        mSurfaceTexture.updateTexImage();
        // Nanoseconds are divided twice by 1000 to give milliseconds; for example, 1,500,000,000
        // ns becomes 1500 ms.
        renderTimeStamp = mSurfaceTexture.getTimestamp() / 1000 / 1000;
    }

    /**
     * Returns a scale-only matrix that fits inside the unit square. For example, videoWidth 4,
     * videoHeight 2 and width and height 1 give an aspect of 2, so the x scale is 0.5 and the y
     * scale is 1; an aspect of 1 or less keeps x at 1 and scales y by the aspect.
     */
    private float[] changeMVPMatrixInside(float videoWidth, float videoHeight, float width, float height) {

        float aspect = videoWidth * width / videoHeight / height;
        float ratioWidth = aspect > 1f ? 1f / aspect : 1f;
        float ratioHeight = aspect > 1f ? 1f : aspect;

        float[] mvpMatrix = new float[16];
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.scaleM(mvpMatrix, 0, ratioWidth, ratioHeight, 1);

        return mvpMatrix;
    }

    private void drawNewFrame() {
        // The buffer is cleared before the null checks, so an early return still leaves a
        // transparent frame.
        GLES20.glClearColor(0f,0f,0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if(mSurfaceTexture == null || mProgramTexture2d == null || mProgramTextureOES == null || mVideoTextureId < 0)
            return;
        mSurfaceTexture.getTransformMatrix(mStMatrix);
        if (videoProcessor != null) {
            if (!initialized) {
                videoProcessor.initialize();
                initialized = true;
            }
        }
        if (videoProcessor != null) {
            // Surface size is pushed to the processor once; the output size stays for the
            // glViewport below and later scale and matrix recalculations.
            if (!mSurfaceSizeSet) {
                videoProcessor.setSurfaceSize(mOutputWidth,mOutputHeight);
                mSurfaceSizeSet = true;
            }
        }
        if(!needProcess){
            mProgramTextureOES.drawFrame(mVideoTextureId, mStMatrix, mMvpMatrix);
        } else {
            if (videoProcessor != null) {
                // The transition path needs both an active model and a texture id above 0;
                // otherwise only the video texture is passed. In both calls the raw nanosecond
                // timestamp is passed, not renderTimeStamp.
                if (mTransitionModel != -1 && mTransitionTextureId > 0) {
                    mFilterTextureId = videoProcessor.draw(mVideoTextureId, mTransitionTextureId, mSurfaceTexture.getTimestamp());
                } else {
                    mFilterTextureId = videoProcessor.draw(mVideoTextureId, mSurfaceTexture.getTimestamp());
                }

                // The viewport is reset after the processor draws, so the final quad covers the
                // whole output size whatever viewport the processor leaves.
                GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);

                // Only a returned id above 0 is drawn; otherwise the frame stays cleared.
                if(mFilterTextureId > 0) {
                    mProgramTexture2d.drawFrame(mFilterTextureId, mStMatrix, mMvpMatrix);
                }
            }
        }
    }

    /**
     * Added to renderTimeStamp before it is passed to updateAnimation in checkFilters.
     */
    public void setClipStartTime(long clipOffsetTime) {
        mClipOffsetTime = clipOffsetTime;
    }

    public void setColorPath(String colorPath) {
        mColorFilter = colorPath;
    }

    /**
     * Must be set before setVideoProcessor for setBackground to start the animation; release stops
     * playback only when this is non-empty.
     */
    public void setBackgroundAnimatedDir(String backgroundAnimatedDir) {
        mBackgroundAnimatedDir = backgroundAnimatedDir;
    }

    private long mClipOffsetTime;

    /**
     * Read only when setVideoProcessor starts the animated background, so later changes do not
     * affect a background that is already playing.
     */
    public void setPlaySpeed(float playSpeed) {
        mPlaySpeed = playSpeed;
    }
}
