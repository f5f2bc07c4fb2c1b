/*
 * Reads a file through a MediaExtractor that is opened on first use. It keeps the first video
 * track and the first audio track found and ignores all others. The extractor yields samples of
 * all selected tracks in file order, so canReadTrack tells whose sample is next and readTrack
 * copies that sample and advances. Rotation and duration come from a separately opened
 * MediaMetadataRetriever, unless the video format already carries a rotation. release drops the
 * extractor, the retriever and the track tables, and the next call reopens the file.
 */
package com.galviza.mctranscoder.source;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.galviza.mctranscoder.engine.TrackType;
import com.galviza.mctranscoder.internal.Logger;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;

/**
 * A DataSource over a file, read with MediaExtractor.
 */
public class FilePathDataSource implements DataSource {
    private static final Logger LOG = new Logger("FilePathDataSource");

    private final String mPath;
    private MediaExtractor mExtractor;
    private MediaMetadataRetriever mMetadata;
    /**
     * Extractor track index per type. Every per-type method treats a type missing here as absent
     * from the file.
     */
    private final EnumMap<TrackType, Integer> mIndex = new EnumMap<>(TrackType.class);
    private final EnumMap<TrackType, MediaFormat> mFormat = new EnumMap<>(TrackType.class);
    /**
     * Tracks currently selected, so that selectTrack and unselectTrack reach the extractor once
     * per track.
     */
    private final EnumSet<TrackType> mSelected = EnumSet.noneOf(TrackType.class);
    private long mLastTimestampUs;
    /**
     * Marks the extractor and the track tables as built. release clears it, so the next use
     * rebuilds them.
     */
    private boolean mInitialized;

    public FilePathDataSource(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    private void ensureExtractor() {
        if (mInitialized) {
            return;
        }
        mInitialized = true;
        mExtractor = new MediaExtractor();
        try {
            mExtractor.setDataSource(mPath);
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + mPath, e);
        }
        // Every track is scanned once and the lowest-indexed match per kind wins. Example: audio
        // at indices 1 and 2 keeps index 1.
        for (int i = 0; i < mExtractor.getTrackCount(); i++) {
            MediaFormat format = mExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // A track without a MIME type cannot be classed as video or audio, so it is skipped.
            if (mime == null) {
                continue;
            }
            if (mime.startsWith("video/") && !mIndex.containsKey(TrackType.VIDEO)) {
                mIndex.put(TrackType.VIDEO, i);
                mFormat.put(TrackType.VIDEO, format);
            } else if (mime.startsWith("audio/") && !mIndex.containsKey(TrackType.AUDIO)) {
                mIndex.put(TrackType.AUDIO, i);
                mFormat.put(TrackType.AUDIO, format);
            }
        }
    }

    private void ensureMetadata() {
        if (mMetadata == null) {
            mMetadata = new MediaMetadataRetriever();
            mMetadata.setDataSource(mPath);
        }
    }

    /**
     * Opens the extractor if needed, so subclasses can seek or read sample times.
     */
    protected MediaExtractor getExtractor() {
        ensureExtractor();
        return mExtractor;
    }

    @Override
    public int getOrientation() {
        MediaFormat format = getTrackFormat(TrackType.VIDEO);
        // A rotation already present in the video format is used at once, with no retriever
        // opened.
        if (format != null && format.containsKey("rotation-degrees")) {
            return format.getInteger("rotation-degrees");
        }
        int degrees;
        try {
            ensureMetadata();
            String rotation = mMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // A missing rotation value means 0. An unreadable value or a retriever failure also
            // yields 0.
            degrees = rotation == null ? 0 : Integer.parseInt(rotation);
        } catch (RuntimeException e) {
            degrees = 0;
        }
        // The decoder format carries the same value, so both readings agree.
        if (format != null) {
            // Storing the value in the cached format object also lets the next call take the fast
            // path above.
            format.setInteger("rotation-degrees", degrees);
        }
        return degrees;
    }

    @Override
    public long getDurationUs() {
        try {
            ensureMetadata();
            String duration = mMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is in milliseconds. Example: "5000" becomes 5,000,000 µs. A
            // missing or unreadable value gives -1.
            return duration == null ? -1 : Long.parseLong(duration) * 1000;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    @Override
    public MediaFormat getTrackFormat(TrackType type) {
        ensureExtractor();
        return mFormat.get(type);
    }

    @Override
    public void selectTrack(TrackType type) {
        ensureExtractor();
        Integer index = mIndex.get(type);
        // add returns false for a track already selected, so repeat calls neither reselect nor run
        // onTrackSelected again. A type with no track does nothing.
        if (index != null && mSelected.add(type)) {
            mExtractor.selectTrack(index);
            // Runs right after the extractor selects the track, once per selection.
            onTrackSelected(type);
        }
    }

    /** Called once a track is selected; subclasses may seek here. */
    protected void onTrackSelected(TrackType type) {
    }

    @Override
    public boolean canReadTrack(TrackType type) {
        ensureExtractor();
        Integer index = mIndex.get(type);
        // The stored index is never negative, so at end of input, when getSampleTrackIndex is -1,
        // this is false.
        return index != null && mExtractor.getSampleTrackIndex() == index;
    }

    @Override
    public void readTrack(Chunk chunk) {
        ensureExtractor();
        // The index is taken before advance(), for the log line.
        int index = mExtractor.getSampleTrackIndex();
        chunk.bytes = mExtractor.readSampleData(chunk.buffer, 0);
        // readSampleData returns -1 when no sample is left, and that is clamped so the caller
        // never sees a negative size.
        if (chunk.bytes < 0) {
            chunk.bytes = 0;
        }
        chunk.isKeyFrame = (mExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
        chunk.timestampUs = mExtractor.getSampleTime();
        // Stores the raw file time. Later changes to chunk.timestampUs by a subclass do not reach
        // getReadUs.
        mLastTimestampUs = chunk.timestampUs;
        // Moves to the next sample in file order, which may belong to another selected track.
        mExtractor.advance();
        LOG.v("read track " + index + " at " + chunk.timestampUs);
    }

    @Override
    public long getReadUs() {
        return mLastTimestampUs;
    }

    @Override
    public boolean isDrained() {
        ensureExtractor();
        // A negative index means no sample is left on any selected track.
        return mExtractor.getSampleTrackIndex() < 0;
    }

    @Override
    public void releaseTrack(TrackType type) {
        // This never opens the extractor. If the extractor was never opened, mIndex is empty and
        // nothing happens.
        Integer index = mIndex.get(type);
        if (index != null && mSelected.remove(type)) {
            mExtractor.unselectTrack(index);
        }
    }

    @Override
    public void release() {
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
        if (mMetadata != null) {
            try {
                // Errors from the retriever are ignored, so the rest of the state is still reset.
                mMetadata.release();
            } catch (Exception ignored) {
                // nothing to do
            }
            mMetadata = null;
        }
        // With the flag and the tables cleared, the next call reopens the file and scans its
        // tracks again.
        mSelected.clear();
        mInitialized = false;
        mIndex.clear();
        mFormat.clear();
    }
}
