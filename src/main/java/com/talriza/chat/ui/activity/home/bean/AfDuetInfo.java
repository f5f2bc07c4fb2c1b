/*
 * Holds a duet video's details as parsed from JSON: the music, the creating user, the linked
 * activity, cover and video URLs, title, description and counts. parseFromJson reads the same JSON
 * twice, once into these fields and once into an AfUserInfo. getCoverShareUrl rewrites the cover
 * URL's host from a value in AutoPlayStrings.
 */
package com.talriza.chat.ui.activity.home.bean;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.lannetro.common.me.bean.AfUserInfo;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.JsonUtils;

import java.io.Serializable;

/**
 *  合拍信息
 */
@Keep
public class AfDuetInfo implements Serializable {

    @SerializedName("music_id")
    public String music_id;
    @SerializedName("music_url")
    public String music_url;
    @SerializedName("avatar_url")
    public String user_avatar_url;

    @SerializedName("user_id")
    public String user_id;
    @SerializedName("user_type")
    public int user_type;

    @SerializedName("activity_id")
    public String activity_id;
    @SerializedName("activity_title")
    public String activity_title;


    /**
     * The alternate name lets Gson accept either key spelling; when both appear, the last one read
     * wins.
     */
    @SerializedName(value = "picture_url", alternate = "pictureUrl")
    public String duet_cover_url;
    @SerializedName("video_url")
    public String video_url;

    @SerializedName(value = "title", alternate = "duetTitle")
    public String duet_title;
    @SerializedName("desc")
    public String duet_info;


    @SerializedName(value = "duet_video_id", alternate = "duetId")
    public String duetVideoid;
    @SerializedName("duetJoinNum")
    public long join_num;
    @SerializedName(value = "view_num", alternate = "duetViewNum")
    public long view_num;

    @SerializedName("video_status")
    public int video_status;

    @SerializedName("duet_camera_type")
    public int duetCameraType;

    public AfUserInfo mUserinfo;


    /**
     * Returns null for null input or when parsing throws; the exception is only logged. mUserinfo
     * is filled from the top level of the same JSON, not from a nested object.
     */
    public static AfDuetInfo parseFromJson(JsonElement json) {
        AfDuetInfo userPointHallInfo = null;
        if (json != null) {
            try {
                userPointHallInfo = JsonUtils.fromJson(json, AfDuetInfo.class);
                if (userPointHallInfo != null) {
                    userPointHallInfo.mUserinfo = JsonUtils.fromJson(json, AfUserInfo.class);
                }
            } catch (Exception e) {
                LannetroLog.logException(e);
            }

        }
        return userPointHallInfo;
    }

    public String getDuetVideoid(){
        return duetVideoid;
    }
    public String getDuetTitle(){
        return duet_title;
    }
    public String getDeutDescription(){
        return duet_info;
    }
    public String getCoverUrl(){
        return duet_cover_url;
    }

    public String getCoverShareUrl(boolean isEmptyWhenNoHost){
        if(TextUtils.isEmpty(duet_cover_url)){
            return "";
        }
        if(TextUtils.isEmpty(AutoPlayStrings.downCountText)){
            return isEmptyWhenNoHost ? "" : duet_cover_url;
        }
        Uri uri = Uri.parse(AutoPlayStrings.downCountText);
        String url = duet_cover_url;
        if(!TextUtils.isEmpty(uri.getHost())){
            url = url.replace("cdn.media-host.example",uri.getHost());
        }
        return url;
    }
}
