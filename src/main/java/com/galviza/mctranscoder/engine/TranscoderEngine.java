/*
 * Drives one transcode on the calling thread. run first picks a status and output format per track
 * from the strategies and lets the validator stop the job, then opens the sink and steps one
 * transcoder per type in a loop, building the next source's transcoder when one finishes. Per-type
 * maps hold the current source index, its transcoder and the timeline offset where the next source
 * starts. Any failure or interrupt releases everything and deletes the output file.
 */
package com.galviza.mctranscoder.engine;

import android.media.MediaFormat;

import com.galviza.mctranscoder.MCTranscoder;
import com.galviza.mctranscoder.TranscoderListener;
import com.galviza.mctranscoder.TranscoderOptions;
import com.galviza.mctranscoder.internal.Logger;
import com.galviza.mctranscoder.sink.DataSink;
import com.galviza.mctranscoder.sink.DefaultDataSink;
import com.galviza.mctranscoder.source.DataSource;
import com.galviza.mctranscoder.strategy.TrackStrategy;
import com.galviza.mctranscoder.transcode.BaseTrackTranscoder;
import com.galviza.mctranscoder.transcode.PassThroughTrackTranscoder;
import com.galviza.mctranscoder.transcode.TrackTranscoder;
import com.galviza.mctranscoder.transcode.VideoTrackTranscoder;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Runs one transcode on the calling thread: the data sources of each track are transcoded one
 * after the other into one output, each placed after the previous one on the timeline.
 */
public class TranscoderEngine {
    private static final Logger LOG = new Logger("TranscoderEngine");
    /**
     * Milliseconds slept when a pass over the tracks did no work, to avoid spinning.
     */
    private static final long SLEEP_TO_WAIT_TRACK_TRANSCODERS = 10;
    /**
     * Progress is reported once every 10 loop passes.
     */
    private static final long PROGRESS_INTERVAL_STEPS = 10;

    private final TranscoderOptions mOptions;
    private final TranscoderListener mListener;
    private final EnumMap<TrackType, TrackStatus> mStatus = new EnumMap<>(TrackType.class);
    private final EnumMap<TrackType, MediaFormat> mOutputFormat = new EnumMap<>(TrackType.class);
    /**
     * Index of the source being transcoded per type; reaching the list size means that type is
     * done.
     */
    private final EnumMap<TrackType, Integer> mCurrent = new EnumMap<>(TrackType.class);
    private final EnumMap<TrackType, TrackTranscoder> mTranscoder = new EnumMap<>(TrackType.class);
    /**
     * Output time in microseconds where the current source starts.
     */
    private final EnumMap<TrackType, Long> mOffsetUs = new EnumMap<>(TrackType.class);
    private DataSink mDataSink;

    public TranscoderEngine(TranscoderOptions options, TranscoderListener listener) {
        mOptions = options;
        mListener = listener;
    }

    private List<DataSource> sources(TrackType type) {
        return type == TrackType.VIDEO ? mOptions.getVideoDataSources() : mOptions.getAudioDataSources();
    }

    public void transcode() {
        try {
            // false means the validator declined; nothing was written.
            boolean done = run();
            if (done) {
                mListener.onTranscodeCompleted(MCTranscoder.SUCCESS_TRANSCODED);
            } else {
                mListener.onTranscodeCompleted(MCTranscoder.SUCCESS_NOT_NEEDED);
            }
        } catch (InterruptedException e) {
            LOG.i("Transcode canceled.");
            cleanup(true);
            mListener.onTranscodeCanceled();
        } catch (Throwable e) {
            LOG.e("Unexpected error while transcoding.", e);
            cleanup(true);
            mListener.onTranscodeFailed(e);
        }
    }

