/*
 * Holds a user profile decoded from JSON through Gson, where alternate key names let several
 * server payloads fill the same fields. Getters for ids, name, bio and avatar turn empty values
 * into "", and the small avatar falls back to the full avatar. Most setters report whether the
 * stored value changed, and updateInfo merges an AfListNumInfo through them to tell the caller
 * whether anything differed. Follow state is one int compared against the STAT_ constants. Age and
 * constellation are derived from the birthday string when getAge or getConstellation runs.
 */
package com.lannetro.common.me.bean;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.lannetro.common.ResourceIds;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.JsonUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@Keep
public class AfUserInfo implements Serializable {

    /**
     * Gson accepts the value name or any alternate as the JSON key, so payloads that name the user
     * differently all fill this one field.
     */
    @SerializedName(value = "user_short_id", alternate = {"follow_user_short_id"})
    public String id;
    @SerializedName(value = "userid", alternate = {"user_id", "follow_user_id", "userId"})
    public String userid;
    @SerializedName(value = "name", alternate = "follow_user_name")
    public String name;
    @SerializedName(value = "sex", alternate = "gender")
    public String sex;
    @SerializedName(value = "age")
    public String age;
    @SerializedName(value = "pcc")
    public String pcc;
    @SerializedName(value = "phone")
    public String phone;
    @SerializedName(value = "email")
    public String email;
    @SerializedName(value = "token")
    public String token;
    @SerializedName(value = "have_registed", alternate = "has")
    public boolean have_registed;
    /**
     * 头像
     */
    @SerializedName(value = "avatar_url", alternate = {"avatar", "follow_avatar_url", "head_img_path", "avatarUrl"})
    private String head_img_path;
    /**
     * The "" default survives when the key is absent, because Gson builds the object through the
     * implicit no-arg constructor and only sets keys that are present.
     */
    @SerializedName(value = "small_avatar_url")
    private String small_avatar_url = "";
    @SerializedName(value = "user_bio")
    private String user_bio = "";

    /**
     * 关注状态
     */
    @SerializedName(value = "follow_flag")
    public int follow_flag = -1;

    @SerializedName(value = "follow_time")
    public long follow_time;

    /**
     * 用户类型 （0：普通用户，1： vip用户）
     */
    @SerializedName(value = "userType", alternate = {"user_type", "follow_user_type"})
    public int userType = USER_NORMAL;

    /**
     * Kept when updateInfo receives an empty value for it.
     */
    @SerializedName(value = "user_vstatus_id", alternate = {"lannetroId", "follow_user_vstatus_id"})
    public String lannetro_id;

    /**
     * Holds the badge icon URL that setBadgeIconUrl and getBadgeIconUrl work on, while
     * invest_icon_id below is what isBadgeSelected compares against.
     */
    @SerializedName(value = "activity_icon_url", alternate = {"activity_icon_item_url", "invest_icon_url"})
    public String invest_icon_url = "";
    @SerializedName(value = "activity_icon_id", alternate = {"activity_icon_item_id", "invest_icon_id"})
    public String invest_icon_id = "";

    /**
     * USER_NORMAL is the default userType, and isVIP treats only USER_VIP as VIP.
     */
    public static final int USER_NORMAL = 0;
    public static final int USER_VIP = 1;

    /**
     * Values of recommendType
     */
    public static final int RCM_FACEBOOK = 1;
    public static final int RCM_OPERATOR = 2;
    public static final int RCM_ME_FOLLOW = 3;
    public static final int RCM_OTHER_FOLLOW = 4;

    /**
     * Exposed through getRecommendType and changed only through setRecommendType, which reports
     * whether the value differed.
     */
    @SerializedName(value = "recommendType")
    private int recommendType;
    @SerializedName(value = "followingNum", alternate = "following")
    private int followingNum;
    @SerializedName(value = "followerNum", alternate = "follower")
    private int followerNum;
    @SerializedName(value = "publishedPassedNum", alternate = "publish")
    private int publishedPassedNum;
    /**
     * isBlocked treats only the value 1 as blocked, and every other value, including the default
     * 0, as not blocked.
     */
    @SerializedName(value = "status")
    private int status;

