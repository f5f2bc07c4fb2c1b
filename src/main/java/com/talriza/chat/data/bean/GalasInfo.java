/*
 * Describes a time-limited activity read from JSON: an id, a description, a start and end time, a
 * type, poster and banner image URLs, a slogan and a list of badges. isGalasActive and isFinished
 * compare the wall clock with that window, and both treat an empty id as no activity. getBadge
 * finds a badge in the list by id. The selected badge and the first-launch flag have no
 * @SerializedName key and hold state that callers set through their setters. parseFromJson returns
 * null instead of throwing when binding fails, so callers must check for null.
 */
package com.talriza.chat.data.bean;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonObject;
import com.lannetro.common.me.bean.BadgeInfo;
import com.talriza.chat.base.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

@Keep
public class GalasInfo {
    private final static String TAG = "GalasInfo";
    @SerializedName(value = "icon_group_id")
    private String mGalasId;
    @SerializedName(value = "activity_icon_description")
    private String mGalasDescription;
    /**
     * Compared directly with System.currentTimeMillis(), so the value must be in epoch
     * milliseconds. A seconds value such as 1700000000 would put the window in January 1970, and
     * the activity would always look finished.
     */
    @SerializedName(value = "icon_begin_ts")
    private long mStartTimeMillis;
    @SerializedName(value = "icon_end_ts")
    private long mEndTimeMillis;
    @SerializedName(value = "icon_group_type")
    private long mGalasType;
    @SerializedName(value = "activity_bg_url")
    private String mPosterBackgroundUrl; //海报背景图
    @SerializedName(value = "activity_icon_url")
    private String mDefaultBannerUrl; //默认banner图
    /**
     * Starts as an empty string, so a slogan missing from the JSON reads as "" rather than null.
     */
    @SerializedName(value = "activity_icon_title")
    private String mSlogan = ""; //口号
    /**
     * Starts as an empty list, but setBadgeData can replace it with null; getBadge checks for that
     * case.
     */
    @SerializedName(value = "icon_items")
    private List<BadgeInfo> mBadgeData = new ArrayList<>();

    private BadgeInfo mSelectBadge; //选中的徽章数据
    private boolean mIsFirstLaunched = false;

    /**
     * Active means a non-empty id and a current time inside the inclusive range from start to end.
     * With start=1000 and end=2000, a time of 2000 gives true and 2001 gives false. Every call
     * writes a warning-level log line.
     */
    public boolean isGalasActive() {
        if (TextUtils.isEmpty(getGalasId())) {
            return false;
        } else {
            long current = System.currentTimeMillis();
            Log.w(TAG, "Galas current = " + current + " mStartTimeMillis = " + mStartTimeMillis + ", mEndTimeMillis = " + mEndTimeMillis);
            return current >= mStartTimeMillis && current <= mEndTimeMillis;
        }
    }

    /**
     * This is not the negation of isGalasActive. Before the start time, both methods return false,
     * because only times after the end count as finished.
     */
    public boolean isFinished() {
        return TextUtils.isEmpty(getGalasId()) || System.currentTimeMillis() > mEndTimeMillis;
    }

    public boolean isFirstLaunched() {
        return mIsFirstLaunched;
    }

    public void setFirstLaunched(boolean launched) {
        this.mIsFirstLaunched = launched;
    }

    public String getGalasId() {
        return mGalasId;
    }

    public void setGalasId(String galasId) {
        this.mGalasId = galasId;
    }

    public String getGalasDescription() {
        return mGalasDescription;
    }

    public void setGalasDescription(String galasDescription) {
        this.mGalasDescription = galasDescription;
    }

    public long getStartTimeMillis() {
        return mStartTimeMillis;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.mStartTimeMillis = startTimeMillis;
    }

    public long getEndTimeMillis() {
        return mEndTimeMillis;
    }

    public void setEndTimeMillis(long endTimeMillis) {
        this.mEndTimeMillis = endTimeMillis;
    }

    public long getGalasType() {
        return mGalasType;
    }

    public void setGalasType(long galasType) {
        this.mGalasType = galasType;
    }

    public BadgeInfo getSelectBadge() {
        return mSelectBadge;
    }

    public void setSelectBadge(BadgeInfo selectBadge) {
        this.mSelectBadge = selectBadge;
    }

    public String getPosterBackgroundUrl() {
        return mPosterBackgroundUrl;
    }

    public void setPosterBackgroundUrl(String posterBackgroundUrl) {
        this.mPosterBackgroundUrl = posterBackgroundUrl;
    }

    public String getDefaultBannerUrl() {
        return mDefaultBannerUrl;
    }

    public void setDefaultBannerUrl(String defaultBannerUrl) {
        this.mDefaultBannerUrl = defaultBannerUrl;
    }

    public String getSlogan() {
        return mSlogan;
    }

    public void setSlogan(String slogan) {
        this.mSlogan = slogan;
    }

    public List<BadgeInfo> getBadgeData() {
        return mBadgeData;
    }

    public void setBadgeData(List<BadgeInfo> badgeData) {
        this.mBadgeData = badgeData;
    }

    /**
     * Scans the list in order, skips null entries and returns the first badge whose id equals the
     * argument. An empty or null id, a null list or no match returns null.
     */
    public BadgeInfo getBadge(String id){
        if (TextUtils.isEmpty(id)){
            return null;
        }
        List<BadgeInfo> list = getBadgeData();
        if (list == null){
            return null;
        }
        for (BadgeInfo bi : list){
            if (bi != null && id.equals(bi.getId())){
                return bi;
            }
        }
        return null;
    }

    /**
     * Any exception thrown while binding is logged and swallowed, so a malformed object gives null
     * rather than an error.
     */
    public static GalasInfo parseFromJson(JsonObject jsonObject) {
        try {
            return JsonUtils.fromJson(jsonObject, GalasInfo.class);
        } catch (Exception e) {
            Log.w(TAG, "Galas parse data error");
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
