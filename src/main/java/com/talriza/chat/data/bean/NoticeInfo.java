/*
 * Holds one notification, such as a like, comment, follow or mention, read from JSON. Each key
 * also accepts an alternate snake_case or camelCase name. A nested VideoInfo carries the video and
 * comment details, and the accessors that read it return "" instead of null. The two converter
 * classes turn a NoticeType or a VideoInfo into a string and back, for storage outside the object.
 * getTime renders createTime through dateChangeStrForNotice, which picks a date or clock format by
 * comparing the time with the current calendar fields. getUserInfo copies the sender fields into a
 * new AfUserInfo on each call.
 */
package com.talriza.chat.data.bean;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lannetro.common.me.bean.AfUserInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@Keep
public class NoticeInfo {

    @SerializedName(value = "avatarUrl", alternate = {"avatar_url"})
    private String avatarUrl = "";

    @SerializedName(value = "createTime", alternate = {"create_time"})
    private long createTime;

    @SerializedName(value = "messageId", alternate = {"message_id"})
    private long messageId;

    @SerializedName(value = "title", alternate = {})
    private String title = "";

    /**
     * A string matching none of NoticeType's names makes Gson store null here, so callers of
     * getType must allow for null.
     */
    @SerializedName(value = "type", alternate = {})
    private NoticeType type;

    @SerializedName(value = "userName", alternate = {"user_name"})
    private String userName = "";

    @SerializedName(value = "userId", alternate = {"user_id"})
    private String userId;

    /**
     * Read from the server key "id" and exposed as the account id; it is separate from userId.
     */
    @SerializedName(value = "id", alternate = {"accountId"})
    private String accountId;

    @SerializedName(value = "sex", alternate = {"userSex"})
    private String userSex;

    /**
     * Only 1 counts as followed. isFansOfFollower and setFansOfFollower convert between this int
     * and a boolean.
     */
    @SerializedName(value = "follow_status", alternate = {"followStatus"})
    private int followStatus = 0;  //0-初始值/未关注用户  1-已关注用户

    /**
     * The server sends this object under "body". The no-arg constructor fills it in, but the full
     * constructor, a JSON null or setVideoInfo can leave it null, so each accessor below checks
     * for null.
     */
    @SerializedName(value = "body", alternate = {"videoInfo"})
    private VideoInfo videoInfo;

    /**
     * 是否已读
     */
    @SerializedName(value = "read_status", alternate = {"readFlag"})
    private boolean readFlag;

    /**
     * Read from the server key "at"; isReplyComment treats only 1 as a reply.
     */
    @SerializedName(value = "at", alternate = {"replyComment"})
    private int replyComment;

    /* 图片尺寸，"big"表示大图 */
    @SerializedName(value = "image_size", alternate = {"imageSize"})
    private String imageSize;

    private String mBody;

