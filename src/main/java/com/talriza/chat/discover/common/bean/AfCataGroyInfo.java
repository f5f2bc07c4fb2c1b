/*
 * One item of a category page's content_list, mapped by Gson. Type sits beside four detail
 * objects, each mapped straight from its own key, so whichever the JSON carries is filled. The
 * three time fields at the end carry no @SerializedName, and nothing here sets them.
 */
package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.lannetro.common.me.bean.AfMusicColletInfo;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;

import java.io.Serializable;
import java.util.List;

@Keep
public class AfCataGroyInfo implements Serializable {

    /**
     * Defaults to 0 when the key is absent; unlike AfCollectInfo, no detail object is chosen by
     * this value.
     */
    @SerializedName("type")
    public int type = 0;
    //活动详情
    @SerializedName("activity_info")
    public AfInvestInfo activity_info;

    @SerializedName("music_info")
    public AfMusicColletInfo music_info;

    @SerializedName("duet_info")
    public AfDuetInfo duet_info;

    @SerializedName("video_info")
    public AfVideoInfo video_info;

    //参与人数
    @SerializedName("join_num")
    public long join_num;

    //视频播放次数
    @SerializedName("view_num")
    public long view_num;

    @SerializedName("tag_type")
    public int tag_type;

    @SerializedName("simple_desc")
    public String simple_desc;

    @SerializedName("bottom_title_type")
    public int bottom_title_type;

    @SerializedName("bottom_title_desc")
    public String bottom_title_desc;

    @SerializedName("avatar_urls")
    public List<String> avatar_urls;

    //有时间展示的起始时间
    public long bitmapShowTime;

    //有效的曝光起始时间
    public long exposureStartTime;
    //有效的曝光结束时间
    public long exposureEndTime;

}
