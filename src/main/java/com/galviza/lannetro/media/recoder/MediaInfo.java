/*
 * A serializable value holding a file name and a duration. The name can be replaced later, but the
 * duration has no setter and keeps its constructor value.
 */
package com.galviza.lannetro.media.recoder;

import java.io.Serializable;

public class MediaInfo implements Serializable {
    private String fileName;
    private long duration;

    public MediaInfo(String fileName, long duration) {
        this.fileName = fileName;
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
