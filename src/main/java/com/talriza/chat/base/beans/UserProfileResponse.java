/*
 * Server reply carrying a list of ProfileInfo under "data". fromJson returns null for empty or
 * unparsable text, and getData is null when "data" is absent from the reply.
 */
package com.talriza.chat.base.beans;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.base.util.JsonUtils;

import java.util.List;

/**
 * A page of creations of a user (videos, likes, hashtag lists).
 */
public class UserProfileResponse extends BaseResponse {
    @SerializedName("data")
    private List<ProfileInfo> data;

    public static UserProfileResponse fromJson(String json) {
        return JsonUtils.fromJson(json, UserProfileResponse.class);
    }

    public List<ProfileInfo> getData() {
        return data;
    }
}
