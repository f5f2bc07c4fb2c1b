// Stand-in for mobile-ffmpeg (renamed com.galviza.mobileffmpeg): StreamInformation.
package com.galviza.mobileffmpeg;

/**
 * One stream of a media file as ffprobe reports it.
 */
public class StreamInformation {
    private Long index;
    private String type;
    private String codec;
    private Long width;
    private Long height;

    public Long getIndex() {
        return index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    /** "video", "audio", "subtitle" or "data". */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public Long getWidth() {
        return width;
    }

    public void setWidth(Long width) {
        this.width = width;
    }

    public Long getHeight() {
        return height;
    }

    public void setHeight(Long height) {
        this.height = height;
    }
}
