package com.galviza.lannetro.media.recoder;

/**
 * A finished recording: its file, its length (µs) and whether it is the audio or video part.
 */
public class RecordInfo {
    private final String fileName;
    private final long duration;
    private final MediaType type;

    public RecordInfo(String fileName, long duration, MediaType type) {
        this.fileName = fileName;
        this.duration = duration;
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public long getDuration() {
        return duration;
    }

    public MediaType getType() {
        return type;
    }
}