    /**
     * Returns null for null or empty input; anything else goes to JsonUtils.fromJson, with the
     * result cast to AfUserInfo.
     */
    public static AfUserInfo parseFromJson(String json) {
        if (json == null || TextUtils.isEmpty(json)) {
            return null;
        }
        return (AfUserInfo) JsonUtils.fromJson(json, (Type) AfUserInfo.class);
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Null is mapped to "" so that callers can use the result without a null check. getLannetroId,
     * getUserId, getName, getUser_bio and getAvatarUrl do the same.
     */
    public String getId() {
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        return id;
    }

    public String getLannetroId() {
        if (TextUtils.isEmpty(lannetro_id)) {
            return "";
        }
        return lannetro_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        if (TextUtils.isEmpty(userid)) {
            return "";
        }
        return userid;
    }

    public String getName() {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * user is follow
     *
     * @return {@code true}: following<br>{@code false}: not followed
     */
    public boolean isFollow() {
        return follow_flag == STAT_FOLLOWED;
    }

    public boolean isNotFollowed() {
        return follow_flag == STAT_NOFOLLOW;
    }

    /**
     * follow_flag starts at STAT_UNKNOWN (-1), so this stays true until a payload carries
     * follow_flag or one of the follow setters runs.
     */
    public boolean pendingFollowStatus() {
        return follow_flag == STAT_UNKNOWN;
    }

    public void setFollowed() {
        follow_flag = STAT_FOLLOWED;
    }

    public void cancelFollow() {
        follow_flag = STAT_NOFOLLOW;
    }

    public void setFollowStatus(boolean isFollow) {
        follow_flag = isFollow ? STAT_FOLLOWED : STAT_NOFOLLOW;
    }

    public void updateFollowFlag(boolean isFollow) {
        this.follow_flag = isFollow ? STAT_FOLLOWED : STAT_NOFOLLOW;
    }

    public boolean isFemale() {
        return FEMALE.equals(sex);
    }

    public boolean isMale() {
        return AfUserInfo.MALE.equals(sex);
    }

    public int getRecommendType() {
        return recommendType;
    }

    public int getFollowingNumber() {
        return followingNum;
    }

    public int getFollowerNumber() {
        return followerNum;
    }

    public int getPublishedVideoNumber() {
        return publishedPassedNum;
    }

    @SerializedName(value = "user_vstatus_id_edit_type")
    private int edit_status;

    public void setEdit_status(int edit_status) {
        this.edit_status = edit_status;
    }

    public int getEdit_status() {
        return edit_status;
    }

    /**
     * These counter setters return false when the value is unchanged, which lets updateInfo tell
     * whether a refresh is needed.
     */
    public boolean setFollowingNum(int followingNum) {
        if (this.followingNum == followingNum) {
            return false;
        }
        this.followingNum = followingNum;
        return true;
    }

    public boolean setFollowerNum(int followerNum) {
        if (this.followerNum == followerNum) {
            return false;
        }
        this.followerNum = followerNum;
        return true;
    }

    public boolean setPublishedPassedNum(int publishedPassedNum) {
        if (this.publishedPassedNum == publishedPassedNum) {
            return false;
        }
        this.publishedPassedNum = publishedPassedNum;
        return true;
    }

    public boolean isBlocked() {
        return status == 1;
    }

    /**
     * info must not be null, since it is dereferenced at once. Each change-reporting setter sits
     * on the left of ||, so every one runs even after an earlier change has set needUpdate. Fields
     * set without a check, such as userid, birthday, bio, name and edit_status, never affect the
     * return value.
     */
    public boolean updateInfo(AfListNumInfo info) {
        android.util.Log.w("AfUserInfo", " poster=" + info.getGalasPosterUrl()
                + ", banner=" + info.getBadgeBannerUrl() + ", icon=" + info.getBadgeIconUrl()
                + ", id=" + info.getBadgeId());
        boolean needUpdate = false;

        boolean updateflag = setGalasPosterUrl(info.getGalasPosterUrl());
        needUpdate = setBadgeBannerUrl(info.getBadgeBannerUrl()) || updateflag;

        needUpdate = setBadgeIconUrl(info.getBadgeIconUrl()) || needUpdate;
        needUpdate = setBadgeId(info.getBadgeId()) || needUpdate;

        needUpdate = setUserType(info.getUserType()) || needUpdate;
        // setAvatarUrl returns true on every call, so needUpdate is true from this line on,
        // whatever the other setters report.
        needUpdate = setAvatarUrl(info.getAvatarUrl()) || needUpdate;
        needUpdate = setGender(info.getGender()) || needUpdate;

        needUpdate = setFollowingNum(info.getFollowing()) || needUpdate;
        needUpdate = setFollowerNum(info.getFollower()) || needUpdate;
        needUpdate = setPublishedPassedNum(info.getVideos()) || needUpdate;

        needUpdate = setSmallAvatarUrl(info.getSmallAvatarUrl()) || needUpdate;
        needUpdate = setMePageBackground(info.getMePageBackground()) || needUpdate;

        // These four overwrite the current values even when info carries null or empty ones,
        // unlike id and lannetro_id below.
        setUserid(info.getUserId());
        setBirthday(info.getBirthday());
        setUser_bio(info.getUser_bio());
        setName(info.getUserName());

        // The id and lannetro_id are only replaced when info carries a non-empty value, so a partial
        // payload keeps the existing ids.
        if (!TextUtils.isEmpty(info.getId())) {
            setId(info.getId());
        }

        if (!TextUtils.isEmpty(info.lannetro_id)) {
            lannetro_id = info.lannetro_id;
        }

        // Copied straight from the field, so a missing value in info resets edit_status to 0.
        setEdit_status(info.edit_status);
        return needUpdate;
    }

    public String toJsonString() {
        String result = JsonUtils.toJson(this);
        // the serialized form carries the session token, so it is not logged
        LannetroLog.logInfoWithTag("userinfo", "----------------");
        return result;
    }

    public boolean isVIP() {
        return userType == USER_VIP;
    }

    public static final String MALE = "M";
    public static final String FEMALE = "F";

    /**
     * follow_flag takes one of these three values through the setters; a payload can still deliver
     * any int.
     */
    public static final int STAT_NOFOLLOW = 0;
    public static final int STAT_FOLLOWED = 1;
    public static final int STAT_UNKNOWN = -1;

    public String mGalasPosterUrl = "";
    public String mBadgeBannerUrl = "";

    public boolean setGalasPosterUrl(String galasPosterUrl) {
        // TextUtils.equals treats two nulls as equal, so setting null over null reports no change.
        if (TextUtils.equals(galasPosterUrl, mGalasPosterUrl)) {
            return false;
        }
        mGalasPosterUrl = galasPosterUrl;
        return true;
    }

    public boolean setBadgeBannerUrl(String badgeBannerUrl) {
        if (TextUtils.equals(badgeBannerUrl, mBadgeBannerUrl)) {
            return false;
        }
        mBadgeBannerUrl = badgeBannerUrl;
        return true;
    }

    public boolean setBadgeIconUrl(String url) {
        if (TextUtils.equals(url, invest_icon_url)) {
            return false;
        }
        invest_icon_url = url;
        return true;
    }

    public String getBadgeIconUrl() {
        android.util.Log.d("AfUserInfo", "badge icon url " + invest_icon_url);
        return invest_icon_url;
    }

    public boolean setBadgeId(String badgeId) {
        if (TextUtils.equals(badgeId, invest_icon_id)) {
            return false;
        }
        invest_icon_id = badgeId;
        return true;
    }

    public boolean setRecommendType(int recommendType) {
        if (this.recommendType == recommendType) {
            return false;
        }
        this.recommendType = recommendType;
        return true;
    }

    public boolean setUserType(int type) {
        if (userType == type) {
            return false;
        }
        userType = type;
        return true;
    }

    /**
     * Stores null or empty values as given; getAvatarUrl later maps both to "".
     */
    public boolean setAvatarUrl(String url) {
        head_img_path = url;
        return true;
    }

    public String getAvatarUrl() {
        if (TextUtils.isEmpty(head_img_path)) {
            return "";
        }
        return head_img_path;
    }

    public boolean setSmallAvatarUrl(String url) {
        if (TextUtils.equals(small_avatar_url, url)) {
            return false;
        }
        small_avatar_url = url;
        return true;
    }

    /**
     * Example: small_avatar_url "" and head_img_path "a.jpg" gives "a.jpg"; if both are empty the
     * result is "".
     */
    public String getSmallAvatarUrl() {
        if (TextUtils.isEmpty(small_avatar_url)) {
            return getAvatarUrl();
        }
        return small_avatar_url;
    }

    public String getGender() {
        return sex;
    }

    public boolean setGender(String gender) {
        if (TextUtils.equals(sex, gender)) {
            return false;
        }
        sex = gender;
        return true;
    }

    public boolean isBadgeSelected(BadgeInfo badgeInfo) {
        // A badge with an empty id never counts as selected, even when invest_icon_id is empty
        // too.
        if (badgeInfo == null || TextUtils.isEmpty(badgeInfo.getId())) {
            return false;
        }

        return TextUtils.equals(badgeInfo.getId(), invest_icon_id);
    }

    /**
     * Returns head_img_path as stored, so unlike getAvatarUrl it can return null.
     */
    public String getBackgroundImageUrl() {
        return head_img_path;
    }

    public String getBadgeImageUrl() {
        return mBadgeBannerUrl;
    }

    public String getUser_bio() {
        if (TextUtils.isEmpty(user_bio)) {
            return "";
        }
        return user_bio;
    }


    public void setUser_bio(String user_bio) {
        this.user_bio = user_bio;
    }

    /**
     * An empty birthday returns "" without touching age. Otherwise stringToDate recomputes age,
     * and if parsing fails the earlier or deserialized age is returned.
     */
    public String getAge() {
        if (TextUtils.isEmpty(birthday)) {
            return "";
        } else {
            stringToDate();
        }
        return age;
    }

    private String constellation;
    private int constellationIcon;
    /**
     * Entry i is the first day of month i (0-based, as Calendar.MONTH counts) from which the sign
     * at index i applies. Earlier days in that month belong to index i - 1.
     */
    private static final int[] days = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    /**
     * Icons are aligned by index with the constellations array below, so both must keep the same
     * order and length of 12.
     */
    private static final int[] constellationIcons = {ResourceIds.DrawableIds.ic_constellation_aqu, ResourceIds.DrawableIds.ic_constellation_pis, ResourceIds.DrawableIds.ic_constellation_ari,
            ResourceIds.DrawableIds.ic_constellation_tau, ResourceIds.DrawableIds.ic_constellation_gem, ResourceIds.DrawableIds.ic_constellation_can,
            ResourceIds.DrawableIds.ic_constellation_leo, ResourceIds.DrawableIds.ic_constellation_vir, ResourceIds.DrawableIds.ic_constellation_lib,
            ResourceIds.DrawableIds.ic_constellation_sco, ResourceIds.DrawableIds.ic_constellation_sag, ResourceIds.DrawableIds.ic_constellation_cap};
    private static final String[] constellations = {"Aqu", "Pis", "Ari", "Tau", "Gem", "Can", "Leo", "Vir", "Lib", "Sco", "Sag", "Cap"};

    /**
     * Builds a new SimpleDateFormat on each call instead of sharing one, since that class keeps
     * mutable state while parsing. A parse failure is caught and printed, leaving age,
     * constellation and constellationIcon as they were.
     */
    private void stringToDate() {
        if (TextUtils.isEmpty(birthday)) {
            return;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date bir = formatter.parse(birthday);

            // Today's fields must be read before cal.setTime reuses the same Calendar for the
            // birth date.
            Calendar cal = Calendar.getInstance();
            int yearNow = cal.get(Calendar.YEAR);
            int monthNow = cal.get(Calendar.MONTH);
            int dayNow = cal.get(Calendar.DAY_OF_MONTH);

            cal.setTime(bir);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            int age;

            // Example: born in month 6, day 15. Today in month 6, day 10 hits dayNow < day and
            // subtracts 1. Today in month 7 takes the empty first branch and keeps the plain year
            // difference.
            age = yearNow - year;
            if (monthNow > month) {
            } else if (monthNow == month) {
                if (dayNow < day) {
                    age = age - 1;
                }
            } else {
                age = age - 1;
            }

            this.age = age + "";


            // get the zodiac sign depending on the birth day
            if (day < days[month]) {
                if (month > 0) {
                    month = month - 1;
                } else {
                    month = constellations.length - 1;
                }
            }
            // set the constellation name and icon
            constellation = constellations[month];
            constellationIcon = constellationIcons[month];

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Recomputes from birthday on every call, so it reflects the latest setBirthday.
     */
    public String getConstellation() {
        stringToDate();

        if (TextUtils.isEmpty(constellation)) {
            return "";
        }
        return constellation;
    }

    /**
     * Not recomputed here, so it returns 0 until getAge or getConstellation has run with a
     * birthday that parses.
     */
    public int getConstellationIcon() {
        return constellationIcon;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }


    /**
     * The "" default keeps getAge returning "" when a payload has no birthday key.
     */
    @SerializedName(value = "birthday")
    private String birthday = "";
    @SerializedName(value = "mePageBackground")
    private String mePageBackground;

    public String getMePageBackground() {
        return mePageBackground;
    }

    /**
     * Returns false when the URL is unchanged, with null equal to null, so updateInfo does not
     * count it as a change.
     */
    public boolean setMePageBackground(String url) {
        if (TextUtils.equals(mePageBackground, url)) {
            return false;
        }
        mePageBackground = url;
        return true;
    }

}
