/*
 * Selects the first track whose MIME type starts with "audio/", through TrackExtractor.
 */
package com.galviza.lannetro.media.extractor;

/**
 * Reads the audio track of a file, one sample at a time.
 */
public class AudioExtractor extends TrackExtractor {

    public AudioExtractor(String path) {
        super(path, "audio/");
    }
}
