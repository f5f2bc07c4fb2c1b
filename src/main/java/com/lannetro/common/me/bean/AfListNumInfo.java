/*
 * Gson-mapped, Serializable snapshot of a user's counts (videos, likes, following, follower,
 * received likes and duets) together with activity, badge and profile fields. @SerializedName ties
 * each Java field to its JSON key, so the names can differ, e.g. mUserName reads "name" and
 * mAvatarUrl reads "avatar_url". Most string fields start empty and the counts start at zero, so a
 * missing key keeps its default, while an explicit JSON null still sets a string field to null.
 * Blocked state is derived from status rather than stored.
 */
package com.lannetro.common.me.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

@Keep
public class AfListNumInfo implements Serializable {

    /**
     * videos, likes, following, follower and mGalasGroupId are public, so code can change them
     * directly without going through the setters.
     */
    @SerializedName("videos")
    public int videos = 0;
    @SerializedName("likes")
    public int likes = 0;
    @SerializedName("following")
    public int following = 0;
    @SerializedName("follower")
    public int follower = 0;
    @SerializedName("receive_likes")
    private long receive_likes = 0;
    @SerializedName("activity_id")
    public String mGalasGroupId = "";
    @SerializedName("activity_big_url")
    private String mGalasPosterUrl = "";
    @SerializedName("activity_icon_item_id")
    private String mBadgeId = "";
    @SerializedName("activity_icon_small_url")
    private String mBadgeIconUrl = "";
    @SerializedName("activity_icon_item_big_url")
    private String mBadgeBannerUrl = "";
    /**
     * It has no initializer, so userId stays null when user_id is missing.
     */
    @SerializedName("user_id")
    private String userId;
    //////用户基础信息
    @SerializedName("name")
    private String mUserName = "";
    @SerializedName("avatar_url")
    private String mAvatarUrl = "";
    @SerializedName("small_avatar_url")
    private String mSmallAvatarUrl = "";
    @SerializedName("user_type")
    private int mUserType = 0;
    /**
     * Defaults to "F" when sex is absent; no check restricts it to a fixed set of values.
     */
    @SerializedName("sex")
    private String mGender = "F";
    @SerializedName("birthday")
    private String birthday = "";
    @SerializedName("user_bio")
    private String user_bio = "";
    /**
     * Only isBlocked reads status; there is no getter or setter for the raw value.
     */
    @SerializedName("status")
    private int status;
    /**
     * The field named id comes from user_short_id and is separate from userId; getId returns it,
     * and nothing here sets it.
     */
    @SerializedName("user_short_id")
    private String id = "";
    /**
     * lannetro_id and edit_status have no accessors and are read as public fields.
     */
    @SerializedName("user_vstatus_id")
    public String lannetro_id = "";

    @SerializedName("me_page_background")
    private String mePageBackground;

    @SerializedName("user_vstatus_id_edit_type")
    public int edit_status;

    @SerializedName("receive_duets")
    private int receiveDuets;

    /**
     * Gson creates instances through this no-arg constructor, so the field initializers run before
     * any JSON values are applied.
     */
    public AfListNumInfo() {
    }

    public long getReceiveLikes() {
        return receive_likes;
    }

    public void setReceiveLikes(long receive_likes) {
        this.receive_likes = receive_likes;
    }

    public int getVideos() {
        return videos;
    }

    public String getId() {
        return id;
    }

    public void setVideos(int videos) {
        this.videos = videos;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getFollowing() {
        return following;
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    public int getFollower() {
        return follower;
    }

    public void setFollower(int follower) {
        this.follower = follower;
    }

    public String getGalasGroupId() {
        return mGalasGroupId;
    }

    public void setGalasGroupId(String mGalasGroupId) {
        this.mGalasGroupId = mGalasGroupId;
    }

    public String getGalasPosterUrl() {
        return mGalasPosterUrl;
    }

    public void setGalasPosterUrl(String mGalasPosterUrl) {
        this.mGalasPosterUrl = mGalasPosterUrl;
    }

    public String getBadgeId() {
        return mBadgeId;
    }

    public void setBadgeId(String mBadgeId) {
        this.mBadgeId = mBadgeId;
    }

    public String getBadgeIconUrl() {
        return mBadgeIconUrl;
    }

    public void setBadgeIconUrl(String mBadgeIconUrl) {
        this.mBadgeIconUrl = mBadgeIconUrl;
    }

    public String getBadgeBannerUrl() {
        return mBadgeBannerUrl;
    }

    public void setBadgeBannerUrl(String mBadgeBannerUrl) {
        this.mBadgeBannerUrl = mBadgeBannerUrl;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String mAvatarUrl) {
        this.mAvatarUrl = mAvatarUrl;
    }

    public int getUserType() {
        return mUserType;
    }

    public void setUserType(int mUserType) {
        this.mUserType = mUserType;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String mGender) {
        this.mGender = mGender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getUser_bio() {
        return user_bio;
    }

    public void setUser_bio(String user_bio) {
        this.user_bio = user_bio;
    }

    /**
     * Only status 1 means blocked; 0, which is the value when status is absent, and any other
     * value such as 2 return false.
     */
    public boolean isBlocked() {
        return status == 1;
    }

    public String getSmallAvatarUrl() {
        return mSmallAvatarUrl;
    }

    public void setSmallAvatarUrl(String mSmallAvatarUrl) {
        this.mSmallAvatarUrl = mSmallAvatarUrl;
    }

    public String getMePageBackground() {
        return mePageBackground;
    }

    public void setMePageBackground(String mePageBackground) {
        this.mePageBackground = mePageBackground;
    }

    public int getReceiveDuets() {
        return receiveDuets;
    }

    public void setReceiveDuets(int receiveDuets) {
        this.receiveDuets = receiveDuets;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
