/*
 * Holds one badge as Gson reads it from JSON, with alternate keys for the small and big image
 * URLs. It also carries mIsFocused, a UI state flag toggled through setFocused; it has no
 * @SerializedName, so Gson still maps it under its Java name.
 */
package com.lannetro.common.me.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 勋章信息
 */
@Keep
public class BadgeInfo {
    @SerializedName(value = "activity_icon_item_id")
    private String mId = "";
    @SerializedName(value = "activity_icon_item_small_url", alternate = "activity_icon_small_url")
    private String mIconUrl;
    @SerializedName(value = "activity_icon_item_big_url", alternate = "activity_icon_big_url")
    private String mBannerUrl;
    @SerializedName(value = "activity_icon_title")
    private String mTitle = "";
    /**
     * Server "auto_id", exposed as the badge index; it defaults to 0 when absent.
     */
    @SerializedName(value = "auto_id")
    private int mIndex = 0;
    /** 静态的文案 */
    @SerializedName(value = "value")
    private String mValue = "";

    private boolean mIsFocused = false;

    /**
     * This is the only constructor, so Gson cannot call a no-arg one and skips the field
     * initializers. When the JSON lacks the keys, mId, mTitle and mValue end up null rather than
     * "".
     */
    public BadgeInfo(String iconUrl, String bannerUrl, String value) {
        mIconUrl = iconUrl;
        mBannerUrl = bannerUrl;
        mValue = value;
    }

    public boolean isFocused() {
        return mIsFocused;
    }

    public void setFocused(boolean focused) {
        mIsFocused = focused;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public String getBannerUrl() {
        return mBannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        mBannerUrl = bannerUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
