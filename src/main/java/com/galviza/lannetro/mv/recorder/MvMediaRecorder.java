/*
 * Turns a video file, a background audio track and a list of images into a rendered MV recording
 * on its own high-priority handler thread. Every GL, decoder and encoder call runs on that thread
 * as posted messages. INIT builds the pipeline in a fixed order. Each decoded frame then comes
 * back through onFrameAvailable as an UPDATE message, and the frame is drawn through the animation
 * onto the encoder's input surface. Progress is reported until the frame count or the end of the
 * stream ends the recording. STOP and RELEASE tear everything down.
 */
package com.galviza.lannetro.mv.recorder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.view.Surface;

import com.galviza.lannetro.mv.core.OnRecordListener;
import com.galviza.lannetro.mv.decoder.MvVideoDecoder;
import com.galviza.lannetro.mv.decoder.OnDecodeListener;
import com.galviza.lannetro.media.log.LogHelper;
import com.galviza.lannetro.mv.media.MvMediaEncoder;
import com.galviza.lannetro.mv.render.FrameCallback;
import com.galviza.lannetro.mv.render.GLAnimationProvider;
import com.galviza.lannetro.media.utils.FileUtil;
import com.galviza.lannetro.mv.utils.SDCardUtil;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;
import com.galviza.lannetro.tool.opengl.ProgramTextureOES;
import com.galviza.lannetro.tool.opengl.gles.EglCore;
import com.galviza.lannetro.tool.opengl.gles.WindowSurface;
import com.galviza.lannetro.tool.utils.BitmapUtil;
import com.galviza.lannetro.duet.utils.Rotation;
import com.galviza.lannetro.tool.utils.TextureRotationUtil;

import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Acts as its own worker thread. It also receives decoder frames, decode failures and animation
 * frame buffers.
 */
