/*
 * Holds one duet entry for a user profile: a title, video id, picture URL, video count and
 * category, filled from JSON by Gson. Each field accepts either a camelCase key or a snake_case
 * alternate key. @Keep stops code shrinking from renaming the fields that Gson reads by
 * reflection. Serializable lets the object be put into Intents and Bundles.
 */
package com.talriza.chat.me.common.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class AfMeDuetInfo implements Serializable {

    @SerializedName(value = "duetTitle", alternate = "duet_title")
    private String duetTitle;

    @SerializedName(value = "duetVideoId", alternate = "duet_video_id")
    private String duetVideoId;

    @SerializedName(value = "duetPictureUrl", alternate = "duet_picture_url")
    private String duetPictureUrl;

    /**
     * When the key is absent, the count stays at the int default of 0.
     */
    @SerializedName(value = "duetVideoNum", alternate = "duet_video_num")
    private int duetVideoNum;

    /**
     * The alternate key is matched exactly as written, spelling included.
     */
    @SerializedName(value = "duetVideoCategory", alternate = "duet_video_catagory")
    private String duetVideoCategory;

    public String getDuetTitle() {
        return duetTitle;
    }

    public void setDuetTitle(String duetTitle) {
        this.duetTitle = duetTitle;
    }

    public String getDuetVideoId() {
        return duetVideoId;
    }

    public void setDuetVideoId(String duetVideoId) {
        this.duetVideoId = duetVideoId;
    }

    public String getDuetPictureUrl() {
        return duetPictureUrl;
    }

    public void setDuetPictureUrl(String duetPictureUrl) {
        this.duetPictureUrl = duetPictureUrl;
    }

    public int getDuetVideoNum() {
        return duetVideoNum;
    }

    public void setDuetVideoNum(int duetVideoNum) {
        this.duetVideoNum = duetVideoNum;
    }

    public String getDuetVideoCategory() {
        return duetVideoCategory;
    }

    public void setDuetVideoCategory(String duetVideoCategory) {
        this.duetVideoCategory = duetVideoCategory;
    }
}
