/*
 * Supplies the video-track specifics to the shared decode base class. createMediaCodec reads the
 * track format from the extractor and picks a decoder by its MIME type. It records the frame size
 * and the duration for the base class, then binds the decoder to the Surface passed in at
 * construction, so decoded frames go straight to that surface.
 */
package com.galviza.lannetro.duet.decode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.galviza.lannetro.duet.extractor.MediaExtractorWrapper;

import java.io.IOException;

/**
 * Decodes the video track of an extractor onto a Surface (the OES texture of a renderer).
 */
public class MediaVideoDecode extends MediaBaseDecode {
    private final Surface mSurface;

    public MediaVideoDecode(MediaExtractorWrapper extractor, Surface surface) {
        super(extractor);
        mSurface = surface;
    }

    @Override
    protected String getTAG() {
        return "MediaVideoDecode";
    }

    @Override
    public MediaCodec createMediaCodec() {
        MediaFormat format = getMExtractor().getMediaFormat();
        try {
            MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            // A format without width or height keys leaves the stored size at 0 rather than
            // failing.
            setVideoWidth(getInteger(format, MediaFormat.KEY_WIDTH, 0));
            setVideoHeight(getInteger(format, MediaFormat.KEY_HEIGHT, 0));
            if (format.containsKey(MediaFormat.KEY_DURATION)) {
                setDuration(format.getLong(MediaFormat.KEY_DURATION));
            }
            // Passing the surface here makes the codec render output frames into it instead of
            // returning them as byte buffers.
            codec.configure(format, mSurface, null, 0);
            return codec;
        } catch (IOException e) {
            throw new IllegalStateException("cannot create video decoder", e);
        }
    }
}
