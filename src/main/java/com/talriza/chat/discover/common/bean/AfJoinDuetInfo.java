/*
 * One duet entry of a user. DiscoverViewModel.loadUserDuets builds each one by copying the four
 * matching getters of an AfMeDuetInfo; Gson can also map the same snake_case keys.
 */
package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class AfJoinDuetInfo implements Serializable {

    //上传的视频id
    @SerializedName("duet_video_id")
    public String duet_video_id;

    //参与合拍的视频数目
    @SerializedName("duet_video_num")
    public long duet_video_num;

    //参与合拍的主视频的图片url
    @SerializedName("duet_picture_url")
    public String duet_picture_url;

    @SerializedName("duet_video_catagory")
    public String duet_video_catagory;

}