public class MvMediaRecorder extends HandlerThread
        implements SurfaceTexture.OnFrameAvailableListener, Handler.Callback, OnDecodeListener, FrameCallback {
    private static final String TAG = "MvMediaRecorder";

    private static final int RENDER_PROGRESS = 100;
    private static final int MSG_CODEC_INIT = 0x00;
    private static final int MSG_CODEC_UPDATE = 0x01;
    private static final int MSG_CODEC_RELEASE = 0x02;
    private static final int MSG_CODEC_STOP = 0x03;



    /**
     * Bound to this thread's looper, so every message it receives runs on the thread that owns the
     * EGL context.
     */
    private Handler mHandler;

    private int mVideoSurfaceTextureId;
    /**
     * Total frames reported by the animation; it is the denominator of the progress percentage.
     */
    private int mTotalFrames;
    private int mFrameRate = 30;
    /**
     * Counts frames already drawn and is passed to the animation as the index of the current
     * frame.
     */
    private int mCurrentFrame = 0;
    private int mLayerWidth;
    private int mLayerHeight;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Gates updateTexImage. It is set only once the whole pipeline is built, and cleared on stop
     * or release so that queued frames are ignored.
     */
    private volatile boolean mEnableRecorder;

    private String mOutputFile;
    /**
     * Path of the image saved from the animation's frame callback. It is passed to onSuccess along
     * with the video path.
     */
    private String mOutputExtension;
    private Surface mVideoSurface;
    private MvVideoDecoder mVideoDecoder;
    private WindowSurface mWindowSurface;

    private EglCore mEglCore;
    private SurfaceTexture mVideoSurfaceTexture;
    private ProgramTextureOES mProgramTextureOES;
    private ProgramTexture2d mProgramTexture2d;
    private GLAnimationProvider mGLAnimationProvider;
    private MvMediaEncoder mMvMediaEncoder;
    private final Context mContext;
    private final String mFolder;
    /**
     * Identity matrix shared by both draws, so frames are drawn without any transform.
     */
    private final float[] mMvpMatrix = new float[16];
    private final List<String> mBitmaps;
    private OnRecordListener mOnRecordListener;

    public MvMediaRecorder(Context context, String folder, List<String> bitmaps) {
        // start() must run before getLooper(), which waits for the thread's looper to exist before
        // the handler can be built.
        super(TAG, Process.THREAD_PRIORITY_URGENT_AUDIO);
        start();
        mContext = context;
        mFolder = folder;
        mBitmaps = bitmaps;
        Matrix.setIdentityM(mMvpMatrix, 0);
        mHandler = new Handler(getLooper(), this);
    }

    public void setRecordListener(OnRecordListener listener) {
        this.mOnRecordListener = listener;
    }

    public void startRecorder() {
        LogHelper.i(TAG, "startRecorder");
        Message.obtain(mHandler, MSG_CODEC_INIT).sendToTarget();
    }

    public void stopRecorder() {
        LogHelper.i(TAG, "stopRecorder");
        mHandler.sendEmptyMessage(MSG_CODEC_STOP);
    }

    public void release() {
        mHandler.sendEmptyMessage(MSG_CODEC_RELEASE);
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Messages run one at a time, so INIT, UPDATE, STOP and RELEASE never overlap.
        switch (msg.what) {
            case MSG_CODEC_INIT:
                this.onInit();
                break;

            case MSG_CODEC_UPDATE:
                this.updateTexImage();
                break;

            case MSG_CODEC_RELEASE:
                this.onRelease();
                // quitSafely runs after teardown, so the thread ends once messages that are
                // already due have been handled.
                this.getLooper().quitSafely();
                break;

            // Stopping discards the result. It stops the encoder, queues a release and deletes
            // both the video file and the saved image.
            case MSG_CODEC_STOP:
                mEnableRecorder = false;
                if (mMvMediaEncoder != null){
                    mMvMediaEncoder.stopRecord();
                }
                mHandler.sendEmptyMessage(MSG_CODEC_RELEASE);
                FileUtil.deleteFile(mOutputFile);
                FileUtil.deleteFile(mOutputExtension);

                break;
        }
        return false;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only posts a message, so that updateTexImage runs on the recorder thread, where the EGL
        // context is current.
        Message.obtain(mHandler, MSG_CODEC_UPDATE).sendToTarget();
    }

    @Override
    public void onFrameCallback(ByteBuffer buffer) {
        if (buffer != null) {
            // Saves the buffer as an image of the layer size on a separate thread, so the render
            // thread is not blocked. The resulting path is kept for onSuccess.
            new Thread(() -> {
                this.mOutputExtension = SDCardUtil.getImagePath(mContext);
                BitmapUtil.saveBitmap(buffer, mOutputExtension, mLayerWidth, mLayerHeight);
            }).start();
        }
    }

    @Override
    public void onFailed(int error) {
        if (mOnRecordListener != null) {
            mOnRecordListener.onFailed(error);
        }
    }

    /**
     * Each step depends on the ones before it, so a failure stops the chain and reports its own
     * code. For example, a missing audio file reports -4.
     */
    private void onInit() {
        boolean ret = onInitAnimation();
        if (!ret) {
            LogHelper.e(TAG, "InitAnimation failed !!!");
            onFailed(-2);
            return;
        }
        ret = this.onInitMvRecorder();
        if (!ret) {
            LogHelper.e(TAG, "InitMvRecorder failed !!!");
            onFailed(-4);
            return;
        }
        ret =  this.onInitEgl();
        if (!ret) {
            LogHelper.e(TAG, "InitEgl failed !!!");
            onFailed(-5);
            return;
        }
        ret = this.onInitRender();
        if (!ret) {
            LogHelper.e(TAG, "InitRender failed !!!");
            onFailed(-6);
            return;
        }
        ret = this.onInitDecoder();
        if (!ret) {
            LogHelper.e(TAG, "InitDecoder failed !!!");
            onFailed(-13);
            return;
        }
        ret = this.prepareAnimation();
        if (!ret) {
            LogHelper.e(TAG, "prepareAnimation failed !!!");
            onFailed(-14);
            return;
        }
        ret = this.startAvailable();
        if (!ret) {
            LogHelper.e(TAG, "startAvailable failed !!!");
            onFailed(-15);
        }
    }

    private boolean onInitAnimation() {
        try {
            // Loading the animation from mFolder sets the layer size, frame count and frame rate,
            // which the encoder below needs.
            mGLAnimationProvider = new GLAnimationProvider(mContext, mFolder, mBitmaps);
            mLayerWidth = mGLAnimationProvider.getLayerWidth();
            mLayerHeight = mGLAnimationProvider.getLayerHeight();
            mTotalFrames = mGLAnimationProvider.getTotalFrame();
            mFrameRate = mGLAnimationProvider.getFrameRate();
            LogHelper.d(TAG, "layout width = " + mLayerWidth + ", layout height = " +
                    mLayerHeight + ", total frames = " + mTotalFrames + ", frame rate = " + mFrameRate);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "FileNotFoundException");
            return false;
        }
    }

    private boolean onInitMvRecorder() {
        // The folder string is joined directly to the file name, so it must already end with a
        // path separator.
        String audioPath = mFolder + "bg.mp3";
        if (!FileUtil.isFileExists(audioPath)) {
            LogHelper.e(TAG, "Audio file not Exists");
            return false;
        }
        try {
            this.mOutputFile = SDCardUtil.getVideoPath(mContext);
            // The encoder output takes the layer size and the animation's frame rate, not the
            // video's size.
            this.mMvMediaEncoder = new MvMediaEncoder(mOutputFile, audioPath, this.mLayerWidth, mLayerHeight, mFrameRate);
            this.mMvMediaEncoder.startRecord();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "MvMediaEncoder failed");
            return false;
        }
    }

    private boolean onInitEgl() {
        if (mMvMediaEncoder == null) {
            LogHelper.e(TAG, "MvMediaEncoder is null");
            return false;
        }

        // The encoder's input surface becomes the EGL window surface, so every swapBuffers below
        // sends a frame to the encoder.
        if (mMvMediaEncoder.getInputSurface() == null) {
            LogHelper.e(TAG, "InputSurface is null");
            return false;
        }

        // flag 1: recordable EGL config
        mEglCore = new EglCore(null, 1);
        mWindowSurface = new WindowSurface(mEglCore, mMvMediaEncoder.getInputSurface(), true);
        // Making the context current here is required before onInitRender creates GL textures and
        // programs.
        mWindowSurface.makeCurrent();

        return mWindowSurface != null ? true : false;
    }

    private boolean onInitRender() {
        // The decoder renders into mVideoSurface, which feeds this external OES texture. The
        // texture's frame-available events drive the whole render loop.
        this.mVideoSurfaceTextureId = GlUtil.getExternalOESTextureID();
        mVideoSurfaceTexture = new SurfaceTexture(this.mVideoSurfaceTextureId);
        mVideoSurface = new Surface(this.mVideoSurfaceTexture);
        mVideoSurfaceTexture.setOnFrameAvailableListener(this);

        mProgramTextureOES = new ProgramTextureOES();
        // Normal rotation with no flips keeps the decoded frame upright as it is sampled.
        float[] textureCoord = TextureRotationUtil.getRotation(Rotation.NORMAL.asInt(), false, false);
        mProgramTextureOES.updateTexCoordArray(textureCoord);
        mProgramTexture2d = new ProgramTexture2d();
        return true;
    }

    private boolean onInitDecoder() {
        try {
            String videoFile = mFolder + "merge.mp4";
            // The decoder writes to the surface made in onInitRender, and it reports failures back
            // through onFailed.
            mVideoDecoder = new MvVideoDecoder(mVideoSurface, videoFile, this);
            if (!mVideoDecoder.prepare()) {
                LogHelper.e(TAG, "VideoDecoder prepare error !!!");
                return false;
            }
            mVideoWidth = mVideoDecoder.getWidth();
            mVideoHeight = mVideoDecoder.getHeight();
            LogHelper.d(TAG, "video width = " + mVideoWidth + " video height = " + mVideoHeight);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean prepareAnimation() {
        // The animation needs the decoded video size; a size of zero means the decoder gave no
        // usable dimensions.
        if (this.mVideoWidth == 0 || this.mVideoHeight == 0) {
            return false;
        }
        mGLAnimationProvider.onInitParameters(mBitmaps, mVideoWidth, mVideoHeight);
        mGLAnimationProvider.setFrameCallback(this);
        return true;
    }

    private boolean startAvailable() {
        if (mVideoDecoder == null) {
            return false;
        }
        // The flag is set before decoding starts, so the first frame that arrives is not dropped.
        mEnableRecorder = true;
        mVideoDecoder.start();
        mVideoDecoder.frameAvailable();
        return true;
    }

    /**
     * For each decoded frame, the frame is latched into the OES texture and drawn off-screen at
     * video size. The animation then processes that texture for the current frame, and the result
     * is drawn at layer size onto the encoder's surface. After the buffers are swapped, the
     * encoder is told to take the frame.
     */
    private void updateTexImage() {
        if (!mEnableRecorder) {
            LogHelper.e(TAG, "disable recorder");
            return;
        }
        mWindowSurface.makeCurrent();
        mVideoSurfaceTexture.updateTexImage();
        int textureId = mProgramTextureOES.drawFrameOffScreen(mVideoSurfaceTextureId, mVideoWidth, mVideoHeight, mMvpMatrix);
        int newTextureId = mGLAnimationProvider.processTexture(textureId, mCurrentFrame);
        mProgramTexture2d.drawFrameOnScreen(newTextureId, mLayerWidth, mLayerHeight, mMvpMatrix);
        mWindowSurface.swapBuffers();
        mMvMediaEncoder.drawFrame(false);
        updateFrameProgress();
    }

    private void updateFrameProgress() {
        ++mCurrentFrame;
        // Uses integer percent. For example, with 90 total frames, frame 45 gives 45*100/90 = 50,
        // and frame 90 gives 100, which completes the recording.
        int progress = (mCurrentFrame * 100 / mTotalFrames);
        if (progress >= 100) { //100% -> completed
            LogHelper.d(TAG, "onSuccess");
            this.onStopRecord();
        } else if (mVideoDecoder.frameAvailable()) {
            LogHelper.d(TAG, "output EOS");
            this.onStopRecord();
        }
        // Progress is still reported after onSuccess, so listeners see 100 after the success
        // callback.
        if (mOnRecordListener != null) {
            mOnRecordListener.onProgress(progress);
        }
    }

    /**
     * Only stops the encoder and reports both output paths; the GL and decoder objects stay alive
     * until release.
     */
    private void onStopRecord() {
        if (mMvMediaEncoder != null){
            mMvMediaEncoder.stopRecord();
        }
        if (mOnRecordListener != null) {
            mOnRecordListener.onSuccess(mOutputFile, this.mOutputExtension);
        }
    }

    private void onRelease() {
        // Clearing the flag makes any MSG_CODEC_UPDATE still queued return early.
        mEnableRecorder = false;
        // The decoder stops first, so no more frames are written to the surface that is about to
        // be released.
        if (mVideoDecoder != null) {
            mVideoDecoder.stop();
            mVideoDecoder = null;
        }
        if (mMvMediaEncoder != null) {
            mMvMediaEncoder.release();
            mMvMediaEncoder = null;
        }
        if (mGLAnimationProvider != null) {
            mGLAnimationProvider.destroy();
            mGLAnimationProvider = null;
        }
        // GL programs and the texture are released while the EGL context still exists, and the
        // context itself is released last.
        if (mProgramTextureOES != null) {
            mProgramTextureOES.release();
            mProgramTextureOES = null;
        }

        if (mProgramTexture2d != null) {
            mProgramTexture2d.release();
            mProgramTexture2d = null;
        }

        // -1 marks the texture as already deleted, so a second release skips it.
        if (this.mVideoSurfaceTextureId != -1) {
            GlUtil.deleteTextureId(new int[]{mVideoSurfaceTextureId});
            mVideoSurfaceTextureId = -1;
        }

        if (mVideoSurfaceTexture != null) {
            mVideoSurfaceTexture.release();
            mVideoSurfaceTexture = null;
        }

        if (mVideoSurface != null) {
            mVideoSurface.release();
            mVideoSurface = null;
        }

        if (mWindowSurface != null) {
            mWindowSurface.release();
            mWindowSurface = null;
        }

        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
        LogHelper.i(TAG, "onRelease");
    }

}
