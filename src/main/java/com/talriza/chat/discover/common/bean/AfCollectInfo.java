/*
 * A collection item whose detail object depends on its type. parseFromJson first maps the flat
 * fields, then reads only the key that type names, then turns each element of the videos array
 * into an AfVideoInfo. The transient fields are filled by hand after the whole-object pass. Java
 * serialization also drops them, and skips field initializers, so a copy restored that way has all
 * four null, videoList included. exposureCount is plain public state for callers to count with.
 */
package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.lannetro.common.me.bean.AfMusicColletInfo;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class AfCollectInfo implements Serializable {
    @SerializedName("type")
    private int type;

    //参与人数
    @SerializedName("join_num")
    private long join_num;

    //视频播放次数
    @SerializedName("view_num")
    private long view_num;

    /**
     * Values for tag_type; it starts at 0, which matches neither.
     */
    public static final int TAG_TYPE_HOT = 1;
    public static final int TAG_TYPE_BONUS = 2;

    private int tag_type = 0;

    private transient AfInvestInfo activityInfo;
    private transient AfMusicColletInfo musicInfo;
    private transient AfDuetInfo duetInfo;
    private String simple_desc = "";

    private transient List<AfVideoInfo> videoList = new ArrayList<>();

    public int exposureCount = 0;

    public int getType() {
        return type;
    }

    public AfInvestInfo getActivityInfo() {
        return activityInfo;
    }

    public AfMusicColletInfo getMusicInfo() {
        return musicInfo;
    }

    public AfDuetInfo getDuetInfo() {
        return duetInfo;
    }

    public List<AfVideoInfo> getVideoList() { return videoList; }

    public Long getJoinNum() {
        return join_num;
    }

    public long getViewNum() {
        return view_num;
    }

    public int getTagType() {
        return tag_type;
    }

    public String getSimpleDesc() {
        return simple_desc;
    }

    public static AfCollectInfo parseFromJson(JsonElement jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        AfCollectInfo afCollectInfo = null;
        try {
            // An element that is not a JSON object throws ClassCastException here; the catch below
            // then returns null, since nothing has been assigned yet.
            JsonObject obj = (JsonObject) jsonObject;
            afCollectInfo = JsonUtils.fromJson(jsonObject, AfCollectInfo.class);
            // Type 1 reads activity_info, 2 reads music_info and 3 reads duet_info; any other type
            // leaves all three null. Example: {"type":2,"music_info":{...},"videos":[]} fills
            // musicInfo only.
            if (afCollectInfo.type == 1) {
                afCollectInfo.activityInfo = JsonUtils.fromJson (obj.get("activity_info"), AfInvestInfo.class);
            } else if (afCollectInfo.type == 2) {
                afCollectInfo.musicInfo = JsonUtils.fromJson (obj.get("music_info"), AfMusicColletInfo.class);
            } else if (afCollectInfo.type == 3) {
                afCollectInfo.duetInfo = JsonUtils.fromJson (obj.get("duet_info"), AfDuetInfo.class);
            }
            // A missing videos key gives null here and the loop throws. The catch then returns the
            // object with its flat fields and detail already set, but with an empty videoList.
            Iterable<JsonElement> obbVideos = obj.getAsJsonArray("videos");
            for (JsonElement element: obbVideos) {
                AfVideoInfo video = AfVideoInfo.parseFromJson(element, true);
                afCollectInfo.videoList.add(video);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return afCollectInfo;
    }
}
