/*
 * Models a news item read from JSON. Each snake_case key also accepts a camelCase name, and the
 * RouterType enum maps numeric or named type strings to a routing kind. getTypeByLink reads the
 * type and source query parameters from the deeplink. As a side effect it overwrites the newType
 * and videoId fields, so its result depends on when it is called. exposureCount is a plain counter
 * that callers read and set for exposure tracking.
 */
package com.talriza.chat.data.bean;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.util2.DateUtil;

import java.io.Serializable;

@Keep
public class NewsInfo implements Serializable {
    /**
     * Public and read by getTypeByLink; videoId is overwritten whenever that method parses a
     * non-empty deeplink.
     */
    public String deeplink;
    public String videoId;
    private String id;
    @SerializedName(value = "create_time", alternate = {"createTime"})
    private long create_time;
    @SerializedName(value = "expire_time", alternate = {"expireTime"})
    private long expire_time;
    private String title;
    /**
     * Defaults to UNKNOWN when the key is absent. A JSON string that matches none of the enum's
     * names makes Gson set null, so a null type is still possible.
     */
    private RouterType type = RouterType.UNKNOWN;
    @SerializedName(value = "data_source", alternate = {"dataSource"})
    private String data_source;
    private String description;
    private String newType;

    @SerializedName(value = "picture_url", alternate = {"pictureUrl"})
    public String picture_url;

    @SerializedName(value = "official_news_type", alternate = {"officialNewsType"})
    public int official_news_type;

    /**
     * Formats create_time for display through DateUtil.formatShortTime; the overload below returns
     * the raw long.
     */
    public String getCreateTime(boolean display) {
        return DateUtil.formatShortTime(create_time);
    }

    public long getCreateTime() {
        return create_time;
    }

    public void setCreateTime(long create_time) {
        this.create_time = create_time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getExpireTime() {
        return expire_time;
    }

    public void setExpireTime(long expire_time) {
        this.expire_time = expire_time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public RouterType getType() {
        return type;
    }

    public void setType(RouterType type) {
        this.type = type;
    }

    public String getDataSource() {
        return data_source;
    }

    public void setDataSource(String data_source) {
        this.data_source = data_source;
    }

    /**
     * Gson maps each constant from its numeric string or from its constant name. APP_MARKET also
     * accepts "12", so "4", "12" and "APP_MARKET" all give APP_MARKET. getValue returns the number
     * passed to the constructor, not the ordinal.
     */
    public enum RouterType {
        @SerializedName(value = "1",alternate = ("TOPIC"))
        TOPIC(1),
        @SerializedName(value = "2",alternate = ("VIDEO"))
        VIDEO(2),
        // 外部链接
        @SerializedName(value = "3",alternate = ("EXT_LINK"))
        EXT_LINK(3),
        // 应用商店
        @SerializedName(value = "4",alternate = {"APP_MARKET","12"})
        APP_MARKET(4),
        // 内部链接
        @SerializedName(value = "5",alternate = ("INT_LINK"))
        INT_LINK(5),
        // 文本消息
        @SerializedName(value = "6",alternate = ("TEXT"))
        TEXT(6),
        // 音乐类型
        @SerializedName(value = "7",alternate = ("MUSIC"))
        MUSIC(7),
        // 拍摄页
        @SerializedName(value = "10",alternate = ("RECORDER"))
        RECORDER(10),
        // 合拍 Duet Record Screen
        @SerializedName(value = "11",alternate = ("DUET_REC"))
        DUET_REC(11),

        @SerializedName(value = "-1",alternate = ("UNKNOWN"))
        UNKNOWN(-1);

        RouterType(int type) {
            this.value = type;
        }

        int value;

        public int getValue() {
            return value;
        }
    }

    public String getTypeByLink() {
        // 从deeplink的参数中读取type和source
        if (!TextUtils.isEmpty(deeplink)) {
            Uri uri = Uri.parse(deeplink);
            newType = uri.getQueryParameter("type");
            videoId = uri.getQueryParameter("source");
        } else {
            newType = " ";
        }
        return newType;
    }


    /**
     * 曝光埋点增加曝光次数
     */
    private int exposureCount = 0;

    /**
     * Starts at 0 and changes only through setExposureCount; nothing in this class increments it.
     */
    public int getExposureCount() {
        return exposureCount;
    }

    public void setExposureCount(int count) {
        exposureCount = count;
    }


}
