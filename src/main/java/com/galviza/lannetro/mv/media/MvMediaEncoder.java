/*
 * Records H.264 video from frames rendered into a codec input surface. When recording stops, it
 * also writes an AAC re-encoding of the first audio track of the music file into the same MP4, cut
 * at the last video timestamp. Call startRecord first. Call drawFrame after each rendered frame to
 * move encoded output into the muxer. stopRecord drains the end of the stream and writes the
 * audio, and release frees the codec, muxer and surface. The muxer starts lazily on the first real
 * video sample, and just before starting it declares the audio track, whose format comes from a
 * trial audio encode.
 */
package com.galviza.lannetro.mv.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import com.galviza.lannetro.media.log.LogHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes the MV frames drawn into its input surface to H.264 and, when recording stops, adds the
 * template music (decoded and encoded again as AAC, cut to the video's length) into one MP4 file.
 */
public class MvMediaEncoder {
    private static final String TAG = "MvMediaEncoder";
    private static final String VIDEO_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final String AUDIO_MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    /**
     * Wait in microseconds (10 ms) for the blocking dequeue calls; the non-final video drain polls
     * with zero instead.
     */
    private static final int TIMEOUT_US = 10000;

    private final String mOutputPath;
    private final String mAudioPath;
    private final int mWidth;
    private final int mHeight;
    private final int mFrameRate;

    private MediaCodec mVideoEncoder;
    private Surface mInputSurface;
    private MediaMuxer mMuxer;
    /**
     * Stays -1 until the encoder reports its output format; samples that arrive before that are
     * released without being written.
     */
    private int mVideoTrack = -1;
    private boolean mMuxerStarted;
    private boolean mStopped;
    /**
     * -1 means no video sample has been written yet; the first written sample's timestamp becomes
     * time zero for the file.
     */
    private long mFirstVideoPtsUs = -1;
    /**
     * Shifted timestamp of the last written video sample; stopRecord relies on it being final
     * before the audio pass uses it as the cut-off.
     */
    private long mLastVideoPtsUs;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    public MvMediaEncoder(String outputPath, String audioPath, int width, int height, int frameRate) {
        mOutputPath = outputPath;
        mAudioPath = audioPath;
        // Integer division rounds each size down to an even number, so 721 x 1281 becomes 720 x
        // 1280.
        mWidth = width / 2 * 2;
        mHeight = height / 2 * 2;
        // A zero or negative frame rate falls back to 25 fps.
        mFrameRate = frameRate > 0 ? frameRate : 25;
    }

    /** Sets up the encoder and the muxer; frames are then drawn into getInputSurface(). */
    public void startRecord() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, mWidth, mHeight);
        // Surface colour format means input comes from the Surface created below rather than from
        // queued input buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // 0.25 bits per pixel per frame, so 720 x 1280 at 25 fps gives 921600 * 25 * 0.25 =
        // 5,760,000 bit/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (0.25f * mWidth * mHeight * mFrameRate));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        // One key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mVideoEncoder = MediaCodec.createEncoderByType(VIDEO_MIME);
        mVideoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec allows createInputSurface only after configure and before start, which fixes
        // this order.
        mInputSurface = mVideoEncoder.createInputSurface();
        mVideoEncoder.start();
        // The muxer is only created here; ensureMuxerStarted starts it once both track formats are
        // known.
        mMuxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    /** Moves what the encoder has produced so far into the file; endOfStream finishes the video. */
    public void drawFrame(boolean endOfStream) {
        // Before startRecord and after release the encoder is null, so the call does nothing.
        if (mVideoEncoder == null) {
            return;
        }
        if (endOfStream) {
            mVideoEncoder.signalEndOfInputStream();
        }
        while (true) {
            // Non-final calls poll without waiting and leave at the first try-again, so the render
            // thread is not blocked; the final call waits up to 10 ms per poll.
            int index = mVideoEncoder.dequeueOutputBuffer(mBufferInfo, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // During the final drain a try-again only loops again, so this loop ends only on a
                // buffer flagged end of stream.
                if (!endOfStream) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The guard keeps a repeated format report from adding a second video track, which
                // MediaMuxer rejects once started.
                if (mVideoTrack < 0) {
                    mVideoTrack = mMuxer.addTrack(mVideoEncoder.getOutputFormat());
                }
            } else if (index >= 0) {
                ByteBuffer data = mVideoEncoder.getOutputBuffer(index);
                // Codec config buffers are not written as samples because that data already
                // travels in the format passed to addTrack.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size > 0 && data != null && mVideoTrack >= 0) {
                    // Starting here, at the first real sample, lets the audio track be declared
                    // before start, since MediaMuxer takes no tracks after start.
                    ensureMuxerStarted();
                    if (mFirstVideoPtsUs < 0) {
                        mFirstVideoPtsUs = mBufferInfo.presentationTimeUs;
                    }
                    // For example, a first pts of 5,000,000 µs makes a later 5,040,000 µs sample
                    // come out at 40,000 µs.
                    mBufferInfo.presentationTimeUs -= mFirstVideoPtsUs;
                    mLastVideoPtsUs = mBufferInfo.presentationTimeUs;
                    // Narrows the buffer to this sample's bytes, so writeSampleData sees only the
                    // valid range.
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeSampleData(mVideoTrack, data, mBufferInfo);
                }
                // Every buffer goes back to the codec, written or not; there is no output surface,
                // so render is false.
                mVideoEncoder.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Muxer index of the AAC track, or -1 when the music has no audio track or the trial encode
     * gave no format; stopRecord then writes no audio.
     */
    private int mAudioTrack = -1;

    private void ensureMuxerStarted() {
        // Runs once; later samples skip straight to writing.
        if (!mMuxerStarted) {
            mAudioTrack = addAudioTrackFormat();
            mMuxer.start();
            mMuxerStarted = true;
        }
    }

    /**
     * Built by addAudioTrackFormat and reused by both encodeAudio passes, so it must be set before
     * encodeAudio runs.
     */
    private MediaFormat mAudioEncodeFormat;

    /** The AAC track is declared before the muxer starts; its samples are written at the end. */
    private int addAudioTrackFormat() {
        // Returns -1 when the music file cannot be opened or holds no audio track.
        MediaFormat input = audioInputFormat();
        if (input == null) {
            return -1;
        }
        // The output keeps the source's sample rate and channel count because decoded PCM is
        // passed to the encoder byte for byte, with no resampling.
        int sampleRate = input.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = input.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        mAudioEncodeFormat = MediaFormat.createAudioFormat(AUDIO_MIME, sampleRate, channels);
        mAudioEncodeFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mAudioEncodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        // Encode a first buffer to learn the exact output format (with its codec config).
        MediaFormat out = encodeAudio(true);
        // -1 when the trial encode ended or failed without reporting a format.
        return out == null ? -1 : mMuxer.addTrack(out);
    }

    /**
     * Uses the same first-audio-track search as encodeAudio, so both read the same track; returns
     * null on an IOException (logged) or when no track matches, and always releases the extractor.
     */
    private MediaFormat audioInputFormat() {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(mAudioPath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    return f;
                }
            }
        } catch (IOException e) {
            LogHelper.e(TAG, "audio: " + e.getMessage());
        } finally {
            extractor.release();
        }
        return null;
    }

    /**
     * Decodes the music and encodes it as AAC. With formatOnly, stops at the encoder's output
     * format; otherwise writes the samples up to the video's length.
     */
    private MediaFormat encodeAudio(boolean formatOnly) {
        // Extractor, decoder and encoder are local to each call and released in finally, so the
        // trial pass and the final pass each read the file from its start; every loop turn does at
        // most one step of each stage.
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        try {
            extractor.setDataSource(mAudioPath);
            int track = -1;
            MediaFormat inFormat = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    inFormat = f;
                    break;
                }
            }
            if (track < 0) {
                return null;
            }
            extractor.selectTrack(track);
            decoder = MediaCodec.createDecoderByType(inFormat.getString(MediaFormat.KEY_MIME));
            decoder.configure(inFormat, null, null, 0);
            decoder.start();
            encoder = MediaCodec.createEncoderByType(AUDIO_MIME);
            encoder.configure(mAudioEncodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            // In the final pass, audio later than the last video sample is neither fed to the
            // decoder nor written; the trial pass ignores this limit.
            long endUs = mLastVideoPtsUs;
            boolean inputDone = false;
            boolean decodeDone = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo encInfo = new MediaCodec.BufferInfo();
            // Index of a decoded buffer that found no free encoder input; it is retried on the
            // next turn before any new output is taken, which keeps the PCM in order.
            int pendingOut = -1;
            while (true) {
                if (!inputDone) {
                    int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buf = decoder.getInputBuffer(in);
                        int size = extractor.readSampleData(buf, 0);
                        long time = extractor.getSampleTime();
                        // With endUs 10,000,000, a sample at 9,980,000 µs is still fed, while one
                        // at 10,023,000 µs ends the input; readSampleData's negative size at the
                        // end of the track also ends it.
                        if (size < 0 || (!formatOnly && time > endUs)) {
                            decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(in, 0, size, time, 0);
                            extractor.advance();
                        }
                    }
                }
                if (!decodeDone) {
                    // On a retry, info is not refreshed and still describes the held buffer,
                    // because nothing else writes info in between.
                    int out = pendingOut >= 0 ? pendingOut : decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    pendingOut = -1;
                    // Negative codes from the decoder, including its format change, are skipped
                    // because the PCM is copied without reading its format.
                    if (out >= 0) {
                        boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        ByteBuffer pcm = decoder.getOutputBuffer(out);
                        int encIn = encoder.dequeueInputBuffer(TIMEOUT_US);
                        if (encIn >= 0) {
                            ByteBuffer dst = encoder.getInputBuffer(encIn);
                            int n = 0;
                            if (pcm != null && info.size > 0) {
                                pcm.position(info.offset);
                                // At most one encoder input buffer's worth is copied and the rest
                                // of the decoded buffer is dropped; 8192 PCM bytes into a
                                // 4096-byte input would queue 4096.
                                pcm.limit(info.offset + Math.min(info.size, dst.remaining()));
                                n = pcm.remaining();
                                dst.put(pcm);
                            }
                            // The decoder's timestamp and end-of-stream flag are passed on, so the
                            // encoder's own end of stream follows the decoder's.
                            encoder.queueInputBuffer(encIn, 0, n, info.presentationTimeUs,
                                    eos ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                            decoder.releaseOutputBuffer(out, false);
                            if (eos) {
                                decodeDone = true;
                            }
                        } else {
                            // The decoder buffer is kept rather than released, so its PCM is not
                            // lost while the encoder is full.
                            pendingOut = out;
                        }
                    }
                }
                int encOut = encoder.dequeueOutputBuffer(encInfo, TIMEOUT_US);
                if (encOut == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (formatOnly) {
                        // The trial pass returns as soon as the format is known; finally then
                        // frees everything and nothing is written.
                        return encoder.getOutputFormat();
                    }
                } else if (encOut >= 0) {
                    ByteBuffer data = encoder.getOutputBuffer(encOut);
                    boolean config = (encInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                    // Only the final pass writes, and only non-config samples at or before the
                    // cut-off on an added track.
                    if (!formatOnly && !config && encInfo.size > 0 && data != null && mAudioTrack >= 0
                            && encInfo.presentationTimeUs <= endUs) {
                        data.position(encInfo.offset);
                        data.limit(encInfo.offset + encInfo.size);
                        mMuxer.writeSampleData(mAudioTrack, data, encInfo);
                    }
                    encoder.releaseOutputBuffer(encOut, false);
                    if ((encInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // The encoder's end of stream is the normal exit of the final pass, which
                        // returns null.
                        return null;
                    }
                } else if (decodeDone && inputDone && encOut == MediaCodec.INFO_TRY_AGAIN_LATER && formatOnly) {
                    return null;
                }
            }
        } catch (IOException | RuntimeException e) {
            // Any failure is logged and handled like a missing track, so the video still gets
            // written.
            LogHelper.e(TAG, "audio encode failed: " + e.getMessage());
            return null;
        } finally {
            // finally also runs on the early returns; stop may throw on a codec that never
            // started, so it is wrapped and release still runs.
            extractor.release();
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (RuntimeException ignored) {
                    // already stopped
                }
                decoder.release();
            }
            if (encoder != null) {
                try {
                    encoder.stop();
                } catch (RuntimeException ignored) {
                    // already stopped
                }
                encoder.release();
            }
        }
    }

    /** Finishes the video, adds the music and closes the file. Later calls do nothing. */
    public synchronized void stopRecord() {
        // Does nothing before startRecord, after release, or on a second call; synchronized so two
        // concurrent callers cannot both finish the file.
        if (mStopped || mVideoEncoder == null) {
            return;
        }
        mStopped = true;
        // Draining the end of the video first fixes mLastVideoPtsUs before the audio pass uses it
        // as the cut-off.
        drawFrame(true);
        // If no video sample was ever written the muxer never started, so neither audio nor muxer
        // stop happens.
        if (mMuxerStarted) {
            if (mAudioTrack >= 0) {
                // The audio samples are written in one pass, after all the video samples.
                encodeAudio(false);
            }
            mMuxer.stop();
            mMuxerStarted = false;
        }
    }

    public void release() {
        // After release the encoder is null, so drawFrame returns at once and stopRecord does
        // nothing; each field is nulled so a repeat call does nothing.
        if (mVideoEncoder != null) {
            try {
                mVideoEncoder.stop();
            } catch (RuntimeException ignored) {
                // not started or already stopped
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
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
    }
}
