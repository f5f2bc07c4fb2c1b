/*
 * Supplies the audio-track details to the shared decode base class. Channel count and sample rate
 * are read from the extractor's track format, and the base class values are used when a key is
 * missing. createMediaCodec builds a decoder for the track's MIME type, records the duration if
 * the format has one, and configures the decoder without an output surface, so decoded samples
 * come back in the codec's own output buffers.
 */
package com.galviza.lannetro.duet.decode;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.galviza.lannetro.duet.extractor.MediaExtractorWrapper;

import java.io.IOException;

/**
 * Decodes the music (audio track) of an extractor to PCM, handed out through the decode
 * callback.
 */
public class MediaMusicDecode extends MediaBaseDecode {

    public MediaMusicDecode(MediaExtractorWrapper extractor) {
        super(extractor);
    }

    @Override
    protected String getTAG() {
        return "MediaMusicDecode";
    }

    @Override
    public int getAudioChannels() {
        // When the track format has no channel-count key, the base class value is returned
        // unchanged.
        return getInteger(getMExtractor().getMediaFormat(), MediaFormat.KEY_CHANNEL_COUNT, super.getAudioChannels());
    }

    @Override
    public int getAudioSampleRate() {
        return getInteger(getMExtractor().getMediaFormat(), MediaFormat.KEY_SAMPLE_RATE, super.getAudioSampleRate());
    }

    @Override
    public MediaCodec createMediaCodec() {
        MediaFormat format = getMExtractor().getMediaFormat();
        try {
            // The IOException from decoder creation is rethrown as an unchecked
            // IllegalStateException, so callers never get a half-built codec.
            MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            if (format.containsKey(MediaFormat.KEY_DURATION)) {
                setDuration(format.getLong(MediaFormat.KEY_DURATION));
            }
            codec.configure(format, null, null, 0);
            return codec;
        } catch (IOException e) {
            throw new IllegalStateException("cannot create audio decoder", e);
        }
    }
}
