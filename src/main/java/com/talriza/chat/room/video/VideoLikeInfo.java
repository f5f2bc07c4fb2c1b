/*
 * Holds one stored like, made of row id, video id, liked flag and user id; Gson ignores _id.
 */
package com.talriza.chat.room.video;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;

@Keep
public class VideoLikeInfo {
    @Expose(serialize = false, deserialize = false)
    public long _id;

    public String vid;

    public boolean liked;

    public String uid;
}
