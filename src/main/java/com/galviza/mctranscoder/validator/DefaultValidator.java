/*
 * Approves a transcode when either track is being compressed, removed or reports isTranscoding().
 * It rejects the transcode only when neither status matches any of these.
 */
package com.galviza.mctranscoder.validator;

import com.galviza.mctranscoder.engine.TrackStatus;

/**
 * Runs the transcode whenever a track is re-encoded or dropped, or when no track is compressed
 * but some track is present (the output still gets written).
 */
public class DefaultValidator implements Validator {
    @Override
    public boolean validate(TrackStatus videoStatus, TrackStatus audioStatus) {
        return videoStatus == TrackStatus.COMPRESSING
                || audioStatus == TrackStatus.COMPRESSING
                || videoStatus == TrackStatus.REMOVING
                || audioStatus == TrackStatus.REMOVING
                || videoStatus.isTranscoding()
                || audioStatus.isTranscoding();
    }
}
