/*
 * Runs one duet render job on its own looper thread. Two video decoders feed the recorded camera
 * clip and the duet clip into two SurfaceTextures. Each pair of ready frames is combined into one
 * picture on the encoder's input surface. On stop, the duet clip's audio samples are written into
 * the muxer beside the encoded video. Every step runs as a message on this thread, in the order
 * init, start, repeated update, stop, release; decoder and frame callbacks only count frames, set
 * flags and post messages. Progress, failures and the output path go to the listener held by the
 * ProcessInfo.
 */
package com.galviza.lannetro.media.process;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.galviza.lannetro.media.decode.AudioDecoder;
import com.galviza.lannetro.media.decode.DecodeInfo;
import com.galviza.lannetro.media.decode.IDecoderListener;
import com.galviza.lannetro.media.decode.VideoDecoder;
import com.galviza.lannetro.media.log.LogHelper;
import com.galviza.lannetro.media.utils.RenderEnum;
import com.galviza.lannetro.mv.utils.SDCardUtil;
import com.galviza.lannetro.media.video.VideoParams;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.ProgramTextureMutil;
import com.galviza.lannetro.tool.opengl.ProgramTextureOesDuet;
import com.galviza.lannetro.tool.opengl.gles.EglCore;
import com.galviza.lannetro.tool.opengl.gles.WindowSurface;
import com.galviza.lannetro.duet.utils.Rotation;
import com.galviza.lannetro.tool.utils.SizeParams;
import com.galviza.lannetro.tool.utils.TextureRotationUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 功能描述：合拍处理线程，解码相机录制视频与合拍视频，融合画面后编码并合成音轨
 */
