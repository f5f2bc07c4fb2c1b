/*
 * Banner record whose fields map to the JSON keys named by Gson's @SerializedName, with a static
 * parser for one JSON string. @Keep holds the class through code shrinking, and Serializable lets
 * a banner be written with Java serialization.
 */
package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.base.util.JsonUtils;

import java.io.Serializable;
import java.lang.reflect.Type;

@Keep
public class AfBannerInfo implements Serializable {

    @SerializedName("bannerId")
    public String bannerId;

    @SerializedName("deeplink")
    public String deepLink;

    @SerializedName("bannerUrl")
    public String bannerUrl;

    @SerializedName("title")
    public String title;

    /**
     *  Banner kind, one of the BANNER_TYPE_* values; 0 by default
     */
    @SerializedName("bannerType")
    public int bannerType = 0;


    /**
     * Values for bannerType run from 1 to 8; the default 0 matches none of them, so a banner whose
     * JSON lacks the key has no named type.
     */
    public static final int BANNER_TYPE_ACTIVITY = 1;
    public static final int BANNER_TYPE_VIDEO = 2;
    public static final int BANNER_TYPE_HTML5 = 3;
    public static final int BANNER_TYPE_MUSIC = 4;
    public static final int BANNER_TYPE_HTML5_INAPP = 5;
    public static final int BANNER_TYPE_CAMERA = 6;
    public static final int BANNER_TYPE_DUET_CAMERA = 7;
    public static final int BANNER_TYPE_APP_MARKET = 8;

    @SerializedName("sourceId")
    public String sourceId;

    @SerializedName("position")
    public int position;

    @SerializedName("status")
    public int status;

    @SerializedName("createdTime")
    public Long createdTime = 0L;


    /**
     * A null string returns null at once without calling JsonUtils; any other string is parsed,
     * the cast to Type choosing JsonUtils' Type-taking overload.
     */
    public static AfBannerInfo parseFromJson(String json) {
        if (json != null)
            return (AfBannerInfo) JsonUtils.fromJson(json, (Type) AfBannerInfo.class);
        return null;
    }
}
