/*
 * Wraps an Android MediaMuxer that writes an MPEG-4 file at the given path. Callers add each
 * track, then call start, write encoded samples by track index, and finally call stop. Stop
 * releases the muxer and clears the field, so any later start or write calls are skipped.
 */
package com.galviza.lannetro.media.process;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * mux audio & video
 */
public class ProcessMuxer {

    private MediaMuxer mMediaMuxer;

    public ProcessMuxer(String outputPath) throws IOException {
        // Creates the output file at once, so an IOException here means the path could not be
        // opened for writing.
        mMediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public void start() {
        if (null != mMediaMuxer) {
            mMediaMuxer.start();
        }
    }

    public void stop() {
        if (null != mMediaMuxer) {
            mMediaMuxer.stop();
            mMediaMuxer.release();
            // Clearing the field makes a second stop harmless.
            mMediaMuxer = null;
        }
    }

    public int addTrack(MediaFormat outputFormat) {
        // MediaMuxer accepts tracks only before start, and each returned index is what
        // writeSampleData expects.
        return mMediaMuxer.addTrack(outputFormat);
    }

    public void writeSampleData(int outTrackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (null != mMediaMuxer) {
            mMediaMuxer.writeSampleData(outTrackIndex, buffer, info);
        }
    }


}
