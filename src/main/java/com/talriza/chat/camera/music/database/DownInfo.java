/*
 * Mutable holder that pairs a public url with a private long length, each with a getter and
 * setter. @Keep stops code shrinking from removing or renaming it.
 */
package com.talriza.chat.camera.music.database;

import androidx.annotation.Keep;

@Keep
public final class DownInfo {
    public String url;
    private long length;

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final long getLength() {
        return length;
    }

    public final void setLength(long length) {
        this.length = length;
    }
}
