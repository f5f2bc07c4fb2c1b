/*
 * Encodes frames drawn on a surface into H.264 and feeds them to a ProcessMuxer. The constructor
 * configures and starts a surface-input encoder. The caller renders each frame into
 * getInputSurface and calls drainEncoder(false), then calls drainEncoder(true) once at the end.
 * The muxer gets its one track and starts at the first output-format change, so nothing is written
 * before that. release stops the encoder, the surface and, if started, the muxer.
 */
package com.galviza.lannetro.media.process;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.galviza.lannetro.media.audio.AudioParams;
import com.galviza.lannetro.media.video.VideoParams;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder of the merged duet frames: frames are drawn into its input surface, and
 * drainEncoder moves the encoded output into the muxer. The muxer starts when the video format is
 * known (audioParams is kept for a later audio track and may be null).
 */
public class ProcessEncoder {
    private static final int TIMEOUT_US = 10000;

    private final ProcessMuxer mMuxer;
    private final AudioParams mAudioParams;
    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private int mTrackIndex = -1;
    private boolean mMuxerStarted;

    public ProcessEncoder(ProcessMuxer muxer, VideoParams params, AudioParams audioParams) throws IOException {
        mMuxer = muxer;
        mAudioParams = audioParams;
        // Halving then doubling forces even dimensions, which H.264 encoders commonly require:
        // 721x1281 becomes 720x1280.
        int width = params.getVideoWidth() / 2 * 2;
        int height = params.getVideoHeight() / 2 * 2;
        MediaFormat format = MediaFormat.createVideoFormat(VideoParams.MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, params.getBitRate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, VideoParams.FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, VideoParams.I_FRAME_INTERVAL);
        mEncoder = MediaCodec.createEncoderByType(VideoParams.MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    /** Writes what the encoder has produced; endOfStream finishes the stream and waits for its end. */
    public void drainEncoder(boolean endOfStream) {
        // After release mEncoder is null, so draining does nothing.
        if (mEncoder == null) {
            return;
        }
        if (endOfStream) {
            // With surface input, end of stream is signalled on the encoder rather than through a
            // queued buffer.
            mEncoder.signalEndOfInputStream();
        }
        while (true) {
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            // Without end of stream, an empty poll (up to 10 ms) returns so rendering can go on.
            // At end of stream, polling continues until the end-of-stream buffer appears.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The flag keeps a repeated format change from adding a second track or starting
                // the muxer twice.
                if (!mMuxerStarted) {
                    mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                    mMuxer.start();
                    mMuxerStarted = true;
                }
            } else if (index >= 0) {
                ByteBuffer data = mEncoder.getOutputBuffer(index);
                // For H.264, codec-config data is already in the output format given to addTrack.
                // Its size is set to 0 so it is not written as a sample.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0 && mMuxerStarted && data != null) {
                    // Position and limit mark the slice the muxer reads: offset 0 and size 4096
                    // cover bytes 0 to 4095.
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
                }
                // Every dequeued buffer goes back to the codec, even when nothing was written;
                // otherwise the encoder runs out of output buffers.
                mEncoder.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    public void release() {
        if (mEncoder != null) {
            try {
                // stop throws IllegalStateException in states where stopping is not allowed. It is
                // swallowed so that release still runs.
                mEncoder.stop();
            } catch (IllegalStateException ignored) {
                // not started
            }
            mEncoder.release();
            mEncoder = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        // The muxer is stopped only if it started, because stopping a MediaMuxer that never
        // started throws.
        if (mMuxerStarted) {
            mMuxer.stop();
            mMuxerStarted = false;
        }
    }
}
