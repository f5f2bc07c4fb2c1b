package com.galviza.mctranscoder.strategy;

import android.media.MediaFormat;

import com.galviza.mctranscoder.engine.TrackStatus;

import java.util.List;

/**
 * Chooses the output format of a track from the formats of its inputs.
 */
public interface TrackStrategy {
    /**
     * Fills outputFormat and tells what happens to the track.
     */
    TrackStatus createOutputFormat(List<MediaFormat> inputFormats, MediaFormat outputFormat);
}
