/*
 * Gson maps the reply onto two levels, reel_feed and then items. A caller reaches the story items
 * through getReel_feed().getItems(), and either step is null when its key is absent.
 */
package com.lannetro.downloadstatus.simple.bean.ins;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of users/<id>/full_detail_info: the user's current story items under reel_feed.
 */
public class FullDetailModel {
    @SerializedName("reel_feed")
    private ReelFeed reel_feed;

    public ReelFeed getReel_feed() {
        return reel_feed;
    }

    public static class ReelFeed {
        @SerializedName("items")
        private List<ItemModel> items;

        public List<ItemModel> getItems() {
            return items;
        }
    }
}
