/*
 * Holds one cached status media entry, built either from a local file path or from an Instagram
 * feed item, and answers display questions about it. The Companion factories fill the descriptive
 * fields, stamp the creation time and today's date, set downloadStatus to 0, and derive localPath
 * from that date plus a fixed folder segment and the file name. Media kind is decided from
 * mimeType first, with mediaType as the fallback for video. Width, height and duration are filled
 * only for the kind that is detected. Three shared static lists are handed out through the
 * Companion, and every row reports the same item type.
 */
package com.lannetro.downloadstatus.simple.dao;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.lannetro.download.util.DownloadPaths;
import com.lannetro.downloadstatus.simple.bean.ins.CandidatesModel;
import com.lannetro.downloadstatus.simple.bean.ins.ImageVersionModel;
import com.lannetro.downloadstatus.simple.bean.ins.ItemModel;
import com.lannetro.downloadstatus.simple.bean.ins.UserModel;
import com.lannetro.downloadstatus.simple.bean.ins.VideoVersionModel;
import com.lannetro.downloadstatus.simple.util.DateUtils;
import com.lannetro.downloadstatus.simple.util.FileTypeUtils;
import com.lannetro.downloadstatus.simple.util.MediaUtils;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.widget.ItemTypeProvider;

import kotlin.text.StringsKt;
import kotlin.Metadata;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * status 信息实体类，缓存后的信息类
 */
@Keep
@Metadata
public class StatusHistory implements ItemTypeProvider, Serializable {

    public static final Companion Companion = new Companion(null);
    /**
     * Three separate mutable list instances, shared by every caller through the Companion getters;
     * anything added to one is seen by every holder of it.
     */
    private static final List<StatusHistory> Empty = new ArrayList<>();
    private static final List<StatusHistory> NeedLogin = new ArrayList<>();
    private static final List<StatusHistory> FBNeedLogin = new ArrayList<>();

    @Expose(serialize = false, deserialize = false)
    private Long id;// 数据库 id
    private String md5;// 文件唯一值ID
    private String originalUrl;// 在线地址，如果有的话
    private String sourcePath;
    private String localPath;// 文件在本地的地址
    private long fileSize;// 文件大小
    private String iconPath;// 缩略图地址
    private int sourceType;// 来源类型
    private int mediaType;
    private String mimeType;
    private String userAvatar;// 用户头像地址
    private String userName;// 用户名称
    private long createTime;// 创建时间戳 毫秒数
    private int cTime;// 创建日期
    private String photoGroup;// 图片分组
    private int height;// 高度
    private int width;// 宽度
    private long duration;// 持续时间，仅 video 类型生效
    private int downloadStatus;// 下载状态
    /**
     * The wildcard lets a list of any StatusHistory subtype be stored; the getter hands back the
     * same object under a cast.
     */
    private List<? extends StatusHistory> photoList;

    /**
     * Boxed flag that starts false; toString and cloneSelf both leave it out, so a clone starts at
     * false again.
     */
    private Boolean isPlayerDelete = false;

