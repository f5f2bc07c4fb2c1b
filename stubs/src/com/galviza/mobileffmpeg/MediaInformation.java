// Stand-in for mobile-ffmpeg (renamed com.galviza.mobileffmpeg): MediaInformation.
package com.galviza.mobileffmpeg;

import java.util.ArrayList;
import java.util.List;

/**
 * Format and streams of a media file; duration in milliseconds.
 */
public class MediaInformation {
    private String format;
    private String path;
    private Long duration;
    private Long bitrate;
    private final List<StreamInformation> streams = new ArrayList<>();

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Long getBitrate() {
        return bitrate;
    }

    public void setBitrate(Long bitrate) {
        this.bitrate = bitrate;
    }

    public void addStream(StreamInformation streamInformation) {
        streams.add(streamInformation);
    }

    public List<StreamInformation> getStreams() {
        return streams;
    }
}
