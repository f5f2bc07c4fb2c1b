/*
 * Gson bean that pairs a story's items with its owner. Each Item is parsed from the items array
 * and the owner from the user object.
 */
package com.lannetro.downloadstatus.simple.bean.ins;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The story of one user from reels_media: its items and owner.
 */
public class ReelsMedia {
    @SerializedName("items")
    private List<Item> items;

    @SerializedName("user")
    private UserXX user;

    public List<Item> getItems() {
        return items;
    }

    public UserXX getUser() {
        return user;
    }
}
