/*
 * Gson bean for one reels_media story item, held in the items list of ReelsMedia. Picture sizes
 * sit in ImageVersions2 and video sizes in VideoVersion, and media_type tells which of the two
 * applies.
 */
package com.lannetro.downloadstatus.simple.bean.ins;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One item of a reels_media story; media_type 2 is a video.
 */
public class Item {
    @SerializedName("image_versions2")
    private ImageVersions2 image_versions2;

    @SerializedName("video_versions")
    private List<VideoVersion> video_versions;

    @SerializedName("media_type")
    private int media_type;

    /**
     * Parsed as a float, and stays 0 when the reply omits the key.
     */
    @SerializedName("video_duration")
    private float video_duration;

    public ImageVersions2 getImageVersions2() {
        return image_versions2;
    }

    public List<VideoVersion> getVideoVersions() {
        return video_versions;
    }

    public int getMediaType() {
        return media_type;
    }

    public float getVideoDuration() {
        return video_duration;
    }
}
