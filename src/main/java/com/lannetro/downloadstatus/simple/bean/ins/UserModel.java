/*
 * Shared by ItemModel and TrayModel. pk is read as a long and stays 0 when the key is missing, so
 * 0 cannot be told apart from an absent value.
 */
package com.lannetro.downloadstatus.simple.bean.ins;

import com.google.gson.annotations.SerializedName;

/**
 * An Instagram user of the private API.
 */
public class UserModel {
    @SerializedName("pk")
    private long pk;

    @SerializedName("profile_pic_url")
    private String profile_pic_url;

    @SerializedName("full_name")
    private String full_name;

    public long getPk() {
        return pk;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public String getFull_name() {
        return full_name;
    }
}
