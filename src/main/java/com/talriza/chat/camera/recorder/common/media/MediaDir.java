/*
 * Describes one media directory; two instances are equal when their dirName strings match.
 */
package com.talriza.chat.camera.recorder.common.media;

import androidx.annotation.Keep;

@Keep
public class MediaDir {
    public int id;
    public int fileCount;
    public int resId;
    public String dirName;
    public int type;
    public String thumbnailUrl;
    public String VideoDirPath;

    @Override
    public boolean equals(Object o) {
        if (o instanceof MediaDir) {
            MediaDir m = (MediaDir) o;
            // Equality looks only at dirName, and this object's dirName must be non-null or a
            // NullPointerException is thrown.
            return dirName.equals(m.dirName);
        }
        return false;
    }
}
