package com.lannetro.common.me.bean;

import androidx.annotation.Keep;

import com.google.gson.a.c_2;
import com.talriza.chat.base.util.JsonUtils;

import java.io.Serializable;

@Keep
public class AfPasterInfo implements Serializable
{

    /**
     * Values for the download field.
     */
    public static final int DOWNLOAD_FAILED = 0;
    public static final int DOWNLOAD_GOING = 1;
    public static final int DOWNLOAD_SUCCESS = 2;
    public static final int DOWNLOAD_CANCEL = 3;
    public static final int MUSIC_FILTER = 4;

    @c_2(a = "autoId", b = {"id", "auto_id"})
    public int id;

    @c_2(a = "chartlet_id", b = "chartletId")
    public String chartletId;

    @c_2(a = "musicId", b = "music_id")
    public String musicId;

    @c_2(a = "title", b = "name")
    public String name;


    public int download;

    public String path;

    public String md5;

    public int type;

    public String configpath;

    @c_2(a = "chartletUrl", b = {"icon", "chartlet_url"})
    public String icon;

    @c_2(a = "desc_image", b = "descImage")
    public String desc_image;

    /**
     * Defaults to 1, so items without a platform type count as supported on Android.
     */
    public int platform_type = 1;

    @c_2(a = "minAndroidDisplayVersion")
    public String minAndroidDisplayVersion;

    @c_2(a = "min_android_version", b = "minAndroidVersion")
    public String min_android_version;

    @c_2(a = "androidScopeMemory")
    public String androidScopeMemory;

    @c_2(a = "faceDetectNoticeType", b = "face_detect_notice_type")
    public int faceDetectNoticeType;

    public int position;

    public int progress;

    public boolean isLocalRes;

    public String musicPath;

    @c_2(a = "is_beauty", b = "isBeauty")
    public int is_beauty;

    @c_2(a = "createTime", b = "create_time")
    public long createTime;

    @c_2(a = "chartletIconUrl", b = {"chartlet_icon_url", "url"})
    public String url;

    @c_2(a = "chartlet_rec_url", b = "chartletRecUrl")
    public String chartletRecUrl;

    @c_2(a = "chartletDesc", b = "chartlet_desc")
    public String chartletDesc = "";         //资源描述

    @c_2(a = "chartlet_join_num", b = "chartletJoinNum")
    public long chartletJoinNum;             //加入的人数
    @c_2(a = "chartlet_entry_url", b = "chartletEntryUrl")
    public String chartletEntryUrl;
    @c_2(a = "chartlet_source", b = "chartletSource")
    public int chartletSource;

    @c_2(a = "activityId")
    public String activityId;
    @c_2(a = "activityTitle")
    public String activityTitle;

    @c_2(a = "platformType")
    public String platformType;

    /**
     * transient, so it is left out of Java serialization and resets on every load.
     */
    public transient boolean isPasterUse = false; //[贴纸是否正在使用]

    @Override
    public String toString()
    {
        return JsonUtils.toJson(this);
    }

    /**
     * Only platform_type 1 or 2 is supported on Android; the platformType string is not checked.
     */
    public  boolean isAndroidSupported(){

        return platform_type == 1 || platform_type == 2;
    }
}
