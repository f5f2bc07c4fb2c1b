/*
 * Gson bean for one entry of TwitterResponse.videos. The values are read-only once parsed.
 * duration is a long while size is an int, and each is 0 when its key is absent.
 */
package com.lannetro.downloadstatus.simple.bean.twitter;

import com.google.gson.annotations.SerializedName;

/**
 * One video file of a tweet: its url, cover, length and size.
 */
public class TwitterResponseModel {
    @SerializedName("url")
    private String url;

    @SerializedName("thumb")
    private String thumb;

    @SerializedName("duration")
    private long duration;

    @SerializedName("size")
    private int size;

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }

    public long getDuration() {
        return duration;
    }

    public int getSize() {
        return size;
    }
}
