/*
 * Gson bean for one story item from FullDetailModel's reel_feed. It carries pk and id, picture
 * sizes in ImageVersionModel, video sizes in VideoVersionModel and the posting user as UserModel.
 */
package com.lannetro.downloadstatus.simple.bean.ins;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One story item of the private API; media_type 2 is a video.
 */
public class ItemModel {
    @SerializedName("pk")
    private long pk;

    @SerializedName("id")
    private String id;

    @SerializedName("media_type")
    private int media_type;

    @SerializedName("image_versions2")
    private ImageVersionModel image_versions2;

    @SerializedName("video_versions")
    private List<VideoVersionModel> video_versions;

    @SerializedName("video_duration")
    private float video_duration;

    @SerializedName("user")
    private UserModel user;

    public long getPk() {
        return pk;
    }

    public String getId() {
        return id;
    }

    public int getMedia_type() {
        return media_type;
    }

    public ImageVersionModel getImage_versions2() {
        return image_versions2;
    }

    public List<VideoVersionModel> getVideo_versions() {
        return video_versions;
    }

    public float getVideo_duration() {
        return video_duration;
    }

    public UserModel getUser() {
        return user;
    }

    /**
     * True only for media_type 2. Any other value, including the 0 left when the key is missing,
     * counts as not a video, so callers then read image_versions2.
     */
    public boolean isVideo() {
        return media_type == 2;
    }
}
