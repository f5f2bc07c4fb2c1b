/*
 * Holds one hashtag. Gson reads it under the server keys or the alternate names, or it is built
 * locally through three constructors: a name-only new topic, an id/name/view-count triple, or a
 * start/end pair.
 */
package com.lannetro.common.me.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class HashTagInfo implements Serializable {

    /**
     * 话题视频推荐类型
     */
    @SerializedName(value = "hashtag_recommend_type")
    private int activity_recommend_type;

    @SerializedName(value = "hashtag_id", alternate = "id")
    private String id;
    @SerializedName(value = "hashtag_title", alternate = "name")
    private String name;

    @SerializedName(value = "contain_type", alternate = "type")
    private int type;

    @SerializedName(value = "hashtag_view_num", alternate = "viewCount")
    private long viewCount;
    @SerializedName(value = "hashtag_join_num", alternate = "joinCount")
    private long joinCount;

    private String picture_url_small;
    private int start;
    private int end;

    public HashTagInfo(String newTopic) {
        // Delegates with a null id and 0 views, so a locally typed topic has no id until setId is
        // called.
        this(null, newTopic, 0);
    }

    public HashTagInfo(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public HashTagInfo(String id, String name, long viewCount) {
        this.id = id;
        this.name = name;
        this.viewCount = viewCount;
    }

    public long getViewCount() {
        return viewCount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getRecommendType() {
        return activity_recommend_type;
    }

    public void setRecommendType(int recomendType) {
        activity_recommend_type = recomendType;
    }

    public boolean isLegacyHashTag() {
        // True only when type (from "contain_type" or "type") is exactly 2.
        return type == 2;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
