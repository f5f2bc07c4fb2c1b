/*
 * Combines two video files, the one at mVideoPath and the one at mCameraPath, with the audio track
 * of the first file into one muxed output. startCombine decodes both video tracks onto two
 * SurfaceTextures backed by OES textures. Each onFrameAvailable listener counts frames under the
 * mAsyn lock and runs FrameRunnable once both inputs have a fresh frame, or once the camera input
 * does after the video input has ended. FrameRunnable draws both frames through the render and
 * asks the decoders for more frames according to their frame-rate ratio. When the camera decoder
 * ends, audio is copied into the muxer up to the end timestamp, then the decoders, extractors,
 * render, muxer, textures and surfaces are released before onCombinerDone.
 */
package com.galviza.lannetro.duet.muxer;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.galviza.lannetro.duet.decode.IDecode;
import com.galviza.lannetro.duet.decode.MediaVideoDecode;
import com.galviza.lannetro.duet.encoder.IEncoderCallback;
import com.galviza.lannetro.duet.extractor.MediaExtractorWrapper;
import com.galviza.lannetro.duet.render.DuetCombinerRender;
import com.galviza.lannetro.duet.utils.OpenGLUtils;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Ref;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class DuetCombinerManager implements IEncoderCallback {

    /**
     * The camera listener sets this when a camera frame arrives, and it is cleared before each new
     * camera frame is requested; the video listener draws only while it is true.
     */
    private boolean mIsCameraFrame;
    /**
     * Same handshake as mIsCameraFrame for the video input; the camera listener draws when this is
     * true or the video input has ended.
     */
    private boolean mIsVideoFrame;
    private SurfaceTexture mVideoTexture;
    private SurfaceTexture mCameraTexture;
    private Surface mVideoSurface;
    private Surface mCameraSurface;
    private String mVideoPath;
    private String mCameraPath;

    /**
     * 1 << 20 = 1,048,576 bytes, the reusable buffer each audio sample is read into before it is
     * written to the muxer.
     */
    private static final int MAX_BUFF_SIZE = 1 << 20;
    private ByteBuffer mBuf = ByteBuffer.allocate(MAX_BUFF_SIZE);
    private MediaMuxerEngine mMediaMuxer;
    private int mDuetMode;
    /**
     * Muxer track index for audio, -1 until startCombine registers the audio format.
     */
    private int audioTrack = -1;
    private boolean mCombinerDone;
    /**
     * Volatile because FrameRunnable reads it before taking any lock; it is written under mAsyn
     * during teardown.
     */
    private volatile boolean mDecodeComplete;
    /**
     * Added to every audio presentation time in muxer.
     */
    private long mLastPts;
    /**
     * System.nanoTime value taken when startCombine begins; it is added to frame timestamps and
     * divided by 1000 for audio timestamps.
     */
    private long mStartTime;
    private ICombinerCallback mCombineCallback;
    /**
     * OES texture ids for the two decoders' output, -1 until startCombine creates them.
     */
    private int mVid = -1;
    private int mCid = -1;
    /**
     * Lock shared by both frame listeners and the teardown, so frame counters, ready flags, the
     * presentation time and drawing never interleave.
     */
    private final Object mAsyn = new Object();
    private boolean mCameraEnd;
    private boolean mVideoEnd;
    public static final String TAG = "CombinerMixManager";
    /**
     * Output size used for duet modes 0 and 1.
     */
    private int mEncoderWidth = 720;
    private int mEncoderHeight = 640;

    public ByteBuffer getMBuf() {
        return mBuf;
    }

    public void setMBuf(ByteBuffer mBuf) {
        this.mBuf = mBuf;
    }

    public MediaMuxerEngine getMMediaMuxer() {
        return mMediaMuxer;
    }

    public void setMMediaMuxer(MediaMuxerEngine mMediaMuxer) {
        this.mMediaMuxer = mMediaMuxer;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public void setAudioTrack(int audioTrack) {
        this.audioTrack = audioTrack;
    }


    public long getMStartTime() {
        return mStartTime;
    }

    public void setMStartTime(long mStartTime) {
        this.mStartTime = mStartTime;
    }

    public int getMVid() {
        return mVid;
    }

    public void setMVid(int mVid) {
        this.mVid = mVid;
    }

    public int getMCid() {
        return mCid;
    }

    public void setMCid(int mCid) {
        this.mCid = mCid;
    }

    public Surface getMVideoSurface() {
        return mVideoSurface;
    }

    public void setMVideoSurface(Surface mVideoSurface) {
        this.mVideoSurface = mVideoSurface;
    }

    public SurfaceTexture getMVideoTexture() {
        return mVideoTexture;
    }

    public void setMVideoTexture(SurfaceTexture mVideoTexture) {
        this.mVideoTexture = mVideoTexture;
    }

    public SurfaceTexture getMCameraTexture() {
        return mCameraTexture;
    }

    public void setMCameraTexture(SurfaceTexture mCameraTexture) {
        this.mCameraTexture = mCameraTexture;
    }

    public Surface getMCameraSurface() {
        return mCameraSurface;
    }

    public void setMCameraSurface(Surface mCameraSurface) {
        this.mCameraSurface = mCameraSurface;
    }

    public boolean getMVideoEnd() {
        return mVideoEnd;
    }

    public void setMVideoEnd(boolean mVideoEnd) {
        this.mVideoEnd = mVideoEnd;
    }

    public boolean getMCameraEnd() {
        return mCameraEnd;
    }

    public void setMCameraEnd(boolean mCameraEnd) {
        this.mCameraEnd = mCameraEnd;
    }

    public boolean getMIsVideoFrame() {
        return mIsVideoFrame;
    }

    public void setMIsVideoFrame(boolean mIsVideoFrame) {
        this.mIsVideoFrame = mIsVideoFrame;
    }

    public boolean getMIsCameraFrame() {
        return mIsCameraFrame;
    }

    public void setMIsCameraFrame(boolean mIsCameraFrame) {
        this.mIsCameraFrame = mIsCameraFrame;
    }


    /**
     * Only stores the paths and the mode; no file, codec or texture is opened until startCombine.
     */
    public DuetCombinerManager(String mVideoPath, String mCameraPath, int mode) {
        this.mVideoPath = mVideoPath;
        this.mCameraPath = mCameraPath;
        this.mDuetMode = mode;
    }

    @Override
    public void onEncoderCancel() {
        // Delegates to the interface's shared default handling.
        IEncoderCallback.DefaultImpls.onEncoderCancel(this);
    }

    /**
     * Sets up extractors, render, textures and decoders, then requests the first frame from each
     * decoder; the work continues in the frame and decode-end callbacks.
     */
    @SuppressLint("Recycle")
    public void startCombine(final ICombinerCallback callback) {
        mCombineCallback = callback;
        mStartTime = getPTSUs();
        final MediaExtractorWrapper videoEngine = new MediaExtractorWrapper(mVideoPath, "video/");
        final MediaExtractorWrapper cameraEngine = new MediaExtractorWrapper(mCameraPath, "video/");
        MediaExtractorWrapper audioExtractor = null;
        // A failure to open the audio track is swallowed here and handled by the null check below,
        // which reports onFailed and returns before any muxer or GL setup.
        try {
            audioExtractor = new MediaExtractorWrapper(mVideoPath, "audio/");
        } catch (Exception ex) {
        }

        if (audioExtractor == null) {
            if (mCombineCallback != null) {
                mCombineCallback.onFailed();
            }
            return;
        }

        mMediaMuxer = new MediaMuxerEngine();
        if (mMediaMuxer != null) {
            mMediaMuxer.setFORMAT_COUNT(1);
        }
        final DuetCombinerRender render = new DuetCombinerRender();
        if (mMediaMuxer != null) {
            mMediaMuxer.setFORMAT_COUNT(2);
        }
        // The audio format is registered first, so its track index is known before the render
        // starts writing video through the same muxer.
        audioTrack = mMediaMuxer.addFormat(audioExtractor.getMMediaFormat());
        render.setMDuetRenderMode(mDuetMode);
        render.setMMediaMuxerEngine(mMediaMuxer);
        render.setMCallback(this);
        // Modes 0 and 1 render at 720x640 and mode 2 at 540x960; any other mode skips
        // onSizeChange.
        switch (mDuetMode) {
            case 0:
            case 1:
                render.onSizeChange(mEncoderWidth, mEncoderHeight);
                break;
            case 2:
                render.onSizeChange(540, 960);
                break;
        }
        render.init();
        render.onCameraSize(cameraEngine.getMWidth(), cameraEngine.getMHeight());
        render.onVideoSize(videoEngine.getMWidth(), videoEngine.getMHeight());
        // A reported rate of 0 falls back to getFps, which reads KEY_FRAME_RATE from the file or
        // uses 25.
        int vSize = videoEngine.getMFps();
        if (vSize == 0) {
            Log.e(TAG, "get video Fps = 0");
            vSize = getFps(mVideoPath);
        }
        int cSize = cameraEngine.getMFps();
        if (cSize == 0) {
            Log.e(TAG, "get camera Fps = 0");
            cSize = getFps(mCameraPath);
        }

        // Strictly greater, so equal rates take the camera-paced branch in FrameRunnable.
        final boolean videoFpsLarger = vSize > cSize;

        // ratio between the higher and the lower frame rate, always >= 1
        final Ref.FloatRef floatRef = new Ref.FloatRef();
        // Example: 30 video and 20 camera fps gives 1.5; 20 and 30 gives 0.667, which the next
        // line inverts to 1.5.
        floatRef.element = vSize * 1.0f / cSize;
        floatRef.element = floatRef.element < 1 ? 1 / floatRef.element : floatRef.element;

        Log.i(TAG, "startCombine video fps = " + vSize + ", camera fps = " + cSize + ", video duration = "
                + videoEngine.getMDuration() + ", camera duration = " + cameraEngine.getMDuration());

        // Counts of frames delivered by each decoder, incremented in the listeners and compared
        // against the ratio in FrameRunnable.
        final Ref.IntRef videoFrame = new Ref.IntRef();
        videoFrame.element = 0;
        final Ref.IntRef cameraFrame = new Ref.IntRef();
        cameraFrame.element = 0;

        // Each decoder renders into a Surface whose SurfaceTexture feeds one of these OES
        // textures.
        mVid = OpenGLUtils.createOESTexture();
        mCid = OpenGLUtils.createOESTexture();
        Log.i(TAG, "video tid = " + mVid + ", camera tid " + mCid);
        mVideoTexture = new SurfaceTexture(mVid);
        mVideoSurface = new Surface(mVideoTexture);
        mCameraTexture = new SurfaceTexture(mCid);
        mCameraSurface = new Surface(mCameraTexture);

        final MediaVideoDecode videoDecoder = new MediaVideoDecode(videoEngine, mVideoSurface);
        final MediaVideoDecode cameraDecoder = new MediaVideoDecode(cameraEngine, mCameraSurface);
        videoDecoder.setMIsDelay(false);
        cameraDecoder.setMIsDelay(false);

        videoDecoder.setDecodeCallback(new IDecode.IDecodeCallback() {
            @Override
            public void onDecodeEnd(long timestamp) {
                Log.i(TAG, "onDecodeEnd video");
                setMVideoEnd(true);
                if (!getMCameraEnd()) {
                    setMIsCameraFrame(false);
                    cameraDecoder.frameAvailable();
                }
            }

            @Override
            public void onDecodeBack(MediaCodec.BufferInfo bufferInfo, ByteBuffer byteBuffer) {
            }
        });
        final MediaExtractorWrapper finalAudioExtractor = audioExtractor;
        cameraDecoder.setDecodeCallback(new IDecode.IDecodeCallback() {
            @Override
            public void onDecodeEnd(long timestamp) {
                Log.i(TAG, "onDecodeEnd camera " + timestamp);
                setMCameraEnd(true);
                // The returned value is the time of the last audio sample written and is only
                // logged.
                long muxerTime = muxer(finalAudioExtractor, getMBuf(), getMMediaMuxer(), getAudioTrack(), timestamp);
                Log.i(TAG, "onDecodeEnd camera " + muxerTime);
                // Set under the frame lock before teardown, so a draw in progress finishes first
                // and any late onFrameAvailable skips FrameRunnable instead of touching released
                // textures.
                synchronized (mAsyn) {
                    mDecodeComplete = true;
                }
                // Decoders are stopped before their extractors and the render are released, and
                // the muxer is stopped before the textures, surfaces and GL texture ids are freed.
                videoDecoder.stop();
                cameraDecoder.stop();
                cameraEngine.release();
                videoEngine.release();
                render.release();
                if (getMMediaMuxer() != null) {
                    getMMediaMuxer().stop();
                }
                if (getMVideoTexture() != null) {
                    getMVideoTexture().release();
                }
                if (getMCameraTexture() != null) {
                    getMCameraTexture().release();
                }
                if (getMVideoSurface() != null) {
                    getMVideoSurface().release();
                }
                if (getMCameraSurface() != null) {
                    getMCameraSurface().release();
                }

                // GL texture ids are deleted only after the SurfaceTextures that wrap them are
                // released.
                OpenGLUtils.deleteTexture(getMCid());
                OpenGLUtils.deleteTexture(getMVid());
                Log.i(TAG, "onCombinerDone-------->");
                if (mCombineCallback != null) {
                    mCombineCallback.onCombinerDone();
                }
            }

            @Override
            public void onDecodeBack(MediaCodec.BufferInfo bufferInfo, ByteBuffer byteBuffer) {

            }
        });

        // Filled by getTransformMatrix for each frame and reused across frames.
        final float[] cMatrix = new float[16];
        final float[] vMatrix = new float[16];

        // draws the current camera and video frames into one output frame and requests the next frames
        class FrameRunnable implements Runnable {
            private long presentationTimeUs;

            public long getPresentationTimeUs() {
                return this.presentationTimeUs;
            }

            public void setPresentationTimeUs(long value) {
                this.presentationTimeUs = value;
            }

            @Override
            public void run() {
                // Guards against a draw arriving after teardown has started.
                if (mDecodeComplete) {
                    return;
                }

                Log.i(TAG, "OnFrameAvailableListener1");
                if (getMCameraTexture() != null) {
                    // updateTexImage latches the newest decoded frame into the OES texture before
                    // its matrix is read.
                    getMCameraTexture().updateTexImage();
                }
                if (getMCameraTexture() != null) {
                    getMCameraTexture().getTransformMatrix(cMatrix);
                }
                Log.i(TAG, "OnFrameAvailableListener2");
                if (getMVideoTexture() != null) {
                    getMVideoTexture().updateTexImage();
                }
                if (getMVideoTexture() != null) {
                    getMVideoTexture().getTransformMatrix(vMatrix);
                }
                Log.i(TAG, "OnFrameAvailableListener3");

                // Each input is drawn into its own texture, and the two are then combined by
                // drawMix.
                int cTextureId = render.drawCameraBuffer(cMatrix, getMCid());
                int vTextureId = render.drawVideoBuffer(vMatrix, getMVid());

                render.drawMix(cTextureId, vTextureId);
                // The presentation time was set by whichever listener paces output before this
                // draw, and it must be set before swapBuffer submits the frame.
                render.setPresentationTimeUs(presentationTimeUs);
                render.swapBuffer();
                Log.i(TAG, "OnFrameAvailableListener4");
                // Video-paced case. With ratio 1.5, videoFrame 4 and cameraFrame 2 gives 4 > 3, so
                // a camera frame is requested as well; with videoFrame 3, 3 > 3 is false, so only
                // a video frame is requested.
                if (videoFpsLarger) {
                    // A camera frame is also requested on every draw after the video has ended, so
                    // the camera input runs to completion.
                    if ((videoFrame.element > cameraFrame.element * floatRef.element || getMVideoEnd()) && !getMCameraEnd()) { /* video fps large than camera fps*/
                        setMIsCameraFrame(false);
                        cameraDecoder.frameAvailable(); /* request a camera frame */
                    }
                    Log.i(TAG, "OnFrameAvailableListener5");
                    if (!getMVideoEnd()) {
                        setMIsVideoFrame(false);
                        videoDecoder.frameAvailable(); /* request a video frame */
                    }
                    Log.i(TAG, "OnFrameAvailableListener6");
                } else {
                    // Camera-paced case, the mirror of the one above: video frames are requested
                    // only when the camera count exceeds the video count times the ratio, and
                    // camera frames on every draw until the camera ends.
                    if (cameraFrame.element > videoFrame.element * floatRef.element && !getMVideoEnd()) { /* camera fps larger than video fps*/
                        setMIsVideoFrame(false);
                        videoDecoder.frameAvailable(); /* request a video frame */
                    }
                    Log.i(TAG, "OnFrameAvailableListener7");
                    if (!getMCameraEnd()) {
                        setMIsCameraFrame(false);
                        cameraDecoder.frameAvailable(); /* request a camera frame */
                    }
                    Log.i(TAG, "OnFrameAvailableListener8");
                }
                Log.i(TAG, "mIsCameraFrame = " + getMIsCameraFrame() + ", mIsVideoFrame = " + getMIsVideoFrame());
            }
        }
        final FrameRunnable frameRunnable = new FrameRunnable();

        if (mVideoTexture != null) {
            mVideoTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    Log.i(TAG, "video frame  " + surfaceTexture.getTimestamp() + ':' + videoFrame.element);
                    // Counting, setting the flag, choosing the timestamp and drawing all happen
                    // under one lock, so both listeners cannot draw at once.
                    synchronized (mAsyn) {
                        videoFrame.element++;
                        setMIsVideoFrame(true);

                        if (videoFpsLarger) {
                            // When the video rate is higher, video frame timestamps (nanoseconds,
                            // offset by mStartTime) become the output presentation time.
                            frameRunnable.setPresentationTimeUs(surfaceTexture.getTimestamp() + getMStartTime());
                        }
                        // A draw needs both inputs, so it waits until a camera frame has also
                        // arrived.
                        if (getMIsCameraFrame() && !mDecodeComplete) {
                            frameRunnable.run();
                            Log.i(TAG, "video frame2 " + frameRunnable.getPresentationTimeUs());
                        }
                    }
                }
            });
        }

        if (mCameraTexture != null) {
            mCameraTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    Log.i(TAG, "camera frame " + surfaceTexture.getTimestamp() + ':' + cameraFrame.element);
                    synchronized (mAsyn) {
                        cameraFrame.element++;
                        setMIsCameraFrame(true);

                        if (!videoFpsLarger || getMVideoEnd()) {
                            // The camera timestamp drives output when the camera rate is at least
                            // the video rate, or once the video has ended.
                            frameRunnable.setPresentationTimeUs(surfaceTexture.getTimestamp() + getMStartTime());
                        }
                        // A draw happens once a video frame is ready, or with the camera frame
                        // alone after the video has ended.
                        if ((getMIsVideoFrame() || getMVideoEnd()) && !mDecodeComplete)
                        {
                            frameRunnable.run();
                        }
                    }
                }
            });
        }

        // Each decoder is initialised and started before its output is set up and it is resumed;
        // then the first frame is requested from each, and the first draw happens when the second
        // of those frames arrives.
        videoDecoder.init();
        videoDecoder.start();
        cameraDecoder.init();
        cameraDecoder.start();

        videoDecoder.initOutput();
        cameraDecoder.initOutput();
        videoDecoder.resume();
        cameraDecoder.resume();
        videoDecoder.frameAvailable();
        cameraDecoder.frameAvailable();
    }

    /**
     * Scans every track; the last video track that has KEY_FRAME_RATE sets the result, otherwise
     * 25. On IOException it reports onFailed and still returns the value it holds.
     */
    private int getFps(String path) {
        int fps = 25;
        try {
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(path);
            int trackNum = extractor.getTrackCount();
            for (int i = 0; i < trackNum; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (StringsKt.startsWith(mime, "video/", false)) {
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        fps = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                }
            }
            extractor.release();
        } catch (IOException exception) {
            exception.printStackTrace();
            if (mCombineCallback != null) {
                mCombineCallback.onFailed();
            }
        }
        return fps;
    }

    // writes audio samples into the muxer until the given timestamp is passed; returns the last sample time
    private long muxer(MediaExtractorWrapper audioExtractor, ByteBuffer buff, MediaMuxerEngine muxerEngine, int track, long timestamp) {
        long audioPTS = 0;
        while (true) {
            while (!mCombinerDone && audioPTS <= timestamp) {
                int readAudioSampleSize = audioExtractor.readSampleData(buff);
                if (readAudioSampleSize < 0) {
                    audioExtractor.release();
                    break;
                }
                audioPTS = audioExtractor.getSampleTime();
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                bufferInfo.offset = 0;
                bufferInfo.size = readAudioSampleSize;
                // Example: sample time 40,000 µs and mStartTime 5,000,000,000 ns give 5,000,000 +
                // 40,000 = 5,040,000 µs, plus mLastPts.
                bufferInfo.presentationTimeUs = mLastPts + audioPTS + mStartTime / 1000;

                // Only sync samples get the key-frame flag; all other samples keep flags at 0.
                if ((audioExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                    bufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                }

                // Resets the position to 0 so the muxer reads the sample from the start of the
                // buffer.
                buff.rewind();
                muxerEngine.writeSampleData(track, buff, bufferInfo);
                audioExtractor.advance();
            }
            return audioPTS;
        }
    }

    /**
     * Returns nanoseconds; callers divide by 1000 where microseconds are needed.
     */
    private long getPTSUs() {
        return System.nanoTime();
    }

    /**
     * The encoder callbacks below do nothing, and onEncoderProgress always reports 0.
     */
    @Override
    public void onEncoderInit(Surface surface) {
    }

    @Override
    public void onEncoderStop(long timeStamp) {
    }

    @Override
    public void onEncoderFinish(long timeStamp) {
    }

    @Override
    public void onEncoderResult(ByteBuffer buffer) {
    }

    @Override
    public long onEncoderProgress(long timeStamp) {
        return 0;
    }

    @Override
    public void onEncoderComplete(long timeStamp) {
    }

    /**
     * Empty holder with a private constructor; it has no members.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }
}
