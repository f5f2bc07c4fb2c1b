/*
 * Gson model of one feed or profile creation: counts and flags at the top level, plus a nested
 * author, video and picture list. Most fields are private with getters; a few counts, the like
 * flag, the cover url and the exposure stamp have setters so the item can be edited in place. Two
 * transient fields, logTabId and PhotoProfile.loaded, hold client-only state and are skipped by
 * both Gson and Java serialization.
 */
package com.talriza.chat.base.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One creation (video or photo set) as the recommend and profile APIs return it.
 */
public class ProfileInfo implements Serializable {

    /**
     * Public as well as behind getCreationId; both read the same value.
     */
    @SerializedName("creation_id")
    public String creationId;
    @SerializedName("creation_type")
    private int creationType;
    @SerializedName("creation_status")
    private int creationStatus;
    @SerializedName("creation_title")
    private String creationTitle;
    @SerializedName("cover_pic_url")
    private String coverPicUrl;
    @SerializedName("cover_pic_width")
    private int coverPicWidth;
    @SerializedName("cover_pic_height")
    private int coverPicHeight;
    @SerializedName("create_time")
    private long createTime;
    @SerializedName("likes")
    private int likes;
    @SerializedName("views")
    private int views;
    @SerializedName("shares")
    private int shares;
    @SerializedName("comments")
    private int comments;
    @SerializedName("downloads")
    private int downloads;
    @SerializedName("is_like")
    private boolean like;
    @SerializedName("only_self_visible")
    private boolean onlySelfVisible;
    @SerializedName("log_exposure_stamp")
    private String logExposureStamp;
    /**
     * rec, user, video and pic_list stay null when their key is absent from the JSON, so callers
     * must check before use.
     */
    @SerializedName("rec")
    private RecommendInfo rec;
    @SerializedName("user")
    public UserProfile user;
    @SerializedName("video")
    private VideoProfile video;
    @SerializedName("pic_list")
    private List<PhotoProfile> picList;
    /** Tab the item was loaded for; -1 when none. Not from the server. */
    private transient int logTabId = -1;

    public String getCreationId() {
        return creationId;
    }

    public int getCreationType() {
        return creationType;
    }

    public int getCreationStatus() {
        return creationStatus;
    }

    public String getCreationTitle() {
        return creationTitle;
    }

    public String getCoverPicUrl() {
        return coverPicUrl;
    }

    public void setCoverPicUrl(String coverPicUrl) {
        this.coverPicUrl = coverPicUrl;
    }

    /**
     * Width and height are 0 when absent, so an aspect ratio computed from them needs a zero check
     * first.
     */
    public int getCoverPicWidth() {
        return coverPicWidth;
    }

    public int getCoverPicHeight() {
        return coverPicHeight;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getLikes() {
        return likes;
    }

    /**
     * Likes, comments, downloads and the like flag can be changed locally; views and shares have
     * no setters.
     */
    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getViews() {
        return views;
    }

    public int getShares() {
        return shares;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public boolean isLike() {
        return like;
    }

    /**
     * Changing the like flag does not touch the likes count; that is a separate setter.
     */
    public void setLike(boolean like) {
        this.like = like;
    }

    public boolean getOnlySelfVisible() {
        return onlySelfVisible;
    }

    public String getLogExposureStamp() {
        return logExposureStamp;
    }

    public void setLogExposureStamp(String logExposureStamp) {
        this.logExposureStamp = logExposureStamp;
    }

    public RecommendInfo getRec() {
        return rec;
    }

    public UserProfile getUser() {
        return user;
    }

    public VideoProfile getVideo() {
        return video;
    }

    public List<PhotoProfile> getPicList() {
        return picList;
    }

    /**
     * Gson builds items through the implicit no-arg constructor, so a parsed item starts at -1; a
     * copy restored by Java deserialization gets 0 instead, since field initializers don't run
     * there.
     */
    public int getLogTabId() {
        return logTabId;
    }

    public void setLogTabId(int logTabId) {
        this.logTabId = logTabId;
    }

    /**
     * The creation's author: sex arrives as a string and user_type as an int; invest and
     * invest_icon_url are public and have no getters.
     */
    public static class UserProfile implements Serializable {
        @SerializedName("user_id")
        private String userId;
        @SerializedName("name")
        private String name;
        @SerializedName("avatar_url")
        private String avatarUrl;
        @SerializedName("sex")
        private String sex;
        @SerializedName("user_type")
        private int userType;
        @SerializedName("is_followed")
        private boolean followed;
        @SerializedName("invest")
        public String invest;
        @SerializedName("invest_icon_url")
        public String invest_icon_url;

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        /**
         * getAvatar and getAvatarUrl read the same field.
         */
        public String getAvatar() {
            return avatarUrl;
        }

        public String getSex() {
            return sex;
        }

        public int getUserType() {
            return userType;
        }

        public boolean isFollowed() {
            return followed;
        }
    }

    /**
     * Video part of a creation: duration and like_count are longs, unlike the int counts of the
     * creation itself, and default_type and each url entry's type are raw ints.
     */
    public static class VideoProfile implements Serializable {
        @SerializedName("default_type")
        private int defaultType;
        @SerializedName("duration")
        private long duration;
        @SerializedName("width")
        private int width;
        @SerializedName("height")
        private int height;
        @SerializedName("url")
        private String url;
        /**
         * Holds further addresses alongside url; a missing url_list leaves it null rather than
         * empty.
         */
        @SerializedName("url_list")
        private List<VideoUrlProfile> urlList;
        @SerializedName("like_count")
        private long likeCount;
        @SerializedName("is_liked")
        private boolean liked;

        public int getDefaultType() {
            return defaultType;
        }

        public long getDuration() {
            return duration;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getUrl() {
            return url;
        }

        /**
         * getVideoUrl and getUrl return the same field, so setUrl changes what both report.
         */
        public String getVideoUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public List<VideoUrlProfile> getUrlList() {
            return urlList;
        }

        public long getLikeCount() {
            return likeCount;
        }

        public boolean isLiked() {
            return liked;
        }
    }

    /**
     * One typed entry of url_list: an int type and its url.
     */
    public static class VideoUrlProfile implements Serializable {
        @SerializedName("type")
        private int type;
        @SerializedName("url")
        private String url;

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * One picture of pic_list with its pixel size; loaded is transient, so it is false in every
     * parsed or deserialized copy.
     */
    public static class PhotoProfile implements Serializable {
        @SerializedName("pic_url")
        private String picUrl;
        @SerializedName("width")
        private int width;
        @SerializedName("height")
        private int height;
        /** Set once the picture has been shown; not from the server. */
        private transient boolean loaded;

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        /**
         * getUrl and getPicUrl both return picUrl; setPicUrl changes what both report.
         */
        public String getUrl() {
            return picUrl;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
