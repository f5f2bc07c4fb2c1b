/*
 * Gson-mapped category returned by the category list endpoint. Its mvCategoryId is the value sent
 * as mv_category_id when loading that category's MV list. channel and sort carry no
 * @SerializedName and are read under their Java names. @Keep and Serializable work the same way as
 * for MvModel.
 */
package com.lannetro.create.home.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public final class MvTab implements Serializable {

    @SerializedName("area_country")
    private String areaCountry;

    @SerializedName("category_name_cn")
    private String categoryNameCn;

    @SerializedName("category_name_en")
    private String categoryNameEn;

    @SerializedName("create_time")
    private long createTime;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("min_android_version")
    private String minAndroidVersion;

    /**
     * Passed as tabId to MvApiService.getMvList to fetch the entries of this category.
     */
    @SerializedName("mv_category_id")
    private int mvCategoryId;

    /**
     * MvTab has an implicit no-arg constructor, so Gson runs this initializer. A response without
     * mv_category_status therefore leaves the value at 1, not 0.
     */
    @SerializedName("mv_category_status")
    private int mvCategoryStatus = 1;

    @SerializedName("update_time")
    private long updateTime;

    /**
     * Under Gson's default naming, a JSON key "channel" or "sort" would fill these fields;
     * otherwise they keep null and 0 until set.
     */
    private String channel;

    private int sort;

    public final String getAreaCountry() {
        return areaCountry;
    }

    public final void setAreaCountry(String areaCountry) {
        this.areaCountry = areaCountry;
    }

    public final String getCategoryNameCn() {
        return categoryNameCn;
    }

    public final void setCategoryNameCn(String categoryNameCn) {
        this.categoryNameCn = categoryNameCn;
    }

    public final String getCategoryNameEn() {
        return categoryNameEn;
    }

    public final void setCategoryNameEn(String categoryNameEn) {
        this.categoryNameEn = categoryNameEn;
    }

    public final String getChannel() {
        return channel;
    }

    public final void setChannel(String channel) {
        this.channel = channel;
    }

    public final long getCreateTime() {
        return createTime;
    }

    public final void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public final String getIconUrl() {
        return iconUrl;
    }

    public final void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final String getMinAndroidVersion() {
        return minAndroidVersion;
    }

    public final void setMinAndroidVersion(String minAndroidVersion) {
        this.minAndroidVersion = minAndroidVersion;
    }

    public final int getMvCategoryId() {
        return mvCategoryId;
    }

    public final void setMvCategoryId(int mvCategoryId) {
        this.mvCategoryId = mvCategoryId;
    }

    public final int getMvCategoryStatus() {
        return mvCategoryStatus;
    }

    public final void setMvCategoryStatus(int mvCategoryStatus) {
        this.mvCategoryStatus = mvCategoryStatus;
    }

    public final int getSort() {
        return sort;
    }

    public final void setSort(int sort) {
        this.sort = sort;
    }

    public final long getUpdateTime() {
        return updateTime;
    }

    public final void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }


}
