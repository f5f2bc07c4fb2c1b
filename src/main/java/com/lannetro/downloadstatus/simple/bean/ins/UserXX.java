/*
 * Has the same two fields as User but different getter names. Gson fills it from the user object
 * of ReelsMedia.
 */
package com.lannetro.downloadstatus.simple.bean.ins;

import com.google.gson.annotations.SerializedName;

/**
 * Owner of a reels_media story.
 */
public class UserXX {
    @SerializedName("profile_pic_url")
    private String profile_pic_url;

    @SerializedName("full_name")
    private String full_name;

    public String getProfilePicUrl() {
        return profile_pic_url;
    }

    public String getFullName() {
        return full_name;
    }
}
