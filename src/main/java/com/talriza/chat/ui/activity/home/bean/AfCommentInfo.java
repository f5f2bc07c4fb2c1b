/*
 * Models one video comment as parsed from JSON: the author, the user it replies to, content, like
 * and reply counts, and a list of nested replies of the same type. parseFromJson builds it from a
 * JSON string, toString turns it back into JSON, and getUser repackages the author fields as an
 * AfUserInfo.
 */
package com.talriza.chat.ui.activity.home.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.lannetro.common.me.bean.AfUserInfo;
import com.talriza.chat.base.util.JsonUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 视频评论
 */
@Keep
public class AfCommentInfo implements Serializable {

    public String activity_icon_item_id;
    public String activity_icon_item_url;

    public long created_time;
    public String parent_id;
    public String comment_id;
    public String video_id;

    public String user_id;
    public String user_short_id;
    public String name;
    public String avatar_url;
    public String sex;


    public String replyed_user_id;
    public String replyed_user_short_id;
    public String replyed_user_name;
    public String replyed_user_sex;


    public String content;
    public long likes;
    public boolean like_status;
    public long sub_count;
    public String replyed_activity_icon_item_id;
    public String replyed_activity_icon_item_url;

    public boolean showTopCommentLine;
    /**
     * Gson fills this from any of the three keys; if none is present it stays 0.
     */
    @SerializedName(value = "userType", alternate = {"user_type", "follow_user_type"})
    public  int userType = 0;

    public List<AfCommentInfo> subcommentInfoList = new ArrayList<>();


    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    /**
     * Returns null both for null input and for any exception while parsing, so a caller cannot
     * tell malformed JSON from missing JSON.
     */
    public static AfCommentInfo parseFromJson(String jsonObject){
        try{
            if(jsonObject != null){
                AfCommentInfo info = JsonUtils.fromJson(jsonObject,(Type) AfCommentInfo.class);
                return info;
            }
         }
        catch (Exception e){
            return null;
        }
        return null;
    }


    /**
     * Builds a new AfUserInfo on each call from the author fields; sex and userType are not
     * copied.
     */
    public AfUserInfo getUser() {
        AfUserInfo user = new AfUserInfo();
        user.userid = user_id;
        user.id = user_short_id;
        user.name = name;
        user.setSmallAvatarUrl(avatar_url);
        user.invest_icon_id = activity_icon_item_id;
        user.invest_icon_url = activity_icon_item_url;
        return user;
    }

}
