/*
 * Holds the settings of one transcode, filled only through the nested Builder and read by the
 * engine through getters. MCTranscoder.into creates the Builder; build checks that a listener and
 * at least one data source exist and fills in a default audio strategy, validator and time
 * interpolator where none was set. Source lists are handed out as read-only views.
 */
package com.galviza.mctranscoder;

import com.galviza.mctranscoder.engine.TrackType;
import com.galviza.mctranscoder.source.DataSource;
import com.galviza.mctranscoder.strategy.DefaultAudioStrategy;
import com.galviza.mctranscoder.strategy.TrackStrategy;
import com.galviza.mctranscoder.time.DefaultTimeInterpolator;
import com.galviza.mctranscoder.time.TimeInterpolator;
import com.galviza.mctranscoder.validator.DefaultValidator;
import com.galviza.mctranscoder.validator.Validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

/**
 * What to transcode and how: the output path, the data sources of each track (played one after
 * the other), the track strategies, the output size, the validator and the listener.
 */
public class TranscoderOptions {

    private String outputPath;
    /**
     * Sources are kept per track type in the order added, which is the order the engine plays
     * them.
     */
    private final List<DataSource> videoDataSources = new ArrayList<>();
    private final List<DataSource> audioDataSources = new ArrayList<>();
    private TrackStrategy videoTrackStrategy;
    private TrackStrategy audioTrackStrategy;
    private Validator validator;
    private TimeInterpolator timeInterpolator;
    private TranscoderListener listener;
    /**
     * Zero unless setOutputResolution was called.
     */
    private int outputWidth;
    private int outputHeight;

    private TranscoderOptions() {
    }

    public String getOutputPath() {
        return outputPath;
    }

    public List<DataSource> getVideoDataSources() {
        return Collections.unmodifiableList(videoDataSources);
    }

    public List<DataSource> getAudioDataSources() {
        return Collections.unmodifiableList(audioDataSources);
    }

    public TrackStrategy getVideoTrackStrategy() {
        return videoTrackStrategy;
    }

    public TrackStrategy getAudioTrackStrategy() {
        return audioTrackStrategy;
    }

    public Validator getValidator() {
        return validator;
    }

    public TimeInterpolator getTimeInterpolator() {
        return timeInterpolator;
    }

    public TranscoderListener getListener() {
        return listener;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public static class Builder {
        private final TranscoderOptions options = new TranscoderOptions();

        /**
         * Package-private, so builders come only from MCTranscoder.into.
         */
        Builder(String outputPath) {
            options.outputPath = outputPath;
        }

        /**
         * Any type other than VIDEO goes to the audio list.
         */
        public Builder addDataSource(TrackType type, DataSource dataSource) {
            if (type == TrackType.VIDEO) {
                options.videoDataSources.add(dataSource);
            } else {
                options.audioDataSources.add(dataSource);
            }
            return this;
        }

        /**
         * Adds one source to both lists, so its video and audio tracks are both taken from it.
         */
        public Builder addDataSource(DataSource dataSource) {
            options.videoDataSources.add(dataSource);
            options.audioDataSources.add(dataSource);
            return this;
        }

        public Builder setListener(TranscoderListener listener) {
            options.listener = listener;
            return this;
        }

        public Builder setVideoTrackStrategy(TrackStrategy strategy) {
            options.videoTrackStrategy = strategy;
            return this;
        }

        public Builder setAudioTrackStrategy(TrackStrategy strategy) {
            options.audioTrackStrategy = strategy;
            return this;
        }

        public Builder setOutputResolution(int width, int height) {
            // Rounds each side down to an even number, e.g. 1081 x 721 becomes 1080 x 720.
            options.outputWidth = width / 2 * 2;
            options.outputHeight = height / 2 * 2;
            return this;
        }

        public Builder setValidator(Validator validator) {
            options.validator = validator;
            return this;
        }

        public Builder setTimeInterpolator(TimeInterpolator timeInterpolator) {
            options.timeInterpolator = timeInterpolator;
            return this;
        }

        public TranscoderOptions build() {
            // Checked first, so a missing listener is reported before missing sources.
            if (options.listener == null) {
                throw new IllegalStateException("listener can't be null");
            }
            // Either list may be empty, but not both.
            if (options.videoDataSources.isEmpty() && options.audioDataSources.isEmpty()) {
                throw new IllegalStateException("we need at least one data source");
            }
            // An audio strategy is defaulted only when audio sources exist; with none it stays
            // null.
            if (options.audioTrackStrategy == null && options.audioDataSources.isEmpty()) {
                options.audioTrackStrategy = null;
            } else if (options.audioTrackStrategy == null) {
                options.audioTrackStrategy = DefaultAudioStrategy.builder().build();
            }
            if (options.validator == null) {
                options.validator = new DefaultValidator();
            }
            if (options.timeInterpolator == null) {
                options.timeInterpolator = new DefaultTimeInterpolator();
            }
            // build returns the same options object every time, so two calls give one shared
            // instance.
            return options;
        }

        /**
         * build's IllegalStateException reaches the caller here, before anything is queued.
         */
        public Future<Void> transcode() {
            return MCTranscoder.getInstance().transcode(build());
        }
    }
}
