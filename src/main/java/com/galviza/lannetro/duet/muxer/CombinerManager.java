/*
 * Joins the video samples, and audio samples when audioFlag is false, of several segment files
 * into one muxed output. startCombine walks the list in order and creates and starts a single
 * muxer from the first segment's formats. It then calls muxer once for each track, which copies
 * samples with timestamps shifted by the running offset mLastPts so each segment follows the
 * previous one. Setting mCombinerDone makes the copy loop stop early.
 */
package com.galviza.lannetro.duet.muxer;

import android.media.MediaCodec;
import android.util.Log;

import com.galviza.lannetro.duet.extractor.MediaExtractorWrapper;
import com.galviza.lannetro.duet.model.SubSection;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * 功能：合成管理
 */

public class CombinerManager {
    public static final String TAG = "CombinerManager";
    /**
     * Each sample read has to fit in this buffer, because one buffer is reused for every track and
     * segment.
     */
    private static final int MAX_BUFF_SIZE = 1024 * 1024;
    private List<SubSection> mList;
    private boolean mCombinerDone;
    private ByteBuffer mBuf = ByteBuffer.allocate(MAX_BUFF_SIZE);
    private long mLastPts;
    private long mStartTime;
    private int videoTrack = -1, audioTrack = -1;
    private MediaMuxerEngine mMediaMuxer;

    public CombinerManager(List<SubSection> list) {
        mList = list;
    }

    public List<SubSection> getMList() {
        return mList;
    }

    public void setMList(List<SubSection> list) {
        mList = list;
    }

    public boolean getMCombinerDone() {
        return mCombinerDone;
    }

    public void setMCombinerDone(boolean done) {
        mCombinerDone = done;
    }

    public ByteBuffer getMBuf() {
        return mBuf;
    }

    public void setMBuf(ByteBuffer buf) {
        mBuf = buf;
    }

    public final MediaMuxerEngine getMMediaMuxer() { return mMediaMuxer; }

    public final void setMMediaMuxer(MediaMuxerEngine muxer) { this.mMediaMuxer = muxer; }

    public final long getMLastPts() {
        return mLastPts;
    }

    public final void setMLastPts(long pts) {
        mLastPts = pts;
    }

    public final int getVideoTrack() {
        return videoTrack;
    }

    public final void setVideoTrack(int track) {
        this.videoTrack = track;
    }

    public final int getAudioTrack() {
        return audioTrack;
    }

    public final void setAudioTrack(int track) {
        this.audioTrack = track;
    }

    public final long getMStartTime() {
        return mStartTime;
    }

    public final void setMStartTime(long time) { this.mStartTime = time; }

    public void startCombine(boolean audioFlag) {
        // This is a monotonic base in microseconds that is added to every written timestamp, so
        // output times start near the moment combining began rather than at zero.
        mStartTime = getPTSUs();
        long videoTime = 0l, audioTime = 0l;
        MediaExtractorWrapper mediaExtractor = null;
        MediaExtractorWrapper audioExtractor = null;

        for (SubSection subSection : getMList()) {
            mediaExtractor = new MediaExtractorWrapper(subSection.getMPath(), "video/");
            if (!audioFlag) {
                try {
                    audioExtractor = new MediaExtractorWrapper(subSection.getMPath(), "audio/");
                } catch (Exception e) {
                    audioExtractor = null;
                }
            }
            // Tracks are added and the muxer is started only for the first segment, so every later
            // segment is written into the track indices built from the first segment's formats.
            if (mMediaMuxer == null) {
                mMediaMuxer = new MediaMuxerEngine();
                if (mMediaMuxer != null) {
                    // The format count is set before addFormat: 1 for video only, raised to 2 when
                    // an audio extractor exists.
                    mMediaMuxer.setFORMAT_COUNT(1);
                }
                if (audioExtractor != null) {
                    if (mMediaMuxer != null) {
                        mMediaMuxer.setFORMAT_COUNT(2);
                    }
                    audioTrack = mMediaMuxer.addFormat(audioExtractor.getMMediaFormat());
                }
                videoTrack = mMediaMuxer.addFormat(mediaExtractor.getMMediaFormat());
                if (mMediaMuxer != null) {
                    mMediaMuxer.start();
                }
            }
            videoTime = muxer(mediaExtractor, getMBuf(), mMediaMuxer, videoTrack);
            if (audioExtractor != null) {
                audioTime = muxer(audioExtractor, getMBuf(), mMediaMuxer, audioTrack);
                // The offset advances by the later of the two tracks' last sample times; for
                // example, video ending at 4,960,000 us and audio at 5,000,000 us gives 5,000,000.
                if (videoTime <= audioTime) {
                    videoTime = audioTime;
                }
            }
            mLastPts += videoTime;
            // A 10,000 us gap separates segments, so with the example above the next segment's
            // first sample gets 5,010,000 plus mStartTime.
            mLastPts += 10000;
        }
        if (mMediaMuxer != null) {
            mMediaMuxer.stop();
        }
        Log.i(TAG, "combinedone");
    }


    /**
     * Copies samples until the extractor runs out or the done flag is set. It returns the last
     * sample's time relative to the segment's own start, or 0 if no sample was read.
     */
    private long muxer(MediaExtractorWrapper mediaExtractor, ByteBuffer buf, MediaMuxerEngine mediaMuxer, int trackIndex) {
        long lastPts = 0;
        boolean run = true;
        while (run) {
            if (getMCombinerDone()) {
                break;
            }
            int readSampleCount = mediaExtractor.readSampleData(buf);
            if (readSampleCount < 0) {
                // all samples written, the extractor is no longer needed
                mediaExtractor.release();
                break;
            }
            lastPts = mediaExtractor.getSampleTime();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            bufferInfo.offset = 0;
            bufferInfo.size = readSampleCount;
            // The output time is the sum of the segment offset, the sample's own time and the
            // base.
            bufferInfo.presentationTimeUs = mLastPts + lastPts + mStartTime;

            int flags = mediaExtractor.getSampleFlags();
            // Only the sync-frame flag is carried over; any other sample flags are dropped.
            if ((flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0) {
                bufferInfo.flags = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
            }
            // The buffer's position is reset to 0 so the muxer reads the sample from its start,
            // with the length taken from bufferInfo.size.
            buf.rewind();
            mediaMuxer.writeSampleData(trackIndex, buf, bufferInfo);
            mediaExtractor.advance();
        }
        return lastPts;
    }

    /**
     * Converts nanoseconds to microseconds, the unit that presentationTimeUs uses.
     */
    public final long getPTSUs() {
        long result = System.nanoTime() / 1000;
        return result;
    }
}
