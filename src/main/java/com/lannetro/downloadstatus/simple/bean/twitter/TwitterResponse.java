/*
 * Gson bean that wraps the videos array. getVideos returns the parsed ArrayList itself, or null
 * when the reply has no such key.
 */
package com.lannetro.downloadstatus.simple.bean.twitter;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of the Twitter video download site: the video files of a tweet.
 */
public class TwitterResponse {
    @SerializedName("videos")
    private ArrayList<TwitterResponseModel> videos;

    public ArrayList<TwitterResponseModel> getVideos() {
        return videos;
    }
}
