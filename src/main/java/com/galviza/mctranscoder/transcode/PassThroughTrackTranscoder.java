/*
 * Copies one track's samples straight from a DataSource to a DataSink, without decoding them. It
 * copies one sample on each transcode() call. setUp must run first: it selects the track,
 * allocates the reused read buffer and hands the source's format unchanged to the sink. Each
 * transcode call reads a sample, moves its timestamp through the TimeInterpolator plus the output
 * offset, and writes it. This goes on until the source drains or the caller forces end of stream;
 * release then frees the track.
 */
package com.galviza.mctranscoder.transcode;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.galviza.mctranscoder.engine.TrackType;
import com.galviza.mctranscoder.sink.DataSink;
import com.galviza.mctranscoder.source.DataSource;
import com.galviza.mctranscoder.time.TimeInterpolator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Copies the samples of a track from the source to the sink without decoding them.
 */
public class PassThroughTrackTranscoder implements TrackTranscoder {
    private final DataSource mDataSource;
    private final DataSink mDataSink;
    private final DataSource.Chunk mDataChunk = new DataSource.Chunk();
    private final TrackType mTrackType;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private final TimeInterpolator mTimeInterpolator;
    private boolean mIsEOS;
    /**
     * Added to every interpolated timestamp. For example, a sample at 40,000 us, with an
     * interpolator that leaves it unchanged and an offset of 1,000,000 us, is written at 1,040,000
     * us.
     */
    private long mOutputOffsetUs;
    private long mLastOutputUs;

    public PassThroughTrackTranscoder(DataSource dataSource, DataSink dataSink, TrackType trackType,
                                      TimeInterpolator timeInterpolator) {
        mDataSource = dataSource;
        mDataSink = dataSink;
        mTrackType = trackType;
        mTimeInterpolator = timeInterpolator;
    }

    public void setOutputOffsetUs(long offsetUs) {
        mOutputOffsetUs = offsetUs;
    }

    public long getLastOutputUs() {
        return mLastOutputUs;
    }

    @Override
    public void setUp(MediaFormat desiredOutputFormat) {
        mDataSource.selectTrack(mTrackType);
        MediaFormat format = mDataSource.getTrackFormat(mTrackType);
        // Falls back to a 256 KB buffer when the format gives no maximum sample size.
        int size = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
        mDataChunk.buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        mDataSink.setTrackFormat(mTrackType, format);
    }

    @Override
    public boolean transcode(boolean forceInputEos) {
        // Returns true only when a sample was written or end of stream was just reached. Once
        // ended, every later call reports no progress.
        if (mIsEOS) {
            return false;
        }
        if (mDataSource.isDrained() || forceInputEos) {
            mIsEOS = true;
            return true;
        }
        if (!mDataSource.canReadTrack(mTrackType)) {
            return false;
        }
        // clear() resets position and limit, so readTrack fills the reused buffer from the start.
        mDataChunk.buffer.clear();
        mDataSource.readTrack(mDataChunk);
        long timestampUs = mTimeInterpolator.interpolate(mTrackType, mDataChunk.timestampUs) + mOutputOffsetUs;
        int flags = mDataChunk.isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
        mBufferInfo.set(0, mDataChunk.bytes, timestampUs, flags);
        mLastOutputUs = timestampUs;
        mDataSink.writeTrack(mTrackType, mDataChunk.buffer, mBufferInfo);
        return true;
    }

    @Override
    public boolean isFinished() {
        return mIsEOS;
    }

    @Override
    public void release() {
        mDataSource.releaseTrack(mTrackType);
    }
}
