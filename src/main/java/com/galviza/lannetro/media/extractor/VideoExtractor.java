/*
 * Selects the first track whose MIME type starts with "video/", through TrackExtractor.
 */
package com.galviza.lannetro.media.extractor;

/**
 * Reads the video track of a file, one sample at a time.
 */
public class VideoExtractor extends TrackExtractor {

    public VideoExtractor(String path) {
        super(path, "video/");
    }
}
