/*
 * Muxes the tracks into an MPEG-4 file. MediaMuxer accepts tracks only before start and samples
 * only after it, so statuses decide which tracks are waited for. Each first format per track
 * triggers a start check, and samples written earlier are queued as copies. The copies are needed
 * because the caller returns its codec buffer to the encoder right after writeTrack.
 */
package com.galviza.mctranscoder.sink;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.galviza.mctranscoder.engine.TrackStatus;
import com.galviza.mctranscoder.engine.TrackType;
import com.galviza.mctranscoder.internal.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Writes the tracks to an MP4 file with MediaMuxer. Samples that arrive before every
 * transcoded track has its format are kept and written once the muxer starts.
 */
public class DefaultDataSink implements DataSink {
    private static final Logger LOG = new Logger("DefaultDataSink");

    private final MediaMuxer mMuxer;
    /**
     * Last status given per track. A type with no entry here is neither waited for nor added to
     * the muxer.
     */
    private final EnumMap<TrackType, TrackStatus> mStatus = new EnumMap<>(TrackType.class);
    private final EnumMap<TrackType, MediaFormat> mFormat = new EnumMap<>(TrackType.class);
    /**
     * Muxer track index per type, filled only when the muxer starts and only for transcoded
     * tracks.
     */
    private final EnumMap<TrackType, Integer> mMuxerIndex = new EnumMap<>(TrackType.class);
    private final List<Pending> mPending = new ArrayList<>();
    private boolean mMuxerStarted;

    /**
     * Owns a copy of just the sample bytes and rebases the info to offset 0. Example: offset 16
     * and size 100 give a 100-byte direct buffer with info offset 0, size 100 and the same time
     * and flags.
     */
    private static class Pending {
        final TrackType type;
        final ByteBuffer data;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        Pending(TrackType type, ByteBuffer src, MediaCodec.BufferInfo srcInfo) {
            this.type = type;
            data = ByteBuffer.allocateDirect(srcInfo.size);
            // A duplicate is cut to offset..offset+size so the caller's buffer keeps its own
            // position and limit.
            ByteBuffer dup = src.duplicate();
            dup.position(srcInfo.offset);
            dup.limit(srcInfo.offset + srcInfo.size);
            data.put(dup);
            // flip sets position 0 and limit size, so the muxer reads exactly the copied bytes.
            data.flip();
            info.set(0, srcInfo.size, srcInfo.presentationTimeUs, srcInfo.flags);
        }
    }

    public DefaultDataSink(String outputFilePath) {
        try {
            mMuxer = new MediaMuxer(outputFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            // A failure to open the output file is rethrown unchecked, so construction either
            // yields a muxer or throws.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setOrientation(int orientation) {
        // MediaMuxer accepts an orientation hint only before start, so this must come before the
        // last awaited track format.
        mMuxer.setOrientationHint(orientation);
    }

    @Override
    public void setTrackStatus(TrackType type, TrackStatus status) {
        mStatus.put(type, status);
    }

    @Override
    public void setTrackFormat(TrackType type, MediaFormat format) {
        // Only the first format of a track is kept. Repeats return before the start check.
        if (mFormat.containsKey(type)) {
            return;
        }
        mFormat.put(type, format);
        maybeStart();
    }

    private void maybeStart() {
        if (mMuxerStarted) {
            return;
        }
        // Any transcoded track still without a format postpones the start. The next setTrackFormat
        // tries again.
        for (TrackType type : TrackType.values()) {
            TrackStatus status = mStatus.get(type);
            if (status != null && status.isTranscoding() && !mFormat.containsKey(type)) {
                return;
            }
        }
        // Every track must be added before start(), because the muxer refuses addTrack once
        // started.
        for (TrackType type : TrackType.values()) {
            TrackStatus status = mStatus.get(type);
            if (status != null && status.isTranscoding()) {
                mMuxerIndex.put(type, mMuxer.addTrack(mFormat.get(type)));
            }
        }
        mMuxer.start();
        mMuxerStarted = true;
        // Queued samples are written in arrival order, which keeps each track's samples in the
        // order they were given.
        for (Pending p : mPending) {
            mMuxer.writeSampleData(mMuxerIndex.get(p.type), p.data, p.info);
        }
        mPending.clear();
        LOG.i("muxer started");
    }

    @Override
    public void writeTrack(TrackType type, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
        // After start, samples go straight to the muxer. Before start, they are copied into a
        // Pending, since the buffer and info are reused once this returns.
        if (mMuxerStarted) {
            mMuxer.writeSampleData(mMuxerIndex.get(type), byteBuffer, bufferInfo);
        } else {
            mPending.add(new Pending(type, byteBuffer, bufferInfo));
        }
    }

    @Override
    public void stop() {
        // stop runs only on a started muxer, and the flag is cleared so a second stop does
        // nothing.
        if (mMuxerStarted) {
            mMuxer.stop();
            mMuxerStarted = false;
        }
    }

    @Override
    public void release() {
        // Exceptions from release are logged, not thrown, so teardown carries on.
        try {
            mMuxer.release();
        } catch (Exception e) {
            LOG.w("release", e);
        }
    }
}