    /**
     * Builds a new AfUserInfo on every call. Changes made to the returned object are not written
     * back to this notice.
     */
    public AfUserInfo getUserInfo() {
        AfUserInfo afUserInfo = new AfUserInfo();
        afUserInfo.setUserid(userId);
        afUserInfo.setAvatarUrl(avatarUrl);
        afUserInfo.setName(userName);
        afUserInfo.setSex(userSex);
        afUserInfo.setId(accountId);
        return afUserInfo;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Never returns null: a null name, which the full constructor or setUserName can store, comes
     * back as "".
     */
    public String getUserName() {
        if (null != userName) {
            return userName;
        }
        return "";
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public NoticeType getType() {
        return type;
    }

    /**
     * Returns the same field as getType.
     */
    public NoticeType getRawType() {
        return type;
    }

    public void setType(NoticeType type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public boolean getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(boolean readFlag) {
        this.readFlag = readFlag;
    }

    public int getReplyComment() {
        return replyComment;
    }

    public void setReplyComment(int replyComment) {
        this.replyComment = replyComment;
    }

    public boolean isReplyComment() {
        return replyComment == 1;
    }
        

    public String getTime() {
        return dateChangeStrForNotice(createTime);

    }

    /**
     * Compares against "big" with case ignored, so "BIG" counts. A null imageSize gives false
     * because the call is made on the literal.
     */
    public boolean isLargeImage(){
        return "big".equalsIgnoreCase(imageSize);
    }

    public void setTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns "" both when videoInfo is null and when its picture URL is null.
     */
    public String getVideoCover() {
        if (null != videoInfo) {
            if (null != videoInfo.mPictureUrl) {
                return videoInfo.mPictureUrl;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public String getVideoId() {
        if (null != videoInfo) {
            if (null != videoInfo.mVideoId) {
                return videoInfo.mVideoId;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Creates the nested VideoInfo if needed, so this setter also works on a notice whose video
     * info is null; setCommentContent does the same.
     */
    public void setVideoCover(String videoCover) {
        if (null == videoInfo) {
            videoInfo = new VideoInfo();
        }
        videoInfo.mPictureUrl = videoCover;
    }

    public String getCommentContent() {
        if (null != videoInfo) {
            if (null != videoInfo.comments) {
                return videoInfo.comments;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public String getCommentId() {
        if (null != videoInfo) {
            if (null != videoInfo.commentId) {
                return videoInfo.commentId;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Only comment_status 1 counts as deleted; without a VideoInfo the result is false.
     */
    public boolean isCommentDeleted() {
        if (null != videoInfo) {
            return videoInfo.comment_status == 1;
        } else {
            return false;
        }
    }

    public void setCommentContent(String commentContent) {
        if (null == videoInfo) {
            videoInfo = new VideoInfo();
        }
        videoInfo.comments = commentContent;
    }

    public boolean isFansOfFollower() {
        return followStatus == 1;
    }

    public void setFansOfFollower(boolean isFansOfFollower) {
        followStatus = isFansOfFollower ? 1 : 0;
    }

    @Deprecated
    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    /**
     * The outer class reads these private fields directly. The defaults of "" and 0 remain when
     * the JSON leaves out a key, because Gson can build the object through the no-arg constructor.
     */
    public static class VideoInfo {
        @SerializedName(value = "video_id", alternate = {"mVideoId", "videoId"})
        private String mVideoId = "";

        @SerializedName(value = "picture_url", alternate = {"mPictureUrl", "pictureUrl"})
        private String mPictureUrl = "";

        @SerializedName(value = "comments")
        private String comments = "";

        @SerializedName(value = "comment_id", alternate = {"commentId"})
        private String commentId = "";

        @SerializedName(value = "comment_status")
        private int comment_status = 0;

        public VideoInfo() {//无参数的构造方法

        }
    }

    /**
     * The numeric names are not in declaration order: DUET (8) is declared before COMMENT_LIKE
     * (7), and no constant uses 6. Use getValue for the number, because ordinal() follows
     * declaration order.
     */
    public enum NoticeType {
        @SerializedName(value = "1",alternate = ("LIKE"))
        LIKE(1),
        @SerializedName(value = "2",alternate = ("COMMENTS"))
        COMMENTS(2),
        @SerializedName(value = "3",alternate = ("FOLLOWER"))
        FOLLOWER(3),
        // 提到我的评论通知
        @SerializedName(value = "4",alternate = ("AT_ME"))
        AT_ME(4),
        @SerializedName(value = "5",alternate = ("VIDEO_POST"))
        VIDEO_POST(5),
        // 合拍审核通知
        @SerializedName(value = "8",alternate = ("DUET"))
        DUET(8),
        // 评论点赞
        @SerializedName(value = "7",alternate = ("COMMENT_LIKE"))
        COMMENT_LIKE(7),

        @SerializedName(value = "9",alternate = ("VIEW"))
        VIEW(9),

        /**
         * PRODUCER_INCENTIVE has its own Gson names "10" and "PRODUCER_INCENTIVE", separate from
         * UNKNOWN.
         */
        @SerializedName(value = "10",alternate = ("PRODUCER_INCENTIVE"))
            PRODUCER_INCENTIVE(10),

        /**
         * Gson maps "-1" or "UNKNOWN" here. Any other unmatched string gives null, not this
         * constant.
         */
        @SerializedName(value = "-1",alternate = ("UNKNOWN"))
            UNKNOWN(-1);

        NoticeType(int value){
            this.value = value;
        }
        int value;

        public int getValue() {
            return value;
        }
    }

    private final static SimpleDateFormat sf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    /**
     * Stores the constant's name(), not its number. For example, "LIKE" reads back as LIKE, while
     * "1" reads as null because valueOf matches names only. Null, empty or unknown strings give
     * null instead of throwing.
     */
    public static class NoticeTypeConverter {

        public NoticeType convertToEntityProperty(String databaseValue) {
            if (databaseValue == null || databaseValue.isEmpty()) {
                return null;
            }
            try {
                return NoticeType.valueOf(databaseValue);
            } catch (Exception e) {
                return null;
            }
        }

        public String convertToDatabaseValue(NoticeType entityProperty) {
            if (entityProperty == null) {
                return null;
            }
            return entityProperty.name();
        }
    }

    /**
     * Stores VideoInfo as JSON text with a new Gson each call. The output uses the primary keys,
     * such as "video_id", and reading accepts those keys or their alternates. A syntax error in
     * the stored string is not caught here and reaches the caller.
     */
    public static class VideoInfoConverter {

        public VideoInfo convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            return new Gson().fromJson(databaseValue, VideoInfo.class);
        }

        public String convertToDatabaseValue(VideoInfo entityProperty) {
            if (entityProperty == null) {
                return null;
            }
            return new Gson().toJson(entityProperty);
        }
    }




    /**
     * Starts with an empty VideoInfo, so the video and comment getters return "" rather than
     * reading a null object.
     */
    public NoticeInfo() {
        videoInfo = new VideoInfo();
    }

    /**
     * Sets every field except followStatus, imageSize and mBody, which keep their defaults of 0,
     * null and null. A null videoInfo passed here is stored as is.
     */
    public NoticeInfo(String avatarUrl, long createTime, long messageId, String title, NoticeType type, String userName, String userId, String account_id, String userSex, VideoInfo videoInfo, boolean readFlag,int replyComment) {
        this.avatarUrl = avatarUrl;
        this.createTime = createTime;
        this.messageId = messageId;
        this.title = title;
        this.type = type;
        this.userName = userName;
        this.userId = userId;
        this.accountId = account_id;
        this.userSex = userSex;
        this.videoInfo = videoInfo;
        this.readFlag = readFlag;
        this.replyComment=replyComment;
    }

    /**
     * Reads the year, month, week of month and day of week for now, then for the given time, and
     * returns the format of the first level that differs. A different year gives "MM-dd-yyyy". A
     * different month or week gives "MM-dd", and so does a day-of-week gap of one or more days.
     * The same day gives "HH:mm". For example, if now is Wednesday 14:00 and the time is 09:30
     * that Wednesday, the result is "09:30"; Monday of the same week gives "MM-dd". Any exception
     * gives "".
     */
    public static String dateChangeStrForNotice(long time) {
        try {
            // Uses the default time zone and locale, so the locale's first day of the week decides
            // where WEEK_OF_MONTH boundaries fall.
            Calendar calendar = Calendar.getInstance();
            long timeInMillis0 = calendar.getTimeInMillis();
            int mDateDay0 = calendar.get(Calendar.DAY_OF_WEEK);
            int mDateWeek0 = calendar.get(Calendar.WEEK_OF_MONTH);
            int mDateMonth0 = calendar.get(Calendar.MONTH) + 1;
            int mDateYear0 = calendar.get(Calendar.YEAR);

            // Reuses the same Calendar after the current-time fields have been read, so the two
            // sets of fields come from the same zone and locale.
            calendar.setTimeInMillis(time);
            long timeInMillis = calendar.getTimeInMillis();
            int mDateDay = calendar.get(Calendar.DAY_OF_WEEK);
            int mDateWeek = calendar.get(Calendar.WEEK_OF_MONTH);
            int mDateMonth = calendar.get(Calendar.MONTH) + 1;
            int mDateYear = calendar.get(Calendar.YEAR);
            DateFormat formatter = null;
            Date date = null;
            // 年不同
            if (Math.abs(mDateYear0 - mDateYear) > 0) {
                // This format has no Locale argument, so it uses the default locale, as do the
                // other formats built in this method.
                formatter = new SimpleDateFormat("MM-dd-yyyy");
                date = new Date(timeInMillis);
                return formatter.format(date);
            }
            // 年相同
            if (mDateYear0 == mDateYear) {
                // 月不同
                if (Math.abs(mDateMonth0 - mDateMonth) > 0) {
                    formatter = getMM_dd();
                    date = new Date(timeInMillis);
                    return formatter.format(date);
                }
                if (mDateMonth0 == mDateMonth) {
                    // 周不同
                    if (Math.abs(mDateWeek0 - mDateWeek) > 0) {
                        formatter = getMM_dd();
                        date = new Date(timeInMillis);
                        return formatter.format(date);
                    }
                    if (mDateWeek0 == mDateWeek) {
                        // 天不同
                        if (Math.abs(mDateDay0 - mDateDay) > 1) {
                            formatter = getMM_dd();
                            date = new Date(timeInMillis);
                            return formatter.format(date);
                        }
                        // A gap of exactly one day within the same week uses the same "MM-dd"
                        // format as larger gaps.
                        if (Math.abs(mDateDay0 - mDateDay) == 1) {
                            //昨天
                            return getMM_dd().format(new Date(timeInMillis));
                        } else {

                            // Reached only when year, month, week of month and day of week all
                            // match, which means the same calendar date, so only the clock time is
                            // shown.
                            formatter = new SimpleDateFormat("HH:mm");
                            date = new Date(timeInMillis);
                            return formatter.format(date);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception was thrown above, because every branch inside the try
        // returns.
        return "";
    }

    /**
     * Returns a new instance on every call, so callers never share one SimpleDateFormat, which is
     * not thread-safe.
     */
    private static synchronized DateFormat getMM_dd() {
        return new SimpleDateFormat("MM-dd");
    }
}