    public final Long getId() {
        return this.id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final String getMd5() {
        return this.md5;
    }

    public final void setMd5(String md5) {
        this.md5 = md5;
    }

    public final String getOriginalUrl() {
        return this.originalUrl;
    }

    public final void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public final String getSourcePath() {
        return this.sourcePath;
    }

    public final void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public final String getLocalPath() {
        return this.localPath;
    }

    public final void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public final long getFileSize() {
        return this.fileSize;
    }

    public final void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public final String getIconPath() {
        return this.iconPath;
    }

    public final void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public final int getSourceType() {
        return this.sourceType;
    }

    public final void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public final int getMediaType() {
        return this.mediaType;
    }

    public final void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public final String getMimeType() {
        return this.mimeType;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final String getUserAvatar() {
        return this.userAvatar;
    }

    public final void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public final String getUserName() {
        return this.userName;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final long getCreateTime() {
        return this.createTime;
    }

    public final void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public final int getCTime() {
        return this.cTime;
    }

    public final void setCTime(int cTime) {
        this.cTime = cTime;
    }

    public final String getPhotoGroup() {
        return this.photoGroup;
    }

    public final void setPhotoGroup(String photoGroup) {
        this.photoGroup = photoGroup;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final int getDownloadStatus () {
        return this.downloadStatus;
    }

    public final void setDownloadStatus (int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * Returns the stored list object itself, not a copy, or null when no list was set; reading is
     * sound because every element is a StatusHistory.
     */
    @SuppressWarnings("unchecked")
    public final List<StatusHistory> getPhotoList() {
        return (List<StatusHistory>) this.photoList;
    }

    public final void setPhotoList(List<? extends StatusHistory> photoList) {
        this.photoList = photoList;
    }

    public final Boolean isPlayerDelete() {
        return this.isPlayerDelete;
    }

    public final void setPlayerDelete(Boolean isPlayerDelete) {
        this.isPlayerDelete = isPlayerDelete;
    }

    /**
     * These four checks compare sourceType with 2, 1, 3 and 4; createByInstagram stores 2, while
     * createByFilePath keeps whatever value the caller passes.
     */
    public final boolean isInstagram() {
        return this.getSourceType() == 2;
    }

    public final boolean isWhatsapp() {
        return this.getSourceType() == 1;
    }

    public final boolean isFacebook() {
        return this.getSourceType() == 3;
    }

    public final boolean isTwitter() {
        return this.getSourceType() == 4;
    }

    /**
     * Prints most fields but leaves out originalUrl, mimeType, duration and isPlayerDelete;
     * photoList is printed through each element's own toString.
     */
    @Override
    public String toString() {
        return "StatusHistory(id=" + this.id + ", md5=" + this.md5 + ", sourcePath=" + this.sourcePath + ", localPath=" + this.localPath + ", fileSize=" + this.fileSize + ", iconPath=" + this.iconPath + ", sourceType=" + this.sourceType + ", mediaType=" + this.mediaType + ", userAvatar=" + this.userAvatar + ", userName=" + this.userName + ", createTime=" + this.createTime + ", cTime=" + this.cTime + ", photoGroup=" + this.photoGroup + ", height=" + this.height + ", width=" + this.width + ", downloadStatus=" + this.downloadStatus + ", photoList=" + this.photoList + ")";
    }

    /**
     * Case-sensitive prefix test, so "image/gif" counts as an image and "IMAGE/png" does not; a
     * null mimeType gives false, without the mediaType fallback that isVideo uses.
     */
    public final boolean isImage () {
        String type = this.mimeType;
        return type != null ? StringsKt.startsWith(type, "image", false) : false;
    }

    public final boolean isVideo () {
        boolean result;
        // A null or empty mimeType falls back to mediaType 3, the video constant; otherwise only a
        // case-sensitive "video" prefix counts, e.g. "video/mp4" is true whatever mediaType holds.
        if (this.mimeType != null && !TextUtils.isEmpty((CharSequence)this.mimeType)) {
            String type = this.mimeType;
            result = StringsKt.startsWith(type, "video", false);
        } else {
            // 没有 mimeType 时按媒体类型判断
            result = this.mediaType == 3;
        }

        return result;
    }

    public final boolean isGif() {
        String type = this.mimeType;
        // Matches "gif" anywhere in mimeType, case-sensitively, so "image/gif" is true here and in
        // isImage as well.
        return type != null ? StringsKt.contains(type, "gif", false) : false;
    }

    /**
     * Copies every field except originalUrl and isPlayerDelete, which the copy leaves at null and
     * false; photoList is shared by reference, so changes to that list show through both objects.
     */
    public final StatusHistory cloneSelf () {
        StatusHistory history = new StatusHistory();
        history.id = this.id;
        history.md5 = this.md5;
        history.sourcePath = this.sourcePath;
        history.localPath = this.localPath;
        history.fileSize = this.fileSize;
        history.iconPath = this.iconPath;
        history.sourceType = this.sourceType;
        history.mediaType = this.mediaType;
        history.mimeType = this.mimeType;
        history.userAvatar = this.userAvatar;
        history.userName = this.userName;
        history.createTime = this.createTime;
        history.cTime = this.cTime;
        history.photoGroup = this.photoGroup;
        history.height = this.height;
        history.width = this.width;
        history.duration = this.duration;
        history.downloadStatus = this.downloadStatus;
        history.setPhotoList(this.photoList);
        return history;
    }

    @Override
    public int getItemType() {
        // Every instance reports item type 2 regardless of media kind, so item type cannot tell
        // history rows apart.
        return 2;
    }

    @Metadata
    public static final class Companion {
        public final List<StatusHistory> getEmpty() {
            return StatusHistory.Empty;
        }

        public final List<StatusHistory> getNeedLogin() {
            return StatusHistory.NeedLogin;
        }

        public final List<StatusHistory> getFBNeedLogin() {
            return StatusHistory.FBNeedLogin;
        }

        private Companion() {
        }

        /**
         * Widens the path's String hash to long before Math.abs, so even Integer.MIN_VALUE becomes
         * 2147483648 rather than staying negative; equal paths always give equal ids, but
         * different paths can collide.
         */
        public final long buildId(String fileFullPath) {
            return Math.abs((long)fileFullPath.hashCode());
        }

        /**
         * Reads the file at fileFullPath for its size, md5 and, for images and videos, its
         * dimensions; under File.length a missing file gives size 0.
         */
        public final StatusHistory createByFilePath(String fileFullPath, int sourceType) throws IOException {
            StatusHistory history = new StatusHistory();
            File file = new File(fileFullPath);
            String md5 = FileUtils2.md5String(fileFullPath);
            String fileName = file.getName();
            history.setId(buildId(fileFullPath));
            history.setMd5(md5);
            history.setSourcePath(fileFullPath);
            history.setFileSize(file.length());
            history.setSourceType(sourceType);
            StatusMediaType.Companion mediaTypes = StatusMediaType.Companion;
            // mediaType is derived from the bare file name through StatusMediaType, while mimeType
            // is looked up from the full path.
            history.setMediaType(mediaTypes.fromFileName(fileName));
            history.setMimeType(FileTypeUtils.getMimeTypeFromPath(fileFullPath));
            history.setCreateTime(System.currentTimeMillis());
            history.setCTime(DateUtils.INSTANCE.getTodayDate());
            history.setDownloadStatus(0);
            // Must run after setCTime because the folder is built from that date value; the
            // "/Whatsapp/" segment is used whatever sourceType was passed.
            history.setLocalPath(DownloadPaths.INSTANCE.buildPath(history.getCTime(), "/Whatsapp/", fileName));
            int[] imageSize;
            // Image is checked before video, so a file typed "image/gif" takes this branch; files
            // that are neither keep width, height and duration at 0.
            if(history.isImage()) {
                imageSize = MediaUtils.getImageSize (fileFullPath);
                history.setWidth(imageSize[0]);
                history.setHeight(imageSize[1]);
            } else if(history.isVideo()) {
                // The array holds width, height and duration in slots 0, 1 and 2; the first two
                // are narrowed to int.
                long[] dimensions = MediaUtils.getMediaDimensions (fileFullPath);
                history.setWidth((int)dimensions[0]);
                history.setHeight((int)dimensions[1]);
                history.setDuration((long)dimensions[2]);
            }

            return history;
        }

        /**
         * Takes the id from the item's pk and stores the item's string id in the md5 field as its
         * unique value.
         */
        public final StatusHistory createByInstagram(ItemModel item) {
            StatusHistory history = new StatusHistory();
            history.setId(item.getPk());
            history.setMd5(item.getId());
            ImageVersionModel imageVersions = item.getImage_versions2();
            List candidates = imageVersions.getCandidates();
            // Only the first image candidate is used, for both the thumbnail URL and the width and
            // height; an empty candidate list throws IndexOutOfBoundsException.
            CandidatesModel imageCandidates = (CandidatesModel)candidates.get(0);
            history.setIconPath(imageCandidates.getUrl());
            history.setWidth(imageCandidates.getWidth());
            history.setHeight(imageCandidates.getHeight());
            String url;
            // A video item points at its first video version URL, otherwise at the image URL also
            // used for the icon; that one URL becomes both originalUrl and sourcePath.
            if(item.isVideo() != false) {
                VideoVersionModel videoVersion = (VideoVersionModel)item.getVideo_versions().get(0);
                url = videoVersion.getUrl();
            } else {
                url = imageCandidates.getUrl();
            }

            history.setOriginalUrl(url);
            history.setSourcePath(url);
            history.setSourceType(2);
            history.setCTime(DateUtils.INSTANCE.getTodayDate());
            String fileName = FileTypeUtils.getFileName(url);
            DownloadPaths downloadPaths = DownloadPaths.INSTANCE;
            // Reads back the date just stored, so setCTime must come first; the folder segment
            // here is fixed at "/Instagram/".
            int cTime = history.getCTime();
            history.setLocalPath(downloadPaths.buildPath(cTime, "/Instagram/", fileName));
            // The mime type is resolved from the URL's extension, and mediaType then follows from
            // that mime type rather than from item.isVideo().
            String mimeType = FileTypeUtils.getExtension(url);
            mimeType = FileTypeUtils.getMimeType(mimeType);
            history.setMimeType(mimeType);
            StatusMediaType.Companion mediaTypes = StatusMediaType.Companion;
            history.setMediaType(mediaTypes.fromMimeType(mimeType));
            history.setCreateTime(System.currentTimeMillis());
            history.setDownloadStatus(0);
            // Duration is kept only when the mime-derived media type is video; video_duration is
            // scaled by 1000, e.g. 12.5 becomes 12500, and the cast drops any fraction below one
            // unit.
            if(history.getMediaType() == 3) {
                history.setDuration((long)(item.getVideo_duration() * 1000.0F));
            }

            UserModel user = item.getUser();
            history.setUserAvatar(user.getProfile_pic_url());
            user = item.getUser();
            history.setUserName(user.getFull_name());
            return history;
        }

        /**
         * Delegates to the private constructor and ignores the marker argument; the static
         * Companion field passes null.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
