/*
 * Holds one lottery entry as an activity id, a cover picture URL, a page URL and a status. Each
 * field accepts either its snake_case server key or its own field name when read from JSON. The
 * class is Serializable, so it can be passed whole between components.
 */
package com.talriza.chat.data.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class LotteryEntryInfo implements Serializable {

    @SerializedName(value = "operate_activity_id", alternate = {"mActivityId"})
    private String mActivityId = "";

    @SerializedName(value = "picture_url", alternate = {"mCoverUrl"})
    private String mCoverUrl = "";

    @SerializedName(value = "inner_url", alternate = {"mPageUrl"})
    private String mPageUrl = "";

    /**
     * isLotteryActive treats only 1 as active. A 0, any other number, or a missing key, which
     * leaves the default 0, all read as inactive.
     */
    @SerializedName(value = "effect_status", alternate = {"mStatus"})
    private int mStatus = 0;    // 1生效 0失效

    public String getActivityId() {
        return mActivityId;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public String getPageUrl() {
        return mPageUrl;
    }

    public boolean isLotteryActive() {
        return mStatus == 1;
    }
}
