/*
 * Upload check result for a video. exists, and the id read from video_id or videoId, default to
 * false and an empty string when absent.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class VideoUploadStatus {
    @SerializedName("exists")
    boolean exists = false;

    @SerializedName(value = "video_id", alternate = "videoId")
    String videoId = "";

    public boolean isUploaded() {
        return exists;
    }

    public String getVideoId() {
        return videoId;
    }
}
