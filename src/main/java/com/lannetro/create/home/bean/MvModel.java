/*
 * Gson-mapped description of one MV entry returned by the list and detail endpoints, plus two
 * local paths that the JSON keys do not name. @Keep stops shrinking from renaming the fields that
 * Gson finds by reflection. toMvDetail converts the entry into an MvDetailInfo.
 */
package com.lannetro.create.home.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.lannetro.common.me.bean.MvDetailInfo;

import java.io.Serializable;

@Keep
public final class MvModel implements Serializable {

    /**
     * Optional animated cover; the adapter prefers it on every fifth position when it is
     * non-empty.
     */
    @SerializedName("cover_animation_picture_url")
    private String coverAnimationPictureUrl;

    /**
     * Static cover, used by default and as the fallback when the animated URL is empty; toMvDetail
     * copies it to picture_url.
     */
    @SerializedName("cover_picture_url")
    private String coverPictureUrl;

    /**
     * Copied to created_time in toMvDetail.
     */
    @SerializedName("create_time")
    private long createTime;

    /**
     * The two hashtag fields become activity_id and activity_title in MvDetailInfo.
     */
    @SerializedName("hashtag_id")
    private String hashtagId;

    @SerializedName("hashtag_title")
    private String hashtagTitle;

    @SerializedName("material_url")
    private String materialUrl;

    /**
     * Carried into MvDetailInfo as md5 alongside material_url.
     */
    @SerializedName("material_md5")
    private String materialMd5;

    /**
     * Kept as a string and copied unchanged; nothing here parses or compares it.
     */
    @SerializedName("min_android_version")
    private String minAndroidVersion;

    @SerializedName("mv_id")
    private String mvId;

    @SerializedName("mv_status")
    private int mvStatus;

    /**
     * Becomes MvDetailInfo.position.
     */
    @SerializedName("sort")
    private int sort;

    @SerializedName("title")
    private String title;

    @SerializedName("tip_type")
    private String tipType;

    @SerializedName("type")
    private int type;

    @SerializedName("type_name")
    private String typeName;

    @SerializedName("ui_zip_url")
    private String uiZipUrl;

    @SerializedName("ui_zip_md5")
    private String uiZipMd5;

    /**
     * Copied into upload_ranking, not into a time field of MvDetailInfo.
     */
    @SerializedName("update_time")
    private long updateTime;

    @SerializedName("video_url")
    private String videoUrl;

    @SerializedName("log_exposure_stamp")
    private String logExposureStamp;

    private String uiZipLocalPath;

    private String resourceLocalPath;

    public final String getCoverAnimationPictureUrl() {
        return this.coverAnimationPictureUrl;
    }

    public final void setCoverAnimationPictureUrl(String coverAnimationPictureUrl) {
        this.coverAnimationPictureUrl = coverAnimationPictureUrl;
    }

    public final String getCoverPictureUrl() {
        return this.coverPictureUrl;
    }

    public final void setCoverPictureUrl(String coverPictureUrl) {
        this.coverPictureUrl = coverPictureUrl;
    }

    public final long getCreateTime() {
        return this.createTime;
    }

    public final void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public final String getHashtagId() {
        return this.hashtagId;
    }

    public final void setHashtagId(String hashtagId) {
        this.hashtagId = hashtagId;
    }

    public final String getHashtagTitle() {
        return this.hashtagTitle;
    }

    public final void setHashtagTitle(String hashtagTitle) {
        this.hashtagTitle = hashtagTitle;
    }

    public final String getMaterialUrl() {
        return this.materialUrl;
    }

    public final void setMaterialUrl(String materialUrl) {
        this.materialUrl = materialUrl;
    }

    public final String getMaterialMd5() {
        return this.materialMd5;
    }

    public final void setMaterialMd5(String materialMd5) {
        this.materialMd5 = materialMd5;
    }

    public final String getMinAndroidVersion() {
        return this.minAndroidVersion;
    }

    public final void setMinAndroidVersion(String minAndroidVersion) {
        this.minAndroidVersion = minAndroidVersion;
    }

    public final String getMvId() {
        return this.mvId;
    }

    public final void setMvId(String mvId) {
        this.mvId = mvId;
    }

    public final int getMvStatus() {
        return this.mvStatus;
    }

    public final void setMvStatus(int mvStatus) {
        this.mvStatus = mvStatus;
    }

    public final int getSort() {
        return this.sort;
    }

    public final void setSort(int sort) {
        this.sort = sort;
    }

    public final String getTipType() {
        return this.tipType;
    }

    public final void setTipType(String tipType) {
        this.tipType = tipType;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final String getTypeName() {
        return this.typeName;
    }

    public final void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public final String getUiZipUrl() {
        return this.uiZipUrl;
    }

    public final void setUiZipUrl(String uiZipUrl) {
        this.uiZipUrl = uiZipUrl;
    }

    public final String getUiZipMd5() {
        return this.uiZipMd5;
    }

    public final void setUiZipMd5(String uiZipMd5) {
        this.uiZipMd5 = uiZipMd5;
    }

    public final long getUpdateTime() {
        return this.updateTime;
    }

    public final void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public final String getVideoUrl() {
        return this.videoUrl;
    }

    public final void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public final String getLogExposureStamp() {
        return logExposureStamp;
    }

    public final void setLogExposureStamp(String logExposureStamp) {
        this.logExposureStamp = logExposureStamp;
    }

    public final String getUiZipLocalPath() {
        return this.uiZipLocalPath;
    }

    public final void setUiZipLocalPath(String uiZipLocalPath) {
        this.uiZipLocalPath = uiZipLocalPath;
    }

    public final String getResourceLocalPath() {
        return this.resourceLocalPath;
    }

    public final void setResourceLocalPath(String resourceLocalPath) {
        this.resourceLocalPath = resourceLocalPath;
    }

    /**
     * Builds a new MvDetailInfo on each call. coverAnimationPictureUrl, mvStatus and typeName are
     * not carried over, and null strings are copied as null.
     */
    public final MvDetailInfo toMvDetail() {
        MvDetailInfo mvDetail = new MvDetailInfo();
        mvDetail.setMv_id(this.mvId);
        mvDetail.setTitle(this.title);
        mvDetail.setType(this.type);
        mvDetail.setPicture_url(this.coverPictureUrl);
        mvDetail.setVideo_url(this.videoUrl);
        mvDetail.setMaterial_url(this.materialUrl);
        mvDetail.setMd5(this.materialMd5);
        mvDetail.setMin_android_version(this.minAndroidVersion);
        mvDetail.setCreated_time(this.createTime);
        // Some targets are set through setters and others as public fields, matching what
        // MvDetailInfo exposes for each.
        mvDetail.tip_type = this.tipType;
        mvDetail.position = this.sort;

        mvDetail.activity_id = this.hashtagId;
        mvDetail.activity_title = this.hashtagTitle;

        mvDetail.upload_ranking = this.updateTime;


        mvDetail.uiZipUrl = this.uiZipUrl;
        mvDetail.uiZipMd5 = this.uiZipMd5;
        mvDetail.uiZipLocalPath = this.uiZipLocalPath;
        // The resource path goes through setResPath, while the UI zip path is assigned to a field
        // directly.
        mvDetail.setResPath(this.resourceLocalPath);

        mvDetail.logExposureStamp = this.logExposureStamp;


        return mvDetail;
    }

}