    private boolean run() throws InterruptedException {
        for (TrackType type : TrackType.values()) {
            List<MediaFormat> inputs = new ArrayList<>();
            for (DataSource source : sources(type)) {
                MediaFormat format = source.getTrackFormat(type);
                if (format != null) {
                    inputs.add(format);
                }
            }
            TrackStrategy strategy = type == TrackType.VIDEO
                    ? mOptions.getVideoTrackStrategy() : mOptions.getAudioTrackStrategy();
            TrackStatus status;
            MediaFormat output = new MediaFormat();
            // A track is written only if every source has it; e.g. 2 of 3 sources with audio gives
            // REMOVING, 0 of 3 gives ABSENT.
            if (inputs.isEmpty() || inputs.size() != sources(type).size()) {
                status = inputs.isEmpty() ? TrackStatus.ABSENT : TrackStatus.REMOVING;
            } else if (strategy == null) {
                status = TrackStatus.REMOVING;
            } else {
                status = strategy.createOutputFormat(inputs, output);
            }
            mStatus.put(type, status);
            mOutputFormat.put(type, output);
            // Every type gets index 0 and offset 0, even absent ones, since later code unboxes
            // these values without null checks.
            mCurrent.put(type, 0);
            mOffsetUs.put(type, 0L);
        }
        TrackStatus video = mStatus.get(TrackType.VIDEO);
        TrackStatus audio = mStatus.get(TrackType.AUDIO);
        LOG.i("video: " + video + " audio: " + audio);
        if (!mOptions.getValidator().validate(video, audio)) {
            return false;
        }
        // A validator that accepts two non-written tracks ends in failure here, which also deletes
        // the output path.
        if (!video.isTranscoding() && !audio.isTranscoding()) {
            throw new IllegalStateException("no track to write");
        }

        // The sink is opened only after validation, so a declined job creates no output.
        mDataSink = new DefaultDataSink(mOptions.getOutputPath());
        for (TrackType type : TrackType.values()) {
            mDataSink.setTrackStatus(type, mStatus.get(type));
        }

        long totalUs = 0;
        // Progress follows video when it is written, otherwise audio; negative source durations
        // count as 0 in the total.
        TrackType progressType = video.isTranscoding() ? TrackType.VIDEO : TrackType.AUDIO;
        for (DataSource source : sources(progressType)) {
            totalUs += Math.max(0, source.getDurationUs());
        }

        long loopCount = 0;
        while (true) {
            boolean allDone = true;
            boolean stepped = false;
            for (TrackType type : TrackType.values()) {
                if (!mStatus.get(type).isTranscoding()) {
                    continue;
                }
                // Builds the next source's transcoder when none is active; null means the type has
                // run out of sources.
                TrackTranscoder transcoder = currentTranscoder(type);
                if (transcoder == null) {
                    continue;
                }
                allDone = false;
                // A pass in which no transcoder reports work ends in a short sleep.
                stepped |= transcoder.transcode(false);
                if (transcoder.isFinished()) {
                    // Finishing a source counts as work, so the loop moves on to the next source
                    // without sleeping.
                    finishCurrent(type, transcoder);
                    stepped = true;
                }
            }
            if (allDone) {
                break;
            }
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            if (++loopCount % PROGRESS_INTERVAL_STEPS == 0 && totalUs > 0) {
                // E.g. 3,000,000 µs written of a 12,000,000 µs total gives 0.25; capped at 1.0
                // because written time can pass the summed durations.
                double progress = Math.min(1.0, (double) writtenUs(progressType) / totalUs);
                mListener.onTranscodeProgress(progress);
            }
            if (!stepped) {
                Thread.sleep(SLEEP_TO_WAIT_TRACK_TRANSCODERS);
            }
        }
        mListener.onTranscodeProgress(1.0);
        // The sink is stopped before cleanup(false) releases it, and the output file is kept.
        mDataSink.stop();
        cleanup(false);
        return true;
    }

    private long writtenUs(TrackType type) {
        // Only these two transcoder classes report a last output time; the current offset wins
        // when larger or when no transcoder is active.
        TrackTranscoder t = mTranscoder.get(type);
        long last = 0;
        if (t instanceof BaseTrackTranscoder) {
            last = ((BaseTrackTranscoder) t).getLastOutputUs();
        } else if (t instanceof PassThroughTrackTranscoder) {
            last = ((PassThroughTrackTranscoder) t).getLastOutputUs();
        }
        return Math.max(last, mOffsetUs.get(type));
    }

    private TrackTranscoder currentTranscoder(TrackType type) {
        TrackTranscoder transcoder = mTranscoder.get(type);
        if (transcoder != null) {
            return transcoder;
        }
        int index = mCurrent.get(type);
        List<DataSource> list = sources(type);
        if (index >= list.size()) {
            return null;
        }
        DataSource source = list.get(index);
        long offset = mOffsetUs.get(type);
        if (mStatus.get(type) == TrackStatus.PASS_THROUGH) {
            PassThroughTrackTranscoder t = new PassThroughTrackTranscoder(source, mDataSink, type,
                    mOptions.getTimeInterpolator());
            // Shifts this source's timestamps to follow the sources before it on the timeline.
            t.setOutputOffsetUs(offset);
            transcoder = t;
        } else {
            VideoTrackTranscoder t = new VideoTrackTranscoder(source, mDataSink,
                    mOptions.getTimeInterpolator(), 0, mOptions);
            t.setOutputOffsetUs(offset);
            transcoder = t;
        }
        transcoder.setUp(mOutputFormat.get(type));
        mTranscoder.put(type, transcoder);
        return transcoder;
    }

    private void finishCurrent(TrackType type, TrackTranscoder transcoder) {
        int index = mCurrent.get(type);
        DataSource source = sources(type).get(index);
        long duration = source.getDurationUs();
        long offset = mOffsetUs.get(type);
        // The next source starts after this one's duration, e.g. offset 5,000,000 after a 5 s
        // clip; with no positive duration it starts 33,333 µs (1,000,000 / 30) after the last
        // written time.
        if (duration > 0) {
            offset += duration;
        } else {
            offset = writtenUs(type) + 1000000L / 30;
        }
        // Removing the transcoder makes currentTranscoder build the next source's one on the
        // following pass.
        transcoder.release();
        mTranscoder.remove(type);
        mOffsetUs.put(type, offset);
        mCurrent.put(type, index + 1);
    }

    private void cleanup(boolean deleteOutput) {
        // Each release is caught on its own so one failure does not stop the rest from being
        // freed.
        for (TrackTranscoder t : mTranscoder.values()) {
            try {
                t.release();
            } catch (Exception e) {
                LOG.w("release", e);
            }
        }
        mTranscoder.clear();
        for (TrackType type : TrackType.values()) {
            // Sources are released on success as well as on failure.
            for (DataSource source : sources(type)) {
                try {
                    source.release();
                } catch (Exception e) {
                    LOG.w("release source", e);
                }
            }
        }
        if (mDataSink != null) {
            mDataSink.release();
            mDataSink = null;
        }
        if (deleteOutput) {
            new File(mOptions.getOutputPath()).delete();
        }
    }
}
