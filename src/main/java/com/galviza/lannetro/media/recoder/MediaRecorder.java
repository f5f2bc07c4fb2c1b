package com.galviza.lannetro.media.recoder;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder.AudioSource;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;

import com.galviza.lannetro.media.audio.AudioParams;
import com.galviza.lannetro.media.listener.OnRecordStateListener;
import com.galviza.lannetro.media.video.VideoParams;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;
import com.galviza.lannetro.tool.opengl.gles.EglCore;
import com.galviza.lannetro.tool.opengl.gles.WindowSurface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records one camera segment into an MP4 file: the frames handed to frameAvailable (2D textures
 * of the camera's shared EGL context) are drawn into an H.264 encoder on a recording thread, and,
 * with audio enabled, the microphone is encoded to AAC on a second thread. The listener hears
 * the start, the progress (µs) and one RecordInfo per track at the end.
 */
public class MediaRecorder {
    private static final int TIMEOUT_US = 10000;

    private final String mOutputPath;
    private final OnRecordStateListener mListener;
    private boolean mEnableAudio = true;
    private volatile boolean mRecording;

    private HandlerThread mVideoThread;
    private Handler mVideoHandler;
    private MediaCodec mVideoEncoder;
    private EglCore mEglCore;
    private WindowSurface mWindowSurface;
    private ProgramTexture2d mProgram;
    private final float[] mMvp = new float[16];
    private int mWidth;
    private int mHeight;
    private long mFirstFrameNs = -1;
    private long mLastVideoUs;

    private Thread mAudioThread;
    private MediaMuxer mMuxer;
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    private int mTracksExpected;
    private int mTracksAdded;
    private boolean mMuxerStarted;
    private long mAudioUs;

    public MediaRecorder(String outputPath, OnRecordStateListener listener) {
        mOutputPath = outputPath;
        mListener = listener;
        Matrix.setIdentityM(mMvp, 0);
    }

    public void setEnableAudio(boolean enable) {
        mEnableAudio = enable;
    }

    public boolean enableAudio() {
        return mEnableAudio;
    }

    public boolean isRecording() {
        return mRecording;
    }

    public void startRecord(final VideoParams videoParams, final AudioParams audioParams) {
        if (mRecording) {
            return;
        }
        try {
            mMuxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + mOutputPath, e);
        }
        mTracksExpected = mEnableAudio ? 2 : 1;
        mRecording = true;
        mVideoThread = new HandlerThread("MediaRecorder-video");
        mVideoThread.start();
        mVideoHandler = new Handler(mVideoThread.getLooper());
        mVideoHandler.post(() -> prepareVideo(videoParams));
        if (mEnableAudio) {
            mAudioThread = new Thread(this::recordAudio, "MediaRecorder-audio");
            mAudioThread.start();
        }
        if (mListener != null) {
            mListener.onRecordStart();
        }
    }

    private void prepareVideo(VideoParams params) {
        mWidth = params.getVideoWidth() / 2 * 2;
        mHeight = params.getVideoHeight() / 2 * 2;
        MediaFormat format = MediaFormat.createVideoFormat(VideoParams.MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, params.getBitRate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, VideoParams.FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, VideoParams.I_FRAME_INTERVAL);
        try {
            mVideoEncoder = MediaCodec.createEncoderByType(VideoParams.MIME_TYPE);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        mVideoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEglCore = new EglCore(params.getEglContext(), EglCore.FLAG_RECORDABLE);
        mWindowSurface = new WindowSurface(mEglCore, mVideoEncoder.createInputSurface(), true);
        mVideoEncoder.start();
        mWindowSurface.makeCurrent();
        mProgram = new ProgramTexture2d();
    }

    /** Draws the texture as the next frame; timestamp in ns (SurfaceTexture time). */
    public void frameAvailable(final int textureId, final long timestamp) {
        if (!mRecording || mVideoHandler == null) {
            return;
        }
        mVideoHandler.post(() -> {
            if (mWindowSurface == null || !mRecording) {
                return;
            }
            if (mFirstFrameNs < 0) {
                mFirstFrameNs = timestamp;
            }
            mWindowSurface.makeCurrent();
            mProgram.drawFrameOnScreen(textureId, mWidth, mHeight, mMvp);
            mWindowSurface.setPresentationTime(timestamp);
            mWindowSurface.swapBuffers();
            drainVideo(false);
            if (mListener != null) {
                mListener.onRecording((timestamp - mFirstFrameNs) / 1000L);
            }
        });
    }

    private void drainVideo(boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        if (endOfStream) {
            mVideoEncoder.signalEndOfInputStream();
        }
        while (true) {
            int index = mVideoEncoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mVideoTrack = addTrack(mVideoEncoder.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer data = mVideoEncoder.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    info.size = 0;
                }
                if (info.size > 0 && data != null) {
                    mLastVideoUs = info.presentationTimeUs;
                    write(mVideoTrack, data, info);
                }
                mVideoEncoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void recordAudio() {
        int minBuffer = AudioRecord.getMinBufferSize(AudioParams.SAMPLE_RATE, AudioParams.CHANNEL, AudioParams.AUDIO_FORMAT);
        AudioRecord record = null;
        MediaCodec encoder = null;
        long startNs = System.nanoTime();
        try {
            record = new AudioRecord(AudioSource.MIC, AudioParams.SAMPLE_RATE, AudioParams.CHANNEL,
                    AudioParams.AUDIO_FORMAT, Math.max(minBuffer, 4096) * 2);
            MediaFormat format = MediaFormat.createAudioFormat(AudioParams.MIME_TYPE, AudioParams.SAMPLE_RATE, AudioParams.CHANNEL_COUNT);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, AudioParams.BIT_RATE);
            encoder = MediaCodec.createEncoderByType(AudioParams.MIME_TYPE);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            record.startRecording();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean eosSent = false;
            while (true) {
                int in = encoder.dequeueInputBuffer(TIMEOUT_US);
                if (in >= 0 && !eosSent) {
                    ByteBuffer buf = encoder.getInputBuffer(in);
                    int read = record.read(buf, buf.remaining());
                    // Same clock as the camera's frame times, so both tracks line up in the file.
                    long pts = System.nanoTime() / 1000L;
                    if (!mRecording) {
                        encoder.queueInputBuffer(in, 0, Math.max(read, 0), pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        eosSent = true;
                    } else {
                        encoder.queueInputBuffer(in, 0, Math.max(read, 0), pts, 0);
                    }
                }
                int out = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mAudioTrack = addTrack(encoder.getOutputFormat());
                } else if (out >= 0) {
                    ByteBuffer data = encoder.getOutputBuffer(out);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && data != null) {
                        mAudioUs = info.presentationTimeUs - startNs / 1000L;
                        write(mAudioTrack, data, info);
                    }
                    encoder.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            mAudioUs = 0;
        } finally {
            if (record != null) {
                try {
                    record.stop();
                } catch (IllegalStateException ignored) {
                    // never started
                }
                record.release();
            }
            if (encoder != null) {
                try {
                    encoder.stop();
                } catch (IllegalStateException ignored) {
                    // never started
                }
                encoder.release();
            }
            synchronized (this) {
                // Without the microphone's track the muxer starts on the video track alone.
                if (mAudioTrack < 0) {
                    mTracksExpected = 1;
                    if (mTracksAdded >= mTracksExpected && !mMuxerStarted) {
                        mMuxer.start();
                        mMuxerStarted = true;
                    }
                    notifyAll();
                }
            }
        }
    }

    private synchronized int addTrack(MediaFormat format) {
        int track = mMuxer.addTrack(format);
        mTracksAdded++;
        if (mTracksAdded >= mTracksExpected && !mMuxerStarted) {
            mMuxer.start();
            mMuxerStarted = true;
            notifyAll();
        }
        return track;
    }

    private synchronized void write(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Video from before the audio track's format waits for the muxer, so the first key frame
        // is kept.
        while (!mMuxerStarted && track == mVideoTrack && mTracksAdded < mTracksExpected) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        if (!mMuxerStarted || track < 0) {
            return;
        }
        data.position(info.offset);
        data.limit(info.offset + info.size);
        mMuxer.writeSampleData(track, data, info);
    }

    /** Ends the segment; the file is complete when onRecordFinish has come for every track. */
    public void stopRecord() {
        if (!mRecording) {
            return;
        }
        mRecording = false;
        mVideoHandler.post(() -> {
            if (mVideoEncoder != null) {
                drainVideo(true);
            }
            if (mAudioThread != null) {
                try {
                    mAudioThread.join(3000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            synchronized (MediaRecorder.this) {
                if (mMuxerStarted) {
                    mMuxer.stop();
                    mMuxerStarted = false;
                }
            }
            long videoUs = mFirstFrameNs < 0 ? 0 : mLastVideoUs - mFirstFrameNs / 1000L;
            if (mListener != null) {
                mListener.onRecordFinish(new RecordInfo(mOutputPath, videoUs, MediaType.VIDEO));
                if (mEnableAudio) {
                    mListener.onRecordFinish(new RecordInfo(mOutputPath, mAudioUs, MediaType.AUDIO));
                }
            }
        });
    }

    public void release() {
        mRecording = false;
        if (mVideoHandler != null) {
            mVideoHandler.post(() -> {
                if (mProgram != null) {
                    mProgram.release();
                    mProgram = null;
                }
                if (mWindowSurface != null) {
                    mWindowSurface.release();
                    mWindowSurface = null;
                }
                if (mEglCore != null) {
                    mEglCore.release();
                    mEglCore = null;
                }
                if (mVideoEncoder != null) {
                    try {
                        mVideoEncoder.stop();
                    } catch (IllegalStateException ignored) {
                        // already stopped
                    }
                    mVideoEncoder.release();
                    mVideoEncoder = null;
                }
                if (mMuxer != null) {
                    try {
                        mMuxer.release();
                    } catch (RuntimeException ignored) {
                        // not started
                    }
                    mMuxer = null;
                }
            });
            mVideoThread.quitSafely();
            mVideoHandler = null;
        }
    }
}
