package com.galviza.lannetro.media.recoder;

/**
 * Marks a track or stream as audio or video.
 */
public enum MediaType {
    /**
     * Audio media.
     */
    AUDIO,

    /**
     * Video media.
     */
    VIDEO
}
