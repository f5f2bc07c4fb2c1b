/*
 * Gson-mapped, Serializable record whose server fields accept several JSON key spellings.
 * Unannotated fields such as download, path, progress and position map under their own names.
 * toString renders the object as JSON through JsonUtils, and isAndroidSupported checks
 * platform_type.
 */
package com.lannetro.common.me.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.base.util.JsonUtils;

import java.io.Serializable;

@Keep
public class AfPasterInfo implements Serializable
{

    /**
     * These int codes run from 0 to 4; nothing in this class checks them against any field.
     */
    public static final int DOWNLOAD_FAILED = 0;
    public static final int DOWNLOAD_GOING = 1;
    public static final int DOWNLOAD_SUCCESS = 2;
    public static final int DOWNLOAD_CANCEL = 3;
    public static final int MUSIC_FILTER = 4;

    /**
     * Gson reads this field from autoId, id or auto_id, and writes it under autoId.
     */
    @SerializedName(value = "autoId", alternate = {"id", "auto_id"})
    public int id;

    @SerializedName(value = "chartlet_id", alternate = "chartletId")
    public String chartletId;

    @SerializedName(value = "musicId", alternate = "music_id")
    public String musicId;

    /**
     * Reads title or name; if both keys appear, the one read last wins.
     */
    @SerializedName(value = "title", alternate = "name")
    public String name;


    public int download;

    public String path;

    public String md5;

    public int type;

    public String configpath;

    @SerializedName(value = "chartletUrl", alternate = {"icon", "chartlet_url"})
    public String icon;

    @SerializedName(value = "desc_image", alternate = "descImage")
    public String desc_image;

    /**
     * Defaults to 1 through the implicit no-arg constructor, so JSON that lacks platform_type
     * counts as supported; this field is separate from the String platformType field.
     */
    public int platform_type = 1;

    @SerializedName("minAndroidDisplayVersion")
    public String minAndroidDisplayVersion;

    @SerializedName(value = "min_android_version", alternate = "minAndroidVersion")
    public String min_android_version;

    @SerializedName("androidScopeMemory")
    public String androidScopeMemory;

    @SerializedName(value = "faceDetectNoticeType", alternate = "face_detect_notice_type")
    public int faceDetectNoticeType;

    public int position;

    public int progress;

    public boolean isLocalRes;

    public String musicPath;

    @SerializedName(value = "is_beauty", alternate = "isBeauty")
    public int is_beauty;

    @SerializedName(value = "createTime", alternate = "create_time")
    public long createTime;

    @SerializedName(value = "chartletIconUrl", alternate = {"chartlet_icon_url", "url"})
    public String url;

    @SerializedName(value = "chartlet_rec_url", alternate = "chartletRecUrl")
    public String chartletRecUrl;

    @SerializedName(value = "chartletDesc", alternate = "chartlet_desc")
    public String chartletDesc = "";         //资源描述

    @SerializedName(value = "chartlet_join_num", alternate = "chartletJoinNum")
    public long chartletJoinNum;             //加入的人数
    @SerializedName(value = "chartlet_entry_url", alternate = "chartletEntryUrl")
    public String chartletEntryUrl;
    @SerializedName(value = "chartlet_source", alternate = "chartletSource")
    public int chartletSource;

    @SerializedName("activityId")
    public String activityId;
    @SerializedName("activityTitle")
    public String activityTitle;

    @SerializedName("platformType")
    public String platformType;

    /**
     * transient keeps isPasterUse out of both Gson and Java serialization, so a copy rebuilt from
     * either starts at false.
     */
    public transient boolean isPasterUse = false; //[贴纸是否正在使用]

    @Override
    public String toString()
    {
        return JsonUtils.toJson(this);
    }

    public  boolean isAndroidSupported(){

        // Only 1 or 2 count as supported; for example, 0 or 3 return false.
        return platform_type == 1 || platform_type == 2;
    }
}
