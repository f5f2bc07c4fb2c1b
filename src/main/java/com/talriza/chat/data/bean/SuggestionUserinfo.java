/*
 * A Gson-mapped suggested-user record with plain setters and getters over identity, display and
 * follow-count fields. Each @SerializedName uses an empty alternate list, so only the exact listed
 * key is read. Java field names are capitalized and do not match the JSON keys. Only UseId starts
 * as an empty string; the other string fields and the boxed Id start as null, and the ints start
 * at 0.
 */
package com.talriza.chat.data.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class SuggestionUserinfo {
    /**
     * Boxed Long, so it is null when the "id" key is absent, unlike the int fields, which fall
     * back to 0.
     */
    @SerializedName(value = "id", alternate = {})
    private Long Id;

    /**
     * The JSON key is "userId" while the accessors are named getUseId and setUseId.
     */
    @SerializedName(value = "userId", alternate = {})
    private String UseId = "";

    @SerializedName(value = "name", alternate = {})
    private String Name;

    @SerializedName(value = "userType", alternate = {})
    private int UserType;

    @SerializedName(value = "sex", alternate = {})
    private String sex;

    @SerializedName(value = "recommendType", alternate = {})
    private int RecommendType;

    @SerializedName(value = "followingNum", alternate = {})
    private int FollowingNum;

    @SerializedName(value = "followerNum", alternate = {})
    private int FollowerNum;

    @SerializedName(value = "publishedPassedNum", alternate = {})
    private int PublishedPassedNum;

    @SerializedName(value = "avatarUrl", alternate = {})
    private String AvatarUrl;

    /**
     * The key is all lowercase, "followstatus", so incoming JSON must use that exact spelling for
     * this field to be filled.
     */
    @SerializedName(value = "followstatus", alternate = {})
    private int FollowStatus;

    public SuggestionUserinfo() {
    }

    /**
     * Sets all eleven fields in declaration order. Its UseId argument replaces the empty-string
     * default and may be null.
     */
    public SuggestionUserinfo(Long id, String useId, String name, int userType, String sex, int recommendType, int followingNum, int followerNum, int publishedPassedNum, String avatarUrl, int followStatus) {
        Id = id;
        UseId = useId;
        Name = name;
        UserType = userType;
        this.sex = sex;
        RecommendType = recommendType;
        FollowingNum = followingNum;
        FollowerNum = followerNum;
        PublishedPassedNum = publishedPassedNum;
        AvatarUrl = avatarUrl;
        FollowStatus = followStatus;
    }

    public void setId(Long id) {
        Id = id;
    }

    public void setUseId(String useId) {
        UseId = useId;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setUserType(int userType) {
        UserType = userType;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setRecommendType(int recommendType) {
        RecommendType = recommendType;
    }

    public void setFollowingNum(int followingNum) {
        FollowingNum = followingNum;
    }

    public void setFollowerNum(int followerNum) {
        FollowerNum = followerNum;
    }

    public void setPublishedPassedNum(int publishedPassedNum) {
        PublishedPassedNum = publishedPassedNum;
    }

    public void setAvatarUrl(String avatarUrl) {
        AvatarUrl = avatarUrl;
    }

    public void setFollowStatus(int followStatus) {
        FollowStatus = followStatus;
    }

    public Long getId() {
        return Id;
    }

    public String getAvatarUrl() {
        return AvatarUrl;
    }

    public int getFollowerNum() {
        return FollowerNum;
    }

    public int getFollowingNum() {
        return FollowingNum;
    }

    public int getFollowStatus() {
        return FollowStatus;
    }

    public int getPublishedPassedNum() {
        return PublishedPassedNum;
    }

    public int getRecommendType() {
        return RecommendType;
    }

    public int getUserType() {
        return UserType;
    }

    public String getName() {
        return Name;
    }

    public String getSex() {
        return sex;
    }

    public String getUseId() {
        return UseId;
    }
}
