/*
 * Holds an activity (hashtag) entry as parsed from JSON: its id, title, description, cover size
 * and URLs, linked music, creating user, counts, status and an optional icon group time window.
 * Most fields accept several key spellings through Gson alternates, so the same class reads
 * payloads using snake_case, camelCase or hashtag_-prefixed names. parseFromJson fills the fields
 * and a separate AfUserInfo from the same JSON, and getCoverShareUrl rewrites the cover's host
 * from a value in AutoPlayStrings.
 */
package com.talriza.chat.ui.activity.home.bean;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.lannetro.common.me.bean.AfPasterInfo;
import com.lannetro.common.me.bean.AfUserInfo;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.JsonUtils;

import java.io.Serializable;

@Keep
public class AfInvestInfo implements Serializable {

    /**
     * Fixed serialization id, so serialized instances stay readable as long as the fields remain
     * compatible.
     */
    static final long serialVersionUID = 42L;

    @SerializedName("chartlet_detail")
    public AfPasterInfo chartlet_detail;
    @SerializedName("chartlet_id")
    public String chartlet_id;
    @SerializedName(value = "cover_url",alternate = "hashtag_cover_url")
    public String cover_url;
    /**
     * Picture height; the key differs between payloads, so all three spellings map here.
     */
    @SerializedName(value = "picture_big_height",alternate = {"heigh","pictureBigHeight"})
    public int heigh;
    @SerializedName(value = "icon_begin_ts",alternate = "iconBeginTs")
    public long icon_begin_ts;
    @SerializedName(value = "icon_end_ts",alternate = "iconEndTs")
    public long icon_end_ts;
    @SerializedName(value = "icon_group_id",alternate = "iconGroupId")
    public String icon_group_id;
    @SerializedName(value = "icon_group_type", alternate = "iconGroupType")
    public String icon_group_type;
    @SerializedName(value = "hashtag_description", alternate = {"activitydescription", "activityDescription"})
    public String invest_info;
    @SerializedName(value = "hashtag_id", alternate = {"activityid", "activityId"})
    public String invest_id;
    @SerializedName(value = "title", alternate = "hashtag_title")
    public String invest_title;
    @SerializedName(value = "join_num", alternate = "hashtag_join_num")
    public long join_num;
    @SerializedName(value = "music_id", alternate = {"musicid", "musicId"})
    public String music_id;
    @SerializedName(value = "picture_url_small", alternate = "pictureUrlSmall")
    public String music_cover_url;
    @SerializedName(value = "music_picture_url", alternate = "musicPictureUrl")
    public String music_picture_url;
    @SerializedName(value = "music_title", alternate = "musicTitle")
    public String music_title;
    @SerializedName(value = "music_url", alternate = {"musicurl", "musicUrl"})
    public String music_url;
    @SerializedName("user_avatar")
    public String user_avatar;
    @SerializedName("user_id")
    public String user_id;
    @SerializedName("user_name")
    public String user_name;
    @SerializedName("user_sex")
    public String user_sex;
    @SerializedName("user_vstatus_id")
    public String user_lannetro_id;
    @SerializedName(value = "view_num", alternate = "hashtag_view_num")
    public long view_num;
    @SerializedName(value = "picture_big_width", alternate = {"width", "pictureBigWidth"})
    public int width;
    @SerializedName("hashtag_status")
    public int activity_status;
    /**
     * Not read from a nested object: parseFromJson fills it from the top-level keys of the same
     * JSON.
     */
    public AfUserInfo mUserinfo;


    /**
     * Returns null for null input or on any parsing exception, which is only logged.
     */
    public static AfInvestInfo parseFromJson(JsonElement json) {
        AfInvestInfo userPointHallInfo = null;
        if (json != null) {
            try {
                userPointHallInfo = JsonUtils.fromJson(json, AfInvestInfo.class);
                if (userPointHallInfo != null) {
                    userPointHallInfo.mUserinfo = JsonUtils.fromJson(json, AfUserInfo.class);
                }
            } catch (Exception e) {
                LannetroLog.logException(e);
            }

        }
        return userPointHallInfo;
    }

    /**
     * True whenever an icon group id is present, whatever icon_group_type holds.
     */
    public boolean isGalasActivity(){
        return !TextUtils.isEmpty(icon_group_id);
    }


    public String getActivityId(){
        return invest_id;
    }

    public String getIconGroupId(){
        return icon_group_id;
    }

    public String getActivityTitle(){
        return invest_title;
    }

    public String getActivityDescription(){
        return invest_info;
    }
    public String getCoverUrl(){
        return cover_url;
    }

    /**
     * Returns music_cover_url, the small picture URL read from picture_url_small.
     */
    public String getIconUrl(){
        return music_cover_url;
    }


    public String getCoverShareUrl(boolean isEmptyWhenNoHost){
        if(TextUtils.isEmpty(cover_url)){
            return "";
        }
        if(TextUtils.isEmpty(AutoPlayStrings.browserGuideLayout)){
            return isEmptyWhenNoHost ? "" : cover_url;
        }
        Uri uri = Uri.parse(AutoPlayStrings.browserGuideLayout);
        String url = cover_url;
        if(!TextUtils.isEmpty(uri.getHost())){
            url = url.replace("cdn.media-host.example",uri.getHost());
        }
        return url;
    }

}
