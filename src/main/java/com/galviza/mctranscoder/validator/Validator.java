/*
 * Decision hook: given the video and audio track statuses, returns whether the transcode should go
 * ahead.
 */
package com.galviza.mctranscoder.validator;

import com.galviza.mctranscoder.engine.TrackStatus;

/**
 * Decides whether a transcode with the given track statuses is worth running.
 */
public interface Validator {
    boolean validate(TrackStatus videoStatus, TrackStatus audioStatus);
}
