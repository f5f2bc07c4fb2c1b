package com.talriza.chat.base.beans;

import java.io.Serializable;

/**
 * A picture or video picked from the gallery.
 */
public class MediaInfo implements Serializable {
    public int id;
    public int type;
    public int index;
    public String filePath;
    public String oldpath;
    public String thumbnailPath;
    public String mimeType;
    public String title;
    /** Duration in ms. */
    public int duration;
    public long startTime;
    /** 1 when the media was edited. */
    public int editfrom;
    public boolean isDefaultImage;

    /** Copies every field of other into this one and returns this. */
    public MediaInfo copy(MediaInfo other) {
        if (other != null) {
            id = other.id;
            type = other.type;
            index = other.index;
            filePath = other.filePath;
            oldpath = other.oldpath;
            thumbnailPath = other.thumbnailPath;
            mimeType = other.mimeType;
            title = other.title;
            duration = other.duration;
            startTime = other.startTime;
            editfrom = other.editfrom;
            isDefaultImage = other.isDefaultImage;
        }
        return this;
    }
}
