/*
 * Wraps a MediaExtractor for one track. The constructor opens the file and selects the first track
 * whose MIME type matches the prefix. readBuffer then pulls samples in order and keeps each one's
 * timestamp and flags for getCurrentTimestamp and getSampleFlag. seek and setStartPosition move
 * the reader, and stop releases it; no other call may follow stop.
 */
package com.galviza.lannetro.media.extractor;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads one track of a file (the first whose MIME type starts with the given prefix), one sample at a time.
 */
public class TrackExtractor implements IExtractor {
    private final MediaExtractor mExtractor = new MediaExtractor();
    /**
     * Stays -1 when no track matches, and getFormat then returns null.
     */
    private int mTrack = -1;
    private long mCurrentTimestamp;
    private long mStartPosition;
    private int mSampleFlag;

    public TrackExtractor(String path, String mimePrefix) {
        try {
            mExtractor.setDataSource(path);
        } catch (IOException e) {
            // An unreadable path surfaces as an unchecked IllegalArgumentException that carries
            // the IOException.
            throw new IllegalArgumentException("cannot read " + path, e);
        }
        for (int i = 0; i < mExtractor.getTrackCount(); i++) {
            String mime = mExtractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                mTrack = i;
                mExtractor.selectTrack(i);
                break;
            }
        }
    }

    @Override
    public MediaFormat getFormat() {
        return mTrack < 0 ? null : mExtractor.getTrackFormat(mTrack);
    }

    /** Reads the next sample; -1 at the end of the track. */
    @Override
    public int readBuffer(ByteBuffer byteBuffer) {
        // clear resets the buffer so the sample is written from offset 0 over any earlier
        // contents.
        byteBuffer.clear();
        int size = mExtractor.readSampleData(byteBuffer, 0);
        if (size < 0) {
            return -1;
        }
        // Timestamp and flags are taken before advance, which moves the reader on to the next
        // sample.
        mCurrentTimestamp = mExtractor.getSampleTime();
        mSampleFlag = mExtractor.getSampleFlags();
        mExtractor.advance();
        return size;
    }

    @Override
    public long getCurrentTimestamp() {
        return mCurrentTimestamp;
    }

    /** Seeks to the key frame at or before pos (us); returns where it landed. */
    @Override
    public long seek(long pos) {
        // With key frames every second, seek(2500000) lands at 2000000.
        mExtractor.seekTo(pos, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        return mExtractor.getSampleTime();
    }

    @Override
    public void stop() {
        mExtractor.release();
    }

    @Override
    public int getTrack() {
        return mTrack;
    }

    @Override
    public void setStartPosition(long offset) {
        // The reader is moved to the sync frame at or before offset, in microseconds.
        mStartPosition = offset;
        seek(offset);
    }

    @Override
    public long getSampleFlag() {
        return mSampleFlag;
    }
}
