/*
 * Builds an H.264 encoder format from Options fixed through the Builder. The size, frame rate,
 * key-frame interval and bit rate never depend on the inputs. The only effect on the inputs is
 * that any format without a frame rate is given the target one. The answer is always COMPRESSING,
 * so video is re-encoded whatever its source codec.
 */
package com.galviza.mctranscoder.strategy;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.galviza.mctranscoder.engine.TrackStatus;

import java.util.List;

/**
 * Re-encodes video to H.264 at a fixed size, frame rate and key-frame interval.
 */
public class DefaultVideoStrategy implements TrackStrategy {
    public static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    public static final int DEFAULT_FRAME_RATE = 30;
    public static final float DEFAULT_KEY_FRAME_INTERVAL = 1;
    /**
     * Marks that no bit rate was requested, and createOutputFormat then estimates one.
     */
    public static final long BITRATE_UNKNOWN = Long.MIN_VALUE;

    private final Options options;

    /**
     * Fields keep the defaults above unless the Builder sets them. Width and height have no
     * default and are not checked.
     */
    public static class Options {
        int width;
        int height;
        long targetBitRate = BITRATE_UNKNOWN;
        int targetFrameRate = DEFAULT_FRAME_RATE;
        float targetKeyFrameInterval = DEFAULT_KEY_FRAME_INTERVAL;
    }

    public static Builder exact(int width, int height) {
        return new Builder(width, height);
    }

    public static class Builder {
        private final Options options = new Options();

        Builder(int width, int height) {
            options.width = width;
            options.height = height;
        }

        public Builder bitRate(long bitRate) {
            options.targetBitRate = bitRate;
            return this;
        }

        public Builder frameRate(int frameRate) {
            options.targetFrameRate = frameRate;
            return this;
        }

        public Builder keyFrameInterval(float keyFrameInterval) {
            options.targetKeyFrameInterval = keyFrameInterval;
            return this;
        }

        public DefaultVideoStrategy build() {
            return new DefaultVideoStrategy(options);
        }
    }

    public DefaultVideoStrategy(Options options) {
        this.options = options;
    }

    public int getWidth() {
        return options.width;
    }

    public int getHeight() {
        return options.height;
    }

    @Override
    public TrackStatus createOutputFormat(List<MediaFormat> inputFormats, MediaFormat outputFormat) {
        int frameRate = options.targetFrameRate;
        // An input without a frame rate gets the target one, which changes the caller's
        // MediaFormat objects in place.
        for (MediaFormat input : inputFormats) {
            if (!input.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                input.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            }
        }
        long bitRate = options.targetBitRate == BITRATE_UNKNOWN
                ? estimateBitRate(options.width, options.height, frameRate) : options.targetBitRate;
        outputFormat.setString(MediaFormat.KEY_MIME, MIME_TYPE);
        outputFormat.setInteger(MediaFormat.KEY_WIDTH, options.width);
        outputFormat.setInteger(MediaFormat.KEY_HEIGHT, options.height);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        outputFormat.setFloat(MediaFormat.KEY_I_FRAME_INTERVAL, options.targetKeyFrameInterval);
        // The Surface colour format tells the encoder to take its frames from an input Surface,
        // not from byte buffers.
        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // MediaFormat stores the bit rate as an int, so the long is narrowed here.
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, (int) bitRate);
        return TrackStatus.COMPRESSING;
    }

    /** About 0.25 bits per pixel per frame, the usual figure for H.264 at good quality. */
    private static long estimateBitRate(int width, int height, int frameRate) {
        // Worked in float and then truncated. Example: 1920×1080 at 30 fps gives 15,552,000.
        return (long) (0.25F * width * height * frameRate);
    }
}
