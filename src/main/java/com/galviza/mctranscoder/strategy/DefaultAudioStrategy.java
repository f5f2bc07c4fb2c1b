/*
 * Decides between copying the audio and dropping it. Every input must be AAC and match the first
 * input's channel count and sample rate, and any requested value must equal the first input's.
 * Otherwise the answer is REMOVING. On success the first input's MIME, channels, rate, bit rate,
 * AAC profile and csd-0 are copied into the output format, and the track is passed through
 * untouched.
 */
package com.galviza.mctranscoder.strategy;

import android.media.MediaFormat;

import com.galviza.mctranscoder.engine.TrackStatus;

import java.util.List;

/**
 * Audio of the output. With channels and sample rate left at CHANNELS_AS_INPUT /
 * SAMPLE_RATE_AS_INPUT (-1), AAC input whose inputs all agree is copied as it is; any other input
 * is dropped, since this engine has no audio encoder path.
 */
public class DefaultAudioStrategy implements TrackStrategy {
    public static final int CHANNELS_AS_INPUT = -1;
    public static final int SAMPLE_RATE_AS_INPUT = -1;

    private final int channels;
    private final int sampleRate;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int channels = CHANNELS_AS_INPUT;
        private int sampleRate = SAMPLE_RATE_AS_INPUT;

        public Builder channels(int channels) {
            this.channels = channels;
            return this;
        }

        public Builder sampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public DefaultAudioStrategy build() {
            return new DefaultAudioStrategy(channels, sampleRate);
        }
    }

    public DefaultAudioStrategy(int channels, int sampleRate) {
        this.channels = channels;
        this.sampleRate = sampleRate;
    }

    @Override
    public TrackStatus createOutputFormat(List<MediaFormat> inputFormats, MediaFormat outputFormat) {
        if (inputFormats.isEmpty()) {
            // No audio inputs means no audio track in the output.
            return TrackStatus.ABSENT;
        }
        MediaFormat first = inputFormats.get(0);
        // Each input is compared with the first one. Example: inputs at 44100 Hz and 48000 Hz give
        // REMOVING.
        for (MediaFormat input : inputFormats) {
            if (!MediaFormat.MIMETYPE_AUDIO_AAC.equals(input.getString(MediaFormat.KEY_MIME))
                    || input.getInteger(MediaFormat.KEY_CHANNEL_COUNT) != first.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    || input.getInteger(MediaFormat.KEY_SAMPLE_RATE) != first.getInteger(MediaFormat.KEY_SAMPLE_RATE)) {
                return TrackStatus.REMOVING;
            }
        }
        // Nothing resamples or remixes, so a requested value must equal the input's. Example:
        // channels(1) with stereo input gives REMOVING.
        if ((channels != CHANNELS_AS_INPUT && channels != first.getInteger(MediaFormat.KEY_CHANNEL_COUNT))
                || (sampleRate != SAMPLE_RATE_AS_INPUT && sampleRate != first.getInteger(MediaFormat.KEY_SAMPLE_RATE))) {
            return TrackStatus.REMOVING;
        }
        // Only keys present in the first input are copied. MIME is read as a string, and the other
        // keys as integers.
        for (String key : new String[]{MediaFormat.KEY_MIME, MediaFormat.KEY_CHANNEL_COUNT,
                MediaFormat.KEY_SAMPLE_RATE, MediaFormat.KEY_BIT_RATE, MediaFormat.KEY_AAC_PROFILE}) {
            if (first.containsKey(key)) {
                if (MediaFormat.KEY_MIME.equals(key)) {
                    outputFormat.setString(key, first.getString(key));
                } else {
                    outputFormat.setInteger(key, first.getInteger(key));
                }
            }
        }
        if (first.containsKey("csd-0")) {
            // csd-0 carries the AAC codec configuration that a muxer needs for a stream that is
            // copied without re-encoding.
            outputFormat.setByteBuffer("csd-0", first.getByteBuffer("csd-0"));
        }
        return TrackStatus.PASS_THROUGH;
    }
}
