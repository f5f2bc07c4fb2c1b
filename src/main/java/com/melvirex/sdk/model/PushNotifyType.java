/*
 * Describes each kind of push notification as a fixed instance holding a message key, notification
 * id, channel id, title string resource, priority and notice type. fromKey maps an incoming
 * message key to one of the seven WebPushType constants, or to DEFAULT when the key is empty or
 * unrecognised, and isWebMessageKey builds on that lookup. The instance predicates then classify a
 * type by its key. isStackable and isShowEnabled, which gives the same answer, cover like,
 * comment-like and view messages on Android N and later. isDeepLinkable covers comment, follow,
 * duet and producer incentive messages. Both constructors are private, so the eight constants are
 * the only instances.
 */
package com.melvirex.sdk.model;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lannetro.status.R;
import com.talriza.chat.data.bean.NoticeInfo;

/**
 * 通知类型
 */
public class PushNotifyType {
    /**
     * Fallback type returned by fromKey. Its empty key makes isStackable and isDeepLinkable false,
     * and because it is not a WebPushType, isWebType is false too.
     */
    public static final PushNotifyType DEFAULT =
        new PushNotifyType("", 10079, "lannetro_persist_popular", R.string.notification_resident, -1, NoticeInfo.NoticeType.UNKNOWN);
    private final String key;
    private final int notifyId;
    private final String channelId;
    private final int titleResId;
    /**
     * Stored and returned as given: DEFAULT uses -1 and the web types use values from 1 to 10.
     */
    private final int priority;
    private final NoticeInfo.NoticeType noticeType;

    private PushNotifyType(String key, int notifyId, String channelId, int titleResId, int priority, NoticeInfo.NoticeType noticeType) {
        this.key = key;
        this.notifyId = notifyId;
        this.channelId = channelId;
        this.titleResId = titleResId;
        this.priority = priority;
        this.noticeType = noticeType;
    }

    public String getKey() {
        return key;
    }

    public int getId() {
        return notifyId;
    }

    /**
     * 优先级
     */
    public int getPriority() {
        return priority;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * Resolves titleResId through the given Context's resources on every call, so a Context is
     * required each time.
     */
    public String getTitle(Context context) {
        return context.getResources().getString(titleResId);
    }

    public NoticeInfo.NoticeType getNoticeType() {
        return noticeType;
    }

    /**
     * 判断消息key，是不是网页消息
     */
    public static boolean isWebMessageKey(String messageKey) {
        // Rejects an empty or null key before the lookup; fromKey would map it to DEFAULT anyway,
        // which gives the same false result.
        if (TextUtils.isEmpty(messageKey)) {
            return false;
        }

        // A key that fromKey doesn't recognise comes back as DEFAULT. For example, "web_view_msg"
        // yields VIEW and true, while "other_msg" yields DEFAULT and false.
        PushNotifyType pushNotifyType = fromKey(messageKey);
        return pushNotifyType.isWebType();
    }

    public boolean isWebType() {
        // Decided by the runtime class, not by the key, so only the seven WebPushType constants
        // answer true.
        return this instanceof WebPushType;
    }

    /**
     * 是否支持系统堆栈
     */
    public boolean isStackable() {
        // Build.VERSION_CODES.N is API level 24; on older devices no type is stackable, whatever
        // its key.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }

        String pushKey = getKey();
        if (TextUtils.isEmpty(pushKey)) {
            return false;
        }

        // The like, comment-like and view keys are stackable. The other four web keys are exactly
        // the ones isDeepLinkable accepts, so each web type is in one of the two groups and none
        // is in both.
        switch (pushKey) {
            case "web_like_msg":
            case "web_comment_like_msg":
            case "web_view_msg":
                return true;
        }
        return false;
    }

    /**
     * 是否显示分组摘要通知：只有可堆叠的类型才有
     */
    public boolean isShowEnabled() {
        // Delegates entirely, so changing the stackable keys or the API-level check also changes
        // this answer.
        return isStackable();
    }

    /**
     * 是否为评论、关注、合拍或创作者激励消息
     */
    public boolean isDeepLinkable() {
        // Unlike isStackable, this check does not depend on the API level.
        String pushKey = getKey();
        if (TextUtils.isEmpty(pushKey)) {
            return false;
        }
        switch (pushKey) {
            case "web_comment_msg":
            case "web_follow_msg":
            case "web_duet_msg":
            case "web_producer_incentive":
                return true;
        }
        return false;
    }

    /**
     * 解释消息分类
     */
    public static PushNotifyType fromKey(String messageKey) {
        // TextUtils.isEmpty treats both null and "" as empty, and either gives DEFAULT.
        if (TextUtils.isEmpty(messageKey)) {
            return PushNotifyType.DEFAULT;
        }

        // Exact, case-sensitive string match: a key with different case or surrounding spaces
        // falls through to the default branch.
        switch (messageKey) {
            case "web_like_msg":
                return WebPushType.LIKE;
            case "web_comment_like_msg":
                return WebPushType.COMMENT_LIKE;
            case "web_comment_msg":
                return WebPushType.COMMENTS;
            case "web_follow_msg":
                return WebPushType.FOLLOWER;
            case "web_duet_msg":
                return WebPushType.DUET;
            case "web_view_msg":
                return WebPushType.VIEW;
            case "web_producer_incentive":
                return WebPushType.PRODUCER_INCENTIVE;
            default:
                return PushNotifyType.DEFAULT;
        }
    }

    /**
     * A final class with a private constructor, so its instances are only the seven constants
     * below; isWebType relies on this class to tell web messages apart.
     */
    public static final class WebPushType extends PushNotifyType {
        public static final PushNotifyType LIKE =
            new WebPushType("web_like_msg", 10080, "lannetro_notice_like", R.string.notification_like, 1, NoticeInfo.NoticeType.LIKE);
        /**
         * Shares its channel and title with LIKE but has its own notification id and priority.
         */
        public static final PushNotifyType COMMENT_LIKE =
            new WebPushType("web_comment_like_msg", 10081, "lannetro_notice_like", R.string.notification_like, 7, NoticeInfo.NoticeType.COMMENT_LIKE);
        public static final PushNotifyType COMMENTS =
            new WebPushType("web_comment_msg", 10082, "lannetro_notice_comment", R.string.notification_comments, 2, NoticeInfo.NoticeType.COMMENTS);
        public static final PushNotifyType FOLLOWER =
            new WebPushType("web_follow_msg", 10083, "lannetro_notice_follower", R.string.notification_followers, 3, NoticeInfo.NoticeType.FOLLOWER);
        public static final PushNotifyType DUET =
            new WebPushType("web_duet_msg", 10084, "lannetro_notice_duet", R.string.notice_duet, 8, NoticeInfo.NoticeType.DUET);
        public static final PushNotifyType VIEW =
            new WebPushType("web_view_msg", 10085, "lannetro_notice_view", R.string.notification_view, 9, NoticeInfo.NoticeType.VIEW);
        /**
         * Reuses VIEW's channel and title resource while keeping its own id, priority and notice
         * type.
         */
        public static final PushNotifyType PRODUCER_INCENTIVE =
            new WebPushType("web_producer_incentive", 10086, "lannetro_notice_view", R.string.notification_view, 10, NoticeInfo.NoticeType.PRODUCER_INCENTIVE);

        private WebPushType(String key, int notifyId, String channelId, int titleResId, int priority, NoticeInfo.NoticeType noticeType) {
            super(key, notifyId, channelId, titleResId, priority, noticeType);
        }
    }
}