public final class ProcessHandler extends HandlerThread
        implements SurfaceTexture.OnFrameAvailableListener, Handler.Callback, IDecoderListener {
    private final static String TAG = "ProcessHandler";
    /**
     * 消息，初始化
     */
    private static final int MSG_CODEC_INIT = 0;
    /**
     * 消息，解码数据更新
     */
    private static final int MSG_CODEC_UPDATE = 1;
    /**
     * 消息，释放资源
     */
    private static final int MSG_CODEC_RELEASE = 2;
    /**
     * Posted once both decoders have reported their stream info; it resets progress and starts
     * both decoders.
     */
    private static final int MSG_CODEC_START = 3;
    /**
     * Posted by onStop, by a decoder finishing (with its end timestamp as the message object) or
     * by a decoder failure (with no object).
     */
    private static final int MSG_CODEC_STOP = 4;
    /**
     * 输出宽度（同屏合拍）
     */
    public static final int TYPE_LEFT_OR_RIGHT_WIDTH = 720;
    /**
     * 输出高度（同屏合拍）
     */
    public static final int TYPE_LEFT_OR_RIGHT_HEIGHT = 640;

    /**
     * Default output size for duet type 2, used when ProcessInfo gives a zero width or height.
     */
    public static final int TYPE_PIP_WIDTH = 540;
    public static final int TYPE_PIP_HEIGHT = 960;
    /**
     * OpenGL 方向矩阵，绘制正向矩阵
     */
    private final float[] mMvpMatrix = new float[16];
    /**
     * OpenGL Camera顶点矩阵
     */
    private final float[] mCameraMatrix = new float[16];
    /**
     * OpenGL Video顶点矩阵
     */
    private final float[] mVideoMatrix = new float[16];
    /**
     * 合拍资源信息
     */
    private final ProcessInfo mProcessInfo;
    /**
     * 同步回调
     */
    private AtomicInteger mStartedCount;
    /**
     * Handler消息
     */
    public final Handler mHandler;
    /**
     * 上下文对象
     */
    private final Context mContext;
    /**
     * 编码
     */
    private ProcessEncoder mProcessEncoder;
    /**
     * 合拍封装音视频信息
     */
    private ProcessMuxer mProcessMuxer;
    /**
     * 编码后MP4路径
     */
    private String mMp4File;
    /**
     * 摄像头解码器
     */
    private VideoDecoder mCameraDecoder;
    /**
     * 合拍解码器
     */
    private VideoDecoder mVideoDecoder;
    /**
     * 音频解码
     */
    private AudioDecoder mAudioDecoder;
    /**
     * OES子线程资源管理对象
     */
    private EglCore mEglCore;
    /**
     * OES窗口对象该对象用户创建显示渲染
     */
    private WindowSurface mWindowSurface;
    /**
     * Camera ID
     */
    private int mCameraSurfaceTextureId;
    /**
     * 绘制摄像头数据SurfaceTexture显示由MediaCodec解码数据更新SurfaceTexture
     */
    private SurfaceTexture mCameraSurfaceTexture;
    /**
     * 绘制渲染相机录制数据OpenGL对象
     */
    private ProgramTextureOesDuet mCameraProgramTextureOES;
    /**
     * 视频显示对象
     */
    private Surface mCameraSurface;
    /**
     * Video ID
     */
    private int mVideoSurfaceTextureId;
    /**
     * 绘制视频数据SurfaceTexture显示由MediaCodec解码数据更新SurfaceTexture
     */
    private SurfaceTexture mVideoSurfaceTexture;
    /**
     * 绘制渲染合拍视频OpenGL对象
     */
    private ProgramTextureOesDuet mVideoProgramTextureOES;
    /**
     * 合拍视频显示对象
     */
    private Surface mVideoSurface;
    /**
     * 合拍视频帧率是否大于相机帧率
     */
    private volatile boolean mVideoFpsLarge;
    /**
     * 合拍与相机帧率比例（不小于1）
     */
    private float mFpsRatio;
    /**
     * 当前显示时间，用于同步音视频帧显示控制
     */
    private long mPresentationTimeUs = 0;
    /**
     * 合拍结束时间时间戳，用于音视频同步
     */
    private long mEndPresentationTimeUs = 0;
    /**
     * 开始时间
     */
    private long mStartTimeStamp = 0;
    /**
     * 合拍视频帧数
     */
    private int mVideoFrame = 0;
    /**
     *  相机视频帧数
     */
    private int mCameraFrame = 0;
    /**
     * 帧数同步
     */
    private volatile boolean mIsVideoFrame = false;
    /**
     * Set when that stream has a frame waiting in its SurfaceTexture. An update is posted only
     * when the other stream's flag is already set. Volatile because onFrameAvailable may run on a
     * thread other than the handler thread.
     */
    private volatile boolean mIsCameraFrame = false;
    /**
     * 合拍进度控制标记
     */
    private volatile boolean mUserCameraProgress;
    /**
     * 是否继续循环渲染
     */
    private volatile boolean mEnableUpdateRender;
    /**
     * 当前进度
     */
    private int mProgress;
    /**
     * 音频文件合轨索引
     */
    private int mAudioTrack = -1;
    /**
     * 输出宽
     */
    private int mVideoWidth = 0;
    /**
     * 输出高
     */
    private int mVideoHeight = 0;
    /**
     * 音频数据
     */
    private final ByteBuffer mByteBuffer = ByteBuffer.allocate(1232896);
    /**
     * 解码摄像头录制的音视频文件信息
     */
    private DecodeInfo mCameraInfo;

    /**
     * 解码合拍音视频文件信息
     */
    private DecodeInfo mVideoInfo;

    public ProcessHandler(Context context, ProcessInfo processInfo) {
        super(TAG, android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        // start() must come before getLooper(), which waits until the thread has prepared its
        // looper. The init message posted below is the first thing the thread handles, so the
        // pipeline builds itself as soon as the object exists.
        start();
        mContext = context;
        mProcessInfo = processInfo;
        mHandler = new Handler(getLooper(), this);
        Message.obtain(mHandler, MSG_CODEC_INIT).sendToTarget();
    }

    /**
     * Only posts the stop. The encoder drain and file finish run later on the handler thread, and
     * the result arrives through the listener's onFinished or onFailed.
     */
    public void onStop() {
        mHandler.sendEmptyMessage(MSG_CODEC_STOP);
    }

    /**
     * Queued behind any stop already posted, so that stop finishes before the surfaces are freed
     * and the looper quits.
     */
    public void release() {
        mHandler.sendEmptyMessage(MSG_CODEC_RELEASE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every case runs on this handler thread, which holds the EGL context made current at
        // init, so all GL work stays on it.
        switch (msg.what) {
            case MSG_CODEC_INIT:
                // The start time is in nanoseconds. Frame timestamps add it as is, and audio
                // samples add it divided by 1000, so both tracks share one base.
                mStartTimeStamp = System.nanoTime();
                // Counts onPrepared reports; playback starts when the count reaches 2.
                mStartedCount = new AtomicInteger(0);
                Matrix.setIdentityM(mMvpMatrix, 0);
                GlUtil.rotate(mMvpMatrix, Rotation.ROTATION_180.asInt());
                GlUtil.flip(mMvpMatrix, true, false);
                Matrix.setIdentityM(mCameraMatrix, 0);
                Matrix.setIdentityM(mVideoMatrix, 0);
                // Order matters. The EGL window wraps the encoder's input surface, the textures
                // need that context current, and the decoders need the texture surfaces. If the
                // encoder could not be made, the rest is skipped, so no decoder reports and no
                // start ever follows.
                onInitEncoder();
                if (null == mProcessEncoder) {
                    break;
                }
                onInitEgl();
                onInitRender();
                onInitDecoder();
                break;
            case MSG_CODEC_UPDATE:
                updateTexImage();
                break;
            case MSG_CODEC_RELEASE:
                onRelease();
                // quitSafely lets messages that are already due run before the loop ends.
                getLooper().quitSafely();
                break;
            case MSG_CODEC_START:
                // Progress restarts at 0 so updateProgress accepts rising values again.
                mProgress = 0;
                mEnableUpdateRender = true;
                mCameraDecoder.start();
                mVideoDecoder.start();
                mCameraDecoder.checkFrameAvailable();
                mVideoDecoder.checkFrameAvailable();
                break;
            case MSG_CODEC_STOP:
                // A null encoder means init failed or a stop already ran, because onStopRecord
                // nulls it. This drops duplicate stops, such as both decoders finishing.
                if (null == mProcessEncoder) {
                    break;
                }
                // 手动停止或解码失败时消息不携带结束时间戳
                if (msg.obj != null) {
                    mEndPresentationTimeUs = (long) msg.obj;
                } else {
                    // mPresentationTimeUs holds nanoseconds (texture timestamp plus the start
                    // nanoTime). Subtracting the start and dividing by 1000 gives the last drawn
                    // frame's time in microseconds: a texture time of 4_500_000_000 ns gives
                    // 4_500_000.
                    mEndPresentationTimeUs = (mPresentationTimeUs - mStartTimeStamp) / 1000;
                }
                // Clearing these keeps later frame callbacks from posting updates, and makes any
                // update already queued return early.
                mIsCameraFrame = false;
                mEnableUpdateRender = false;
                mCameraDecoder.stop();
                mVideoDecoder.stop();
                onStopRecord();
                break;
        }
        return false;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Both SurfaceTextures share this listener, so identity against the camera texture picks
        // the stream; anything else is the duet video.
        if (surfaceTexture == mCameraSurfaceTexture) {
            mCameraFrame++;
            mIsCameraFrame = true;
            // Only the faster stream sets the output timestamp, so the output follows the higher
            // frame rate. With equal rates, the camera drives it.
            if (!mVideoFpsLarge) {
                mPresentationTimeUs = surfaceTexture.getTimestamp() + mStartTimeStamp;
            }
            // An update is posted only once both streams have a frame ready; otherwise this frame
            // waits for its partner.
            if (mIsVideoFrame) {
                Message.obtain(mHandler, MSG_CODEC_UPDATE).sendToTarget();
            }
        } else {
            mVideoFrame++;
            mIsVideoFrame = true;
            if (mVideoFpsLarge) {
                mPresentationTimeUs = surfaceTexture.getTimestamp() + mStartTimeStamp;
            }
            if (mIsCameraFrame) {
                Message.obtain(mHandler, MSG_CODEC_UPDATE).sendToTarget();
            }
        }
    }

    /**
     * Desc: 初始化编码
     */
    private void onInitEncoder() {
        try {
            // Without ProcessInfo the encoder stays null and handleMessage skips the rest of init,
            // with no failure reported.
            if (null == mProcessInfo) {
                LogHelper.e(TAG, "DuetMediaInfo is null");
                return;
            }

            mVideoWidth = mProcessInfo.getVideoWidth();
            mVideoHeight = mProcessInfo.getVideoHeight();

            // A zero in either dimension replaces both with the defaults: 540x960 for type 2,
            // 720x640 for any other type.
            if (mVideoWidth == 0 || mVideoHeight == 0){
                if (mProcessInfo.getDuetType() == 2) {
                    //画中画
                    mVideoWidth = TYPE_PIP_WIDTH;
                    mVideoHeight = TYPE_PIP_HEIGHT;
                } else {
                    //同屏
                    mVideoWidth = TYPE_LEFT_OR_RIGHT_WIDTH;
                    mVideoHeight = TYPE_LEFT_OR_RIGHT_HEIGHT;
                }
            }

            VideoParams params = new VideoParams();
            params.setVideoWidth(mVideoWidth);
            params.setVideoHeight(mVideoHeight);
            // The muxer comes first because the encoder writes into it. onInitDecoder later adds
            // the audio track to the same muxer.
            mMp4File = SDCardUtil.getVideoPath(mContext);
            params.setVideoPath(mMp4File);
            mProcessMuxer = new ProcessMuxer(mMp4File);
            mProcessEncoder = new ProcessEncoder(mProcessMuxer, params, null);
        } catch (IOException e) {
            onFailedListener(-2);
            // The failure is reported with -2 and init ends here. No later init step runs.
            return;
        }
    }

    /**
     * Desc: OpenGL窗口初始化，用于显示和编码
     */
    private void onInitEgl() {
        // Made current on this thread, which runs every later GL step.
        mEglCore = new EglCore(null, 1);
        mWindowSurface = new WindowSurface(mEglCore, mProcessEncoder.getInputSurface(), true);
        mWindowSurface.makeCurrent();
    }

    private void onInitRender() {
        // Each stream gets its own external OES texture, wrapped by a SurfaceTexture and a
        // Surface. The decoder renders into the Surface, and this handler is called when a frame
        // lands.
        mCameraSurfaceTextureId = GlUtil.getExternalOESTextureID();
        mCameraSurfaceTexture = new SurfaceTexture(mCameraSurfaceTextureId);
        mCameraSurface = new Surface(mCameraSurfaceTexture);
        mCameraSurfaceTexture.setOnFrameAvailableListener(this);

        mVideoSurfaceTextureId = GlUtil.getExternalOESTextureID();
        mVideoSurfaceTexture = new SurfaceTexture(mVideoSurfaceTextureId);
        mVideoSurface = new Surface(mVideoSurfaceTexture);
        mVideoSurfaceTexture.setOnFrameAvailableListener(this);

        // The two per-stream programs draw the OES frames off screen to ordinary textures, and the
        // multi-input program combines those into the output.
        mCameraProgramTextureOES = new ProgramTextureOesDuet();
        mVideoProgramTextureOES = new ProgramTextureOesDuet();
        mProgramTextureMutil = new ProgramTextureMutil();
    }

    private void onInitDecoder() {
        if (null == mProcessInfo) {
            LogHelper.e(TAG, "DuetMediaInfo is null");
            return;
        }
        //初始化解码器
        mCameraDecoder = new VideoDecoder(mCameraSurface, this, mProcessInfo.getCameraFile(),
                RenderEnum.CAMERA);
        mCameraDecoder.prepare();
        mVideoDecoder = new VideoDecoder(mVideoSurface, this, mProcessInfo.getVideoFile(),
                RenderEnum.VIDEO);
        mVideoDecoder.prepare();
        //初始化音频解码器
        mAudioDecoder = new AudioDecoder(null, mProcessInfo.getVideoFile(), null);
        mAudioDecoder.prepare();
        MediaFormat mediaFormat = mAudioDecoder.getMediaFormat();
        // Any index of 0 or more is treated as a track. The log prints the field mAudioTrack,
        // which is still -1 at this point, not this local value.
        int mAudioTrackIndex = mAudioDecoder.getTrack();
        LogHelper.d(TAG, "AudioTrack = " + mAudioTrack);
        //初始化合成器添加音轨，用户音视频同步
        if (mAudioTrackIndex >= 0 && null != mediaFormat) {
            mAudioTrack = mProcessMuxer.addTrack(mediaFormat);
        }
    }

    /**
     * Combining program. It is created in onInitRender, takes the layout from adjustCameraViewPort
     * and is released in onStopRecord.
     */
    private ProgramTextureMutil mProgramTextureMutil;

    private void updateTexImage() {
        // Updates queued before a stop return here.
        if (!mEnableUpdateRender) {
            LogHelper.i(TAG, "update render is finish!!!");
            return;
        }
        // Both textures are latched on every update even if only one stream gave a new frame; a
        // held stream keeps its last image.
        mCameraSurfaceTexture.updateTexImage();
        mCameraSurfaceTexture.getTransformMatrix(mCameraMatrix);
        int texIdOne = mCameraProgramTextureOES.drawFrameOffScreen(mCameraSurfaceTextureId,
                mCameraInfo.getVideoWidth(),
                mCameraInfo.getVideoHeight(), mCameraMatrix);
        mVideoSurfaceTexture.updateTexImage();
        mVideoSurfaceTexture.getTransformMatrix(mVideoMatrix);
        int texIdTwo = mVideoProgramTextureOES.drawFrameOffScreen(mVideoSurfaceTextureId,
                mVideoInfo.getVideoWidth(),
                mVideoInfo.getVideoHeight(), mVideoMatrix);

        // The output timestamp is the faster stream's last texture time plus the start nanoTime.
        drawFrame(texIdOne, texIdTwo, mPresentationTimeUs);
        //控制输入帧数
        if (mVideoFpsLarge) {
            if (mVideoFrame > mCameraFrame * mFpsRatio) {
                mIsCameraFrame = false;
                mCameraDecoder.frameAvailable();
            }
            mIsVideoFrame = false;
            mVideoDecoder.frameAvailable();
        } else {
            if (mCameraFrame > mVideoFrame * mFpsRatio) {
                mIsVideoFrame = false;
                mVideoDecoder.frameAvailable();
            }
            mIsCameraFrame = false;
            mCameraDecoder.frameAvailable();
        }
    }

    private void drawFrame(int texIdOne, int texIdTwo, long timestamp) {
        // swapBuffers hands the combined frame to the encoder surface, and drainEncoder(false)
        // pulls whatever output is ready without ending the stream.
        mWindowSurface.makeCurrent();
        //画面融合
        mProgramTextureMutil.drawFrameOnDoubleInput(texIdOne, texIdTwo,
                mMvpMatrix);
        mWindowSurface.setPresentationTime(timestamp);
        mWindowSurface.swapBuffers();
        mProcessEncoder.drainEncoder(false);
    }

    /**
     * 计算合拍帧率与相机帧率比例
     */
    private void calculateFrameRatio() {
        // Video at 24 fps and camera at 30 give 0.8, which flips to 1.25 with mVideoFpsLarge
        // false, so the camera drives timing. Equal rates give 1 and also leave the camera
        // driving.
        mVideoFpsLarge = mVideoInfo.getFps() > mCameraInfo.getFps();
        mFpsRatio = mVideoInfo.getFps() * 1.0f / mCameraInfo.getFps();
        if (mFpsRatio < 1f) {
            mFpsRatio = 1 / mFpsRatio;
        }
    }

    /**
     * 按合拍模式调整相机与合拍视频的顶点和纹理坐标
     */
    private void adjustCameraViewPort() {
        if (null == mProcessInfo) {
            LogHelper.e(TAG, "DuetMediaInfo is null");
            return;
        }

        // The duet type indexes DuetType's values, so it must be a valid ordinal or this line
        // throws.
        TextureRotationUtil.DuetType duetType = TextureRotationUtil.DuetType
                .values()[mProcessInfo.getDuetType()];
        final float[] cameraVertexArray = TextureRotationUtil.getCameraVertexArray(duetType);
        mProgramTextureMutil.updateVertexArray(cameraVertexArray);
        // adjust camera ration of width or height
        int videoWidth = mCameraInfo.getVideoWidth();
        int videoHeight = mCameraInfo.getVideoHeight();
        // For type 2 the camera texture coordinates are computed against the output size; other
        // types use the camera's own size.
        if (mProcessInfo.getDuetType() == 2){
            videoWidth = mVideoWidth;
            videoHeight = mVideoHeight;
        }
        final float[] textureArray = TextureRotationUtil.getTextureArray(
                mCameraInfo.getVideoWidth(),
                mCameraInfo.getVideoHeight(),
                videoWidth,
                videoHeight);
        mProgramTextureMutil.updateTexCoordArray(textureArray);

        // video viewport change
        float[] videoVertexArray = TextureRotationUtil.getVideoVertexArray(duetType,
                new SizeParams(mCameraInfo.getVideoWidth(), mCameraInfo.getVideoHeight(),
                        mVideoInfo.getVideoWidth(), mVideoInfo.getVideoHeight()));
        mProgramTextureMutil.updateVideoVertexArray(videoVertexArray);

        //clip the video
        float[] videoTexCoordArray;
        // Type 2 takes its video texture coordinates from the picture-in-picture helper. Both
        // branches pass the video's own size as source and target.
        if (mProcessInfo.getDuetType() == 2) {
            videoTexCoordArray = TextureRotationUtil.getPipTextureArray(mVideoInfo.getVideoWidth(), mVideoInfo.getVideoHeight(),
                    mVideoInfo.getVideoWidth(), mVideoInfo.getVideoHeight());
        } else {
            videoTexCoordArray = TextureRotationUtil.getTextureArray(mVideoInfo.getVideoWidth(), mVideoInfo.getVideoHeight(),
                    mVideoInfo.getVideoWidth(), mVideoInfo.getVideoHeight());
        }

        mProgramTextureMutil.updateVideoTexCoordArray(videoTexCoordArray);

        mProgramTextureMutil.updateVideoSize(mVideoWidth,mVideoHeight);
    }

    /**
     * Teardown goes in this order: drain the encoder with end of stream and release it, then free
     * the GL programs and textures, then the window and the EGL core. Only after that is audio
     * appended and the muxer stopped.
     */
    private void onStopRecord() {
        if (null != mProcessEncoder) {
            mProcessEncoder.drainEncoder(true);
            mProcessEncoder.release();
            mProcessEncoder = null;
        }

        if (null != mCameraProgramTextureOES) {
            mCameraProgramTextureOES.release();
            mCameraProgramTextureOES = null;
        }
        if (null != mVideoProgramTextureOES) {
            mVideoProgramTextureOES.release();
            mVideoProgramTextureOES = null;
        }
        if (null != mProgramTextureMutil) {
            mProgramTextureMutil.release();
            mProgramTextureMutil = null;
        }
        // -1 marks an id that has already been deleted.
        if (mCameraSurfaceTextureId != -1) {
            GlUtil.deleteTextureId(new int[]{mCameraSurfaceTextureId});
            mCameraSurfaceTextureId = -1;
        }

        if (mVideoSurfaceTextureId != -1) {
            GlUtil.deleteTextureId(new int[]{mVideoSurfaceTextureId});
            mVideoSurfaceTextureId = -1;
        }

        if (null != mWindowSurface) {
            mWindowSurface.release();
            mWindowSurface = null;
        }
        if (null != mEglCore) {
            mEglCore.release();
            mEglCore = null;
        }
        // Audio is written after the video encoder has been drained. Any exception here, including
        // one from the listener's onFinished, is reported as failure -4.
        try {
            //开始合成视频音轨
            if (mAudioTrack >= 0) {
                replaceAudioFile();
            }
            if (null != mProcessMuxer) {
                //停止 mux
                mProcessMuxer.stop();
                mProcessMuxer = null;
            }
            if (null != mAudioDecoder) {
                //释放音频解码器
                mAudioDecoder.release();
                mAudioDecoder = null;
            }
            //通知客户结束
            mProcessInfo.getProcessListener().onFinished(mMp4File);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "replaceAudioFile Exception");
            onFailedListener(-4);
        }
    }

    /**
     * Each pass reads one sample into the shared buffer and writes it to the audio track, with the
     * start time added in microseconds. The end check runs before the read, so the first sample
     * past mEndPresentationTimeUs is still written. With an end of 5_000_000 and samples at
     * 4_990_000 and 5_013_000, both are written and then the loop ends.
     */
    private void replaceAudioFile() {
        LogHelper.d(TAG, "replaceAudioFile---->AudioTrack = " + mAudioTrack);
        long audioPresentationTimeUs = 0;
        //写入音频数据直到合拍结束时间
        while (mAudioTrack >= 0 && audioPresentationTimeUs <= mEndPresentationTimeUs) {
            int readSampleSize = mAudioDecoder.readBuffer(mByteBuffer);
            // A negative size means the file has no more samples.
            if (readSampleSize < 0) {
                mAudioDecoder.release();
                break;
            }
            long timeUs = mAudioDecoder.getCurrentTimestamp();
            audioPresentationTimeUs = timeUs;
            // A new BufferInfo is made for each sample. Only the key-frame flag is copied from the
            // source sample; all other flags stay 0.
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            bufferInfo.offset = 0;
            bufferInfo.size = readSampleSize;
            bufferInfo.presentationTimeUs = mStartTimeStamp/1000 + audioPresentationTimeUs;
            if ((mAudioDecoder.getSampleFlag() & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                bufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
            }
            mProcessMuxer.writeSampleData(mAudioTrack, mByteBuffer, bufferInfo);
        }
    }

    /**
     * Frees only the decoder-facing SurfaceTextures and Surfaces. The GL objects, encoder and
     * muxer are freed in onStopRecord, which runs only through a stop.
     */
    private void onRelease() {
        LogHelper.d(TAG, "onRelease surface");
        if (null != mCameraSurfaceTexture) {
            mCameraSurfaceTexture.release();
            mCameraSurfaceTexture = null;
        }
        if (null != mVideoSurfaceTexture) {
            mVideoSurfaceTexture.release();
            mVideoSurfaceTexture = null;
        }
        if (null != mCameraSurface) {
            mCameraSurface.release();
            mCameraSurface = null;
        }
        if (null != mVideoSurface) {
            mVideoSurface.release();
            mVideoSurface = null;
        }
    }

    /**
     * Values are capped at 100, and only strictly rising values reach the listener. After 40, a
     * report of 35 or 40 is dropped, and 120 becomes 100.
     */
    private void updateProgress(int progress) {
        if (progress >= 100) {
            progress = 100;
        }

        if (progress <= mProgress) {
            return;
        }
        mProgress = progress;
        if (null != mProcessInfo) {
            mProcessInfo.getProcessListener().onProgress(mProgress);
        }
    }

    /**
     * Codes used: -2 encoder init, -3 decoder failure, -4 finishing the file.
     */
    private void onFailedListener(int failedFrom) {
        if (null != mProcessInfo) {
            mProcessInfo.getProcessListener().onFailed(failedFrom);
        }
    }

    @Override
    public void onPrepared(RenderEnum type, DecodeInfo info) {
        // asInt() 0 is taken as the camera stream; any other value as the duet video.
        if (type.asInt() == 0) {
            LogHelper.d(TAG, "Camera " + info);
            mCameraInfo = info;
        } else {
            LogHelper.d(TAG, "Video " + info);
            mVideoInfo = info;
        }
        //确认录制的视频和合拍视频信息都获取后开始编码
        if (mStartedCount.incrementAndGet() == 2) {
            calculateFrameRatio();
            adjustCameraViewPort();
            mUserCameraProgress = mCameraInfo.getDuration() < mVideoInfo.getDuration();
            Message.obtain(mHandler, MSG_CODEC_START).sendToTarget();
        }
    }

    @Override
    public void onFinished(RenderEnum type, long timeStampUs) {
        LogHelper.d(TAG, "onFinished--------->" + timeStampUs);
        // The decoder's end timestamp travels as the message object and becomes the audio cut-off
        // in the stop handler.
        Message.obtain(mHandler, MSG_CODEC_STOP, timeStampUs).sendToTarget();
    }

    @Override
    public void onProgress(RenderEnum type, int progress) {
        //当拍摄长度小于合拍视频长度时按拍摄长度计算
        if (mUserCameraProgress) {
            if (type.asInt() == 0) {
                updateProgress(progress);
            }
        } else {//当合拍视频长度小于拍摄视频时按合拍视频长度
            if (type.asInt() == 1) {
                updateProgress(progress);
            }
        }
    }

    @Override
    public void onFailed() {
        // The stop carries no timestamp, so the end time falls back to the last drawn frame. The
        // failure is reported from the calling thread without waiting for the stop.
        Message.obtain(mHandler, MSG_CODEC_STOP).sendToTarget();
        onFailedListener(-3);
    }
}
