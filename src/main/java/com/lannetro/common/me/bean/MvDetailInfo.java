/*
 * Holds the details of one MV template. Gson fills it by Java field names, since no field carries
 * @SerializedName: identifiers, material and sample media URLs, picture-count limits, minimum
 * platform versions and an MD5 for the material. The same object also carries client-side state
 * that toJson writes out with the server fields. That state covers the push and id-only flags, the
 * UI zip location, exposure and download timings, progress and output path. parseFromJson turns a
 * JSON string into an instance or null.
 */
package com.lannetro.common.me.bean;

import androidx.annotation.Keep;

import com.talriza.chat.base.util.JsonUtils;

import java.io.Serializable;
import java.lang.reflect.Type;

@Keep
public class MvDetailInfo implements Serializable {

    /**
     * 是否只有mv id
     */
    private boolean isMvIdOnly;
    /**
     * 是否是推送mv
     */
    private boolean isPushMv;
    /**
     * Paired with isPushMv further down; nothing in this class sets the flag except this setter.
     */
    public void setPushMv(boolean pushMv) {
        isPushMv = pushMv;
    }

    public boolean hasOnlyMvId() {
        return isMvIdOnly;
    }

    /**
     * Marks an instance that carries only mv_id, read back through hasOnlyMvId.
     */
    public void setOnlyMvId(boolean mvIdOnly) {
        isMvIdOnly = mvIdOnly;
    }

    /**
     * AfVideoInfo.getMvId returns this through getMv_id, falling back to "" only when the whole
     * detail is missing.
     */
    private String mv_id;
    /**
     * android 启动最小版本 eg:20161000
     */
    private String min_android_version;

    private String material_url;
    /**
     * 最少需要匹配图片的个数
     */
    private int min_picture_num;
    private String video_url;
    private String picture_url;

    /**
     * ios 启动最小版本 eg:20161000
     */
    private String min_ios_version;
    /**
     * 最多需要匹配图片的个数
     */
    private int max_picture_num;
    private String music_id;
    /**
     * mv种子文件的MD5校验码
     */
    private String md5;
    private String title;
    private int type;

    private int platform;
    /**
     * Mv 信息的创建时间
     */
    private long created_time;


    /**
     * 材料目的地文件夹名字，如: materials_android_c620383af3068e46c4d022db8ca358e8
     */
    private String resPath;

    /**
     * UI zip URL, its MD5 and a local path are separate public fields; nothing in this class keeps
     * them consistent.
     */
    public String uiZipUrl;  // 材料ui下载地址
    public String uiZipMd5;  // 材料ui下载地址的md5
    public String uiZipLocalPath;
    public String defaultImageUrl;
    public String android_image_url;

    public String logExposureStamp;

    //-- 音乐数据 & 话题关联
    public String music_title;
    public String music_picture_url;
    public int is_apply_upload;
    public String activity_title;
    public String activity_id;

    //--- 弹窗与下载
    public String tip_type;
    public long position;
    public long exposureStartTime;
    public long exposureEndTime;
    public long bitmapShowTime;
    /**
     * A boxed Long set to 0 at creation. The implicit no-arg constructor lets Gson keep that
     * default when the key is absent.
     */
    public Long downloadTime = 0L;
    public String outVideoPath;
    public int downProgress;

    public long upload_ranking;

    public boolean isPushMv() {
        return isPushMv;
    }

    public String getMv_id() {
        return mv_id;
    }

    public void setMv_id(String mv_id) {
        this.mv_id = mv_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMusic_id() {
        return music_id;
    }

    public void setMusic_id(String music_id) {
        this.music_id = music_id;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getMaterial_url() {
        return material_url;
    }

    public void setMaterial_url(String material_url) {
        this.material_url = material_url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getMin_picture_num() {
        return min_picture_num;
    }

    public void setMin_picture_num(int min_picture_num) {
        this.min_picture_num = min_picture_num;
    }

    public int getMax_picture_num() {
        return max_picture_num;
    }

    public void setMax_picture_num(int max_picture_num) {
        this.max_picture_num = max_picture_num;
    }

    public String getMin_android_version() {
        return min_android_version;
    }

    public void setMin_android_version(String min_android_version) {
        this.min_android_version = min_android_version;
    }

    public String getMin_ios_version() {
        return min_ios_version;
    }

    public void setMin_ios_version(String min_ios_version) {
        this.min_ios_version = min_ios_version;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public long getCreated_time() {
        return created_time;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }

    /**
     * Public and not transient, so Gson maps it as "needDownload" in both directions.
     */
    public boolean needDownload;

    public String toJson() {
        // Serializes every field, the client-side download and exposure state included.
        return JsonUtils.toJson(this);
    }

    public String getBindHashTagId(){
        // Links the MV to a hashtag by returning activity_id, with getBindHashTagTitle giving
        // activity_title.
        return activity_id;
    }

    public String getBindHashTagTitle(){
        return activity_title;
    }

    public static MvDetailInfo parseFromJson(String json) {
        // Both branches return the parse result as it is, so a failed parse yields null and
        // callers must check for it.
        MvDetailInfo mvDetailInfo = (MvDetailInfo) JsonUtils.fromJson(json, (Type) MvDetailInfo.class);
        if (mvDetailInfo != null) {
            return mvDetailInfo;
        }
        return null;
    }

    public String getResPath() {
        return resPath;
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }
}
