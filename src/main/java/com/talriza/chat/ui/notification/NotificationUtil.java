/*
 * Builds and posts the app's Android notifications from custom RemoteViews layouts for four
 * sources: social notices (like, comment, follow, duet), video posts, corner reminders and generic
 * push payloads that carry a data map. Each entry point picks a notification id and a channel,
 * builds a LaunchActivity content intent and a NotificationReceiver delete intent, and fills
 * content, enlarged and heads-up views. It then loads a cover through GlideUtil and calls
 * postNotification from the load callback; generic pushes without an image post at once.
 * postNotification cancels the old id, applies a five-minute banner throttle to new records of
 * type 1 or 4, saves the message record, reports stats and updates message status. The cached
 * NotificationManager, the id counter and lastBannerTime are static state shared by all calls, and
 * on API 26 and up createNotificationChannels should run first, since a post to a channel that
 * does not exist is not shown there.
 */
package com.talriza.chat.ui.notification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.android.exoplayer2.util.Util;
import com.transsion.push.PushManager;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.net.NetworkResultListener;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.NoticesManager;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.data.bean.NotificationStat;
import com.talriza.chat.glide.BitmapCallback;
import com.talriza.chat.glide.FastBlur;
import com.talriza.chat.message.PushMessageScheduler;
import com.talriza.chat.request.Stub;
import com.talriza.chat.room.message.OperationMsgInfo;
import com.talriza.chat.room.message.OperationMsgManager;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.LaunchActivity;
import com.talriza.chat.util2.DateUtil;
import com.talriza.chat.util2.OnlineStatistics;
import com.talriza.chat.util2.UserPreferences;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static, so all callers share the cached manager, the id counter and the banner
 * timestamp below.
 */
public class NotificationUtil {


    /**
     * 社交互动和服务端push消息的横幅间隔需超过5分钟
     */
    public static long lastBannerTime = 0L;  // 精度(毫秒)

    /**
     * Cached system service, set by createNotificationChannels on API 26 and up or lazily by
     * postNotification; the delayed auto-cancel in postNotification also reads it.
     */
    private static NotificationManager notificationManager;
    /**
     * Source of ids for generic pushes; it starts at 1000, above the fixed ids 110 and 111 used
     * for video posts and corner pushes, and only nextNotificationId changes it.
     */
    private static int idCounter = 1000;
    final static Map<String, Integer> pushTypeIds = new HashMap<String, Integer>();

    /**
     * 是否启用自定义通知样式
     */
    public static boolean isCustomLayoutEnabled() {
        // Because this returns a constant false, fillContentView always writes the time header and
        // buildNotificationBuilder never applies DecoratedCustomViewStyle.
        return false;
    }

    /**
     * 显示通知栏
     */
    public static void showNoticeNotification(Context context, final NoticeInfo noticeInfo, String source,
                                              String messageId, boolean showEnlarged,
                                              boolean isFromPushSdk, NotificationStat stat, Long postTime) {
        showNoticeNotificationDetailed(context, noticeInfo, source, messageId, showEnlarged, isFromPushSdk, stat, false, postTime);
    }

    /**
     * Maps the notice type to a title string, a message type for stats, a channel and a push type,
     * and returns silently for any other type. It then builds the intents and views, stores a
     * message record if none exists yet, and posts only from the cover-loading callback. So
     * nothing appears until the image load succeeds or fails, whichever comes first.
     */
    public static void showNoticeNotificationDetailed(Context context, final NoticeInfo noticeInfo, String source,
                                                      String messageId, boolean showEnlarged,
                                                      boolean isFromPushSdk, NotificationStat stat, boolean alertOnce, Long postTime) {

        //运营通知走展示模式需要屏蔽系统通知
        if (stat != null && stat.displayMode == 1){
            // Display-mode notices are dropped whenever the app is in the background or the screen
            // is not interactive, so they appear only while the app is in front and the device is
            // awake.
            if (shouldShowSystemNotification(context)) {
                LannetroLog.logErrorWithTag("NotificationUtil", "disable show special notification.");
                return;
            }
        }

        String title;
        String msgType;
        boolean showPlayerIcon = true;
        // The video cover is the default image; the FOLLOWER branch replaces it with the
        // follower's avatar.
        String imgUrl = noticeInfo.getVideoCover();
        NoticeInfo.NoticeType noticeType = noticeInfo.getType();
        String channelId = "fcm_default_channel";
        // The id comes from the notice type alone, so a new notice of the same kind replaces the
        // one already shown instead of stacking beside it.
        int notifyId = getNotificationId(noticeType);
        // Every branch that goes on sets a real value, so -1 never reaches the intent; the final
        // else returns first.
        int pushType = -1;
        if (noticeType == NoticeInfo.NoticeType.LIKE) {
            title = context.getString(R.string.like_video);
            msgType = "web_like_msg";
            channelId = "lannetro_notice_like";
            pushType = 1;
        } else if (noticeType == NoticeInfo.NoticeType.COMMENT_LIKE) {
            title = context.getString(R.string.like_comment);
            msgType = "web_comment_like_msg";
            channelId = "lannetro_notice_like";
            pushType = 7;
        } else if (noticeType == NoticeInfo.NoticeType.COMMENTS) {
            if (noticeInfo.isReplyComment()) {
                title = context.getString(R.string.comment_at_video);
            } else {
                title = context.getString(R.string.comment_video);
            }
            msgType = "web_comment_msg";
            channelId = "lannetro_notice_comment";
            pushType = 2;
        } else if (noticeType == NoticeInfo.NoticeType.FOLLOWER) {
            title = context.getString(R.string.followed_you);
            showPlayerIcon = false;
            // FOLLOWER类型的消息显示头像
            imgUrl = noticeInfo.getAvatarUrl();
            msgType = "web_follow_msg";
            channelId = "lannetro_notice_follower";
            pushType = 3;
        } else if (noticeType == NoticeInfo.NoticeType.DUET) {
            title = context.getString(R.string.duet_you);
            msgType = "web_duet_msg";
            channelId = "lannetro_notice_duet";
            pushType = 8;
        } else {
            // Other types, for example AT_ME or VIDEO_POST, post nothing through this method.
            return;
        }

        // isNoticeTypeBlocked looks only at noticeType, through NoticesManager.isServePush; the
        // other three arguments do not change the outcome.
        if (isNoticeTypeBlocked(noticeType, msgType, source, messageId)) {
            return;
        }

        // The string resources hold a {$someone} placeholder that is swapped for the sender's user
        // name.
        title = title.replace("{$someone}", noticeInfo.getUserName());

        // The isUsePic extra records only whether an image URL exists, not whether the image later
        // loads.
        Intent intent = createLaunchIntent(context, notifyId, source, msgType, messageId, !TextUtils.isEmpty(imgUrl), isFromPushSdk);

        intent.putExtra("push_type", pushType);
        intent.putExtra("extra_1", stat.extra_1);
        intent.putExtra("extra_2", stat.extra_2);
        String banner_id;
        // banner_id tells the launched screen how the notice was shown: "1" for display mode, "0"
        // when the app is in the background and a heads-up view is built, "2" when the app is in
        // front.
        if (stat.displayMode == 1) {
            banner_id = "1";
        } else if (isHeadsUpViewHidden()) {
            banner_id = "0";
        } else {
            banner_id = "2";
        }
        intent.putExtra("logBanner_id", banner_id);

        // Building the delete intent also marks the message status 2 at once, before anything is
        // posted.
        PendingIntent deleteIntent = createDeleteIntent(context, messageId, msgType, stat);
        // The request code is the notification id, and FLAG_UPDATE_CURRENT replaces the extras of
        // an earlier pending intent with the same id, so a replaced notice opens with the newest
        // data.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The title text goes in the content slot with no title, so only the content line of the
        // layout is filled.
        final RemoteViews contentView = createContentView(context, null, title, showPlayerIcon, contentIntent, postTime);
        // Null unless showEnlarged is true; the builder then sets no big content view.
        final RemoteViews enlargedView = createEnlargedView(context, null, title, contentIntent, showEnlarged, postTime);
        // Null while the app is in the foreground, which later makes postNotification report
        // banner "2".
        final RemoteViews compactView = createCompactView(context, null, title, showPlayerIcon, false, contentIntent,
                postTime);
        SyncManager.getInstance().syncPermanentNotificationWithCallback(true, null);
        final NotificationCompat.Builder builder = buildNotificationBuilder(context, false, channelId, contentIntent, deleteIntent,
                contentView, enlargedView, compactView, alertOnce);
        // postNotification composes its status key from activity_id and notify_msg_type, so the
        // message type has to be on the stat before posting.
        if (stat != null) {
            stat.notify_msg_type = msgType;
            stat.isFromPushSdk = isFromPushSdk;
        }

        OperationMsgInfo msg = queryNotificationMessage(messageId);
        // An existing record is neither saved again nor counted by the banner throttle, since
        // postNotification throttles and saves only when msg is non-null.
        if (msg != null) {
            msg = null; // not need to save the message.
        } else {
            // Record type 2 marks a notice; postNotification throttles only types 1 and 4, so
            // notices are never held back by the five-minute gap.
            msg = createMessageRecord(notifyId, 2,
                    PushMessageScheduler.INSTANCE.toNoticeJson(noticeInfo, source, messageId, showEnlarged, isFromPushSdk, stat),
                    messageId, null, null, null, null, null, null, null, stat);
        }
        final OperationMsgInfo msgFinal = msg;
        GlideUtil.getNotificationCover(context, imgUrl, new BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (bitmap != null) {
                    Bitmap portraitBitmap = bitmap;
                    // FOLLOWER类型的消息显示圆角头像
                    if (noticeInfo.getType() == NoticeInfo.NoticeType.FOLLOWER) {
                        RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                        roundDrawable.setCircular(true);
                        portraitBitmap = roundDrawable.getBitmap();
                    }
                    // With an enlarged view the callback runs only after the blur finishes on a
                    // background thread, so posting waits for it.
                    applyCoverBitmap(contentView, enlargedView, compactView, bitmap, portraitBitmap,
                            new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean result) throws Exception {
                                    postNotification(context, notifyId, builder, stat, true, msgFinal, alertOnce);
                                }
                            });
                } else {
                    // A null bitmap still posts, and the stat records cover "1" though no image
                    // was set.
                    postNotification(context, notifyId, builder, stat, true, msgFinal, alertOnce);
                }
            }

            // onFailed() is the path taken when the cover fails. It falls back to a default image and
            // still posts, with cover=false.
            @Override
            public void onFailed() {
                // The fallback is the launcher icon, or the default avatar for follower notices.
                int defaultResId = R.mipmap.ic_launcher;
                if (noticeInfo.getType() == NoticeInfo.NoticeType.FOLLOWER) {
                    defaultResId = R.drawable.icon_default_avatar;
                }
                contentView.setImageViewResource(R.id.notification_content_image, defaultResId);
                if (enlargedView != null) {
                    // The enlarged view hides its image and play icon instead of showing a
                    // fallback.
                    enlargedView.setViewVisibility(R.id.notification_content_image, View.GONE);
                    enlargedView.setViewVisibility(R.id.notification_player_icon, View.GONE);
                }
                if (compactView != null) {
                    compactView.setImageViewResource(R.id.notification_content_image, defaultResId);
                }
                postNotification(context, notifyId, builder, stat, false, msgFinal, alertOnce);
            }
        });
    }

    /**
     * Shows a reminder under fixed id 111, so each corner push replaces the last one. Push types
     * 112 and 113 share the same text and differ only in the stat type; 114 uses tool text; 115
     * shows a status count or, when count is zero or less, a no-tool message. Any other type
     * leaves title, content and stat type null.
     */
    public static void showCornerPushNotification(Context context, int count, int pushType, String activityId,
                                                  Long notificationTime,
                                                  NotificationStat stat) {
        int notificationId = 111;
        String channelId = "lannetro_corner_push";
        boolean showPlayerIcon = false;

        String content = null;
        String title = null;
        String stat_type = null;
        if (pushType == 112) {
            content = context.getString(R.string.corner_push_net_content);
            title = context.getString(R.string.corner_push_net_title);
            // For example, count 3 turns a "{$count}" in the resource into "3".
            content = content.replace("{$count}", String.valueOf(count));
            stat_type = "8";
        } else if (pushType == 114) {
            content = context.getString(R.string.corner_push_tool_content);
            title = context.getString(R.string.corner_push_tool_title);
            content = content.replace("{$count}", String.valueOf(count));
            stat_type = "10";
        } else if (pushType == 113) {
            content = context.getString(R.string.corner_push_net_content);
            title = context.getString(R.string.corner_push_net_title);
            content = content.replace("{$count}", String.valueOf(count));
            stat_type = "9";
        } else if (pushType == 115) {
            // Only type 115 looks at count; the others print whatever count is given, zero
            // included.
            if (count > 0) {
                content = context.getString(R.string.corner_push_status_content);
                content = content.replace("{$count}", String.valueOf(count));
            } else {
                content = context.getString(R.string.corner_push_no_tool_content);
            }
            title = context.getString(R.string.corner_push_net_title);
            stat_type = "11";
        }

        String msgType = "web_corner";
        // The image flag is always false here because it tests an empty literal, and the source is
        // an empty string, so extra_source is still set.
        Intent intent = NotificationUtil.createLaunchIntent(context, notificationId, "", msgType, activityId,
                !TextUtils.isEmpty(""), false);
        intent.putExtra("corner_push_type", pushType);
        intent.putExtra("corner_push_count", count);
        intent.putExtra("corner_push_id", activityId);

        // The delete intent is keyed on activityId and the push type as text, for example "112",
        // and gets no show mode because the stat passed is null.
        PendingIntent deleteIntent = createDeleteIntent(context, activityId, String.valueOf(pushType), null);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final RemoteViews contentView = NotificationUtil.createContentView(context, title, content, showPlayerIcon,
                contentIntent, notificationTime);
        // Corner pushes have no image, so the whole cover area is hidden.
        contentView.setViewVisibility(R.id.notification_cover, View.GONE);

        final RemoteViews enlargedView = null;
        final RemoteViews compactView = null;
        SyncManager.getInstance().syncPermanentNotificationWithCallback(true, null);
        // alertOnce true sends this builder to the lannetro_message_event channel on API 26 and up
        // and makes postNotification force sound, vibration and maximum priority.
        final NotificationCompat.Builder builder = NotificationUtil.buildNotificationBuilder(context, false, channelId, contentIntent, deleteIntent,
                contentView, enlargedView, compactView, true);
        if (stat == null) {
            // A stat is built when the caller gives none, so the report and status update in
            // postNotification still run.
            stat = new NotificationStat("", "2", activityId, "0", "", "", stat_type);
        }
        // data is overwritten with the stat type even on a stat the caller supplied.
        stat.data = stat_type;
        // With no message record there is no throttle and nothing is saved; cover is reported
        // false.
        NotificationUtil.postNotification(context, notificationId, builder, stat, false, null, true);
        // Posts an empty Stub event on the default EventBus after the notification is handed off.
        de.greenrobot.event.EventBus.getDefault().post(new Stub());
    }

    /**
     * Blocks a type when NoticesManager does not allow server pushes for it; the message type,
     * source and id are not consulted.
     */
    public static boolean isNoticeTypeBlocked(NoticeInfo.NoticeType noticeType, String msgType, String source, String messageId) {
        if (!NoticesManager.getInstance().isServePush(noticeType)) {
            return true;
        }
        return false;
    }

    public static void showVideoPostNotification(Context context, final AfVideoInfo afVideoInfo, String source,
                                                 final String messageId, NotificationStat ns, boolean showEnlarged, boolean isFromPushSdk, Long postTime) {
        showVideoPostNotificationDetailed(context, afVideoInfo, source, messageId, ns, showEnlarged, isFromPushSdk, false, postTime);
    }

    /**
     * Shows a new-video notice under fixed id 110, so a newer one replaces the older, and
     * cancelAllNotices removes it by that id. Both the video and the stat are required. The
     * message type comes from the stat instead of being derived here.
     */
    public static void showVideoPostNotificationDetailed(Context context, final AfVideoInfo afVideoInfo, String source,
                                                         final String messageId, NotificationStat ns, boolean showEnlarged, boolean isFromPushSdk, boolean alertOnce, Long postTime) {
        if (afVideoInfo == null || ns == null) {
            LannetroLog.logErrorWithTag("NotificationUtil", "AfVideoInfo data is null");
            return;
        }

        //运营通知走展示模式需要屏蔽系统通知
        if (ns.displayMode == 1){
            if (shouldShowSystemNotification(context)) {
                LannetroLog.logErrorWithTag("NotificationUtil", "disable show special notification.");
                return;
            }
        }

        Resources resources = context.getResources();
        String title = resources.getString(R.string.post_video_notice, afVideoInfo.getCreater());

        String imgUrl = afVideoInfo.img_url;
        int notifyId = 110;
        String channelId = "lannetro_video_post";
        String msgType = ns.notify_msg_type;
        boolean showPlayerIcon = true;

        // The flag must be on the stat before posting, since postNotification calls trackShow only
        // when it is set.
        ns.isFromPushSdk = isFromPushSdk;
        Intent intent = createLaunchIntent(context, notifyId, source, msgType, messageId, !TextUtils.isEmpty(imgUrl),
                isFromPushSdk);

        // Stored under "source", a key separate from the "extra_source" that createLaunchIntent
        // sets, and carries the video id.
        intent.putExtra("source", afVideoInfo.vid);

        intent.putExtra("extra_1", ns.extra_1);
        intent.putExtra("extra_2", ns.extra_2);
        String banner_id;
        if (ns.displayMode == 1) {
            banner_id = "1";
        } else if (isHeadsUpViewHidden()) {
            banner_id = "0";
        } else {
            banner_id = "2";
        }
        intent.putExtra("logBanner_id", banner_id );

        PendingIntent deleteIntent = createDeleteIntent(context, messageId, ns.notify_msg_type, ns);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final RemoteViews contentView = createContentView(context, null, title, showPlayerIcon, contentIntent,
                postTime);
        final RemoteViews enlargedView = createEnlargedView(context, null, title, contentIntent, showEnlarged,
                postTime);
        final RemoteViews compactView = createCompactView(context, null, title, showPlayerIcon, false, contentIntent,
                postTime);
        final NotificationCompat.Builder builder = buildNotificationBuilder(context, false, channelId, contentIntent, deleteIntent,
                contentView, enlargedView, compactView, alertOnce);

        // Views and builder are built before this check; when blocked they are dropped and nothing
        // is posted or saved.
        if (isNoticeTypeBlocked(NoticeInfo.NoticeType.VIDEO_POST, title, source, messageId)) {
            LannetroLog.logErrorWithTag("NotificationUtil", "VIDEO_POST is disabled");
            return;
        }
        OperationMsgInfo msg = queryNotificationMessage(messageId);
        if (msg != null) {
            msg = null; // not need to save the message.
        } else {
            // Record type 3 marks a video post, which the banner throttle does not cover.
            msg = createMessageRecord(notifyId, 3,
                    PushMessageScheduler.INSTANCE.toPushRecordJson(afVideoInfo, source, messageId, ns, showEnlarged, isFromPushSdk),
                    messageId, null, null, null, null, null, null, null, ns);
        }
        final OperationMsgInfo msgFinal = msg;
        GlideUtil.getNotificationCover(context, imgUrl, new BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                applyCoverBitmap(contentView, enlargedView, compactView, bitmap, bitmap,
                        new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean result) throws Exception {
                                postNotification(context, notifyId, builder, ns, true, msgFinal, alertOnce);
                            }
                        });
            }

            @Override
            public void onFailed() {
                // On failure the views stay as built, so the layout's own image shows and cover is
                // reported false.
                postNotification(context, notifyId, builder, ns, false, msgFinal, alertOnce);
            }
        });
    }

    /**
     * True when the app is in the background or the screen is not interactive; callers drop
     * display-mode notifications when this is true.
     */
    public static boolean shouldShowSystemNotification(Context context) {
        return isHeadsUpViewHidden() || !isScreenInteractive(context);
    }

    /**
     * API 23 and up counts the device as interactive while it is not in doze; 20 to 22 use
     * isInteractive and older versions isScreenOn. A missing service or any exception gives false,
     * which makes shouldShowSystemNotification return true.
     */
    private static boolean isScreenInteractive(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return false;
        }

        try {
            boolean result = false;
            if (Util.SDK_INT >= 23) {
                result = !powerManager.isDeviceIdleMode();
            } else if (Util.SDK_INT >= 20) {
                result = powerManager.isInteractive();
            } else {
                result = powerManager.isScreenOn();
            }
            return result;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Entry for generic pushes: it needs a title or a content and a non-null data map. Each call
     * takes a fresh id from the counter, so these pushes stack instead of replacing each other.
     */
    public static void sendNotification(Context context, String content, String title, String imgUrl,
                                        Map<String, String> data, String source, String messageId,
                                        boolean showEnlarged, NotificationStat ns, boolean isFromPushSdk, boolean alertOnce, Long postTime) {
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title)) {
            return;
        }

        if (data == null) {
            LannetroLog.logErrorWithTag("NotificationUtil", "sendNotification, data map is null " + 1);
            return;
        }

        int notifyId = nextNotificationId();
        // check message, if exists, so that we don't save record.
        OperationMsgInfo msg = queryNotificationMessage(messageId);
        if (msg != null) {
            msg = null; // not need to save the message.
        } else {
            // Record type 4 is the one the five-minute banner throttle applies to; the data map is
            // stored as JSON and the size as "big" or "small".
            msg = createMessageRecord(notifyId, 4,
                    PushMessageScheduler.INSTANCE.toSdkJson(source, ns, isFromPushSdk),
                    messageId, title, null, content, imgUrl, showEnlarged ? "big" : "small",
                    JsonUtils.toJson(data), null, ns);
        }

        sendNotificationDetailed(context, content, title, imgUrl, data, source, messageId, showEnlarged, ns,
                isFromPushSdk, alertOnce, msg, notifyId, postTime);
    }

    /**
     * Also callable directly with a prepared record and id, so it repeats the guards of
     * sendNotification. An id of zero or less is replaced by a fresh one from the counter.
     */
    public static void sendNotificationDetailed(Context context, String content, String title, String imgUrl,
                                                Map<String, String> data, String source, String messageId,
                                                boolean showEnlarged, NotificationStat ns, boolean isFromPushSdk, boolean alertOnce, OperationMsgInfo msg, int notifyId, Long postTime) {
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title)) {
            return;
        }

        if (data == null) {
            LannetroLog.logErrorWithTag("NotificationUtil", "sendNotification, data map is null");
            return;
        }

        //运营通知走展示模式需要屏蔽系统通知
        if (ns != null && ns.displayMode == 1){
            if (shouldShowSystemNotification(context)) {
                LannetroLog.logErrorWithTag("NotificationUtil", "disable show special notification.");
                return;
            }
        }

        if (notifyId <= 0) {
            notifyId = nextNotificationId();
        }
        String msgType = ns.notify_msg_type;
        String channelId = "fcm_default_channel";
        Intent intent = createLaunchIntent(context, notifyId, source, msgType, messageId, !TextUtils.isEmpty(imgUrl),
                isFromPushSdk);
        // Every data entry becomes a string extra after createLaunchIntent ran, so a key such as
        // "type" overrides the launch extra, while extra_1, extra_2 and logBanner_id set below
        // override the data.
        for (String key : data.keySet()) {
            intent.putExtra(key, data.get(key));
        }

        intent.putExtra("extra_1", ns.extra_1);
        intent.putExtra("extra_2", ns.extra_2);
        String banner_id;
        if (ns.displayMode == 1) {
            banner_id = "1";
        } else if (isHeadsUpViewHidden()) {
            banner_id = "0";
        } else {
            banner_id = "2";
        }
        intent.putExtra("logBanner_id", banner_id );

        PendingIntent deleteIntent = createDeleteIntent(context, messageId, ns.notify_msg_type, ns);
        ns.isFromPushSdk = isFromPushSdk;
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Unlike the notice paths, title and content fill separate text lines here.
        final RemoteViews enlargedView = createEnlargedView(context, title, content, contentIntent, showEnlarged, postTime);
        final RemoteViews contentView = createContentView(context, title, content, false, contentIntent, postTime);
        final RemoteViews compactView = createCompactView(context, title, content, false, true, contentIntent, postTime);
        final NotificationCompat.Builder builder = buildNotificationBuilder(context, false, channelId, contentIntent, deleteIntent,
                contentView, enlargedView, compactView, alertOnce);
        // With a URL, a failed load falls back to the launcher icon; without one the image views
        // are hidden and the post happens at once with cover false.
        if (!TextUtils.isEmpty(imgUrl)) {
            // Copies for the anonymous callback, since notifyId may have been reassigned above.
            final int finalNotifyId = notifyId;
            final OperationMsgInfo finalMsg = msg;
            GlideUtil.getNotificationCover(context, imgUrl, new BitmapCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    applyCoverBitmap(contentView, enlargedView, compactView, bitmap, bitmap,
                            new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean result) throws Exception {
                                    postNotification(context, finalNotifyId, builder, ns, true, finalMsg, alertOnce);
                                }
                            });
                }

                @Override
                public void onFailed() {
                    applyDefaultCover(contentView, enlargedView, compactView, true);
                    postNotification(context, finalNotifyId, builder, ns, false, finalMsg, alertOnce);
                }
            });
        } else {
            applyDefaultCover(contentView, enlargedView, compactView, false);
            postNotification(context, notifyId, builder, ns, false, msg, alertOnce);
        }
    }

    /**
     * Builds the tap target for LaunchActivity. Null source and message id are left out, while
     * type, the image flag and the push-SDK flag are always set. CLEAR_TOP with SINGLE_TOP makes a
     * LaunchActivity already on top receive the intent through onNewIntent instead of a new
     * instance being stacked.
     */
    public static Intent createLaunchIntent(Context context, final int notifyId, String source, String type,
                              String messageId, boolean isUsePic, boolean isFromPushSdk) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.putExtra("extra_notification_id", notifyId);
        if (source != null) {
            intent.putExtra("extra_source", source);
        }
        intent.putExtra("type", type);
        if (messageId != null) {
            intent.putExtra("extra_message_id", messageId);
        }
        intent.putExtra("extra_bitmap", isUsePic);
        intent.putExtra("extra_from_push_sdk", isFromPushSdk);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.setAction(Intent.ACTION_VIEW);
        return intent;
    }

    /**
     * 使用默认封面
     *
     * @param hasPic 为true时显示应用图标, 否则隐藏封面
     */
    static void applyDefaultCover(RemoteViews contentView, RemoteViews bigView, RemoteViews compactView, boolean hasPic) {
        // The enlarged view always loses its image and play icon, whatever hasPic holds; hasPic
        // only decides between the icon and hiding the image in the other two views.
        if (bigView != null) {
            bigView.setViewVisibility(R.id.notification_content_image, View.GONE);
            bigView.setViewVisibility(R.id.notification_player_icon, View.GONE);
        }
        if (hasPic) {
            if (contentView != null) {
                contentView.setImageViewResource(R.id.notification_content_image, R.mipmap.ic_launcher);
            }
            if (compactView != null) {
                compactView.setImageViewResource(R.id.notification_content_image, R.mipmap.ic_launcher);
            }
        } else {
            if (contentView != null) {
                contentView.setViewVisibility(R.id.notification_content_image, View.GONE);
            }
            if (compactView != null) {
                compactView.setViewVisibility(R.id.notification_content_image, View.GONE);
            }
        }
    }

    /**
     * Puts portraitBitmap in the content and compact views. With an enlarged view it also blurs
     * bitmap at radius 100 on an io thread, sets the result as that view's background on the main
     * thread and only then runs the callback. Without one the callback runs at once on the
     * caller's thread, and its exceptions are printed.
     */
    @SuppressLint("CheckResult")
    static void applyCoverBitmap(RemoteViews contentView, final RemoteViews bigView,
                                 RemoteViews compactView, Bitmap bitmap, final Bitmap portraitBitmap,
                                 final Consumer<Boolean> notifyCallback) {

        if (contentView != null) {
            contentView.setImageViewBitmap(R.id.notification_content_image, portraitBitmap);
        }

        if (compactView != null) {
            compactView.setImageViewBitmap(R.id.notification_content_image, portraitBitmap);
        }

        if (bigView != null) {
            bigView.setImageViewBitmap(R.id.notification_portrait_image, portraitBitmap);
            // 在子线程执行模糊算法
            io.reactivex.Observable.just(bitmap)
                    .subscribeOn(Schedulers.io())
                    .map(source -> FastBlur.blur(source, 100, false))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(blurred -> {
                        bigView.setImageViewBitmap(R.id.notification_content_image, blurred);
                        notifyCallback.accept(true);
                    });
        } else {
            try {
                notifyCallback.accept(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the notification_content_view layout; on API 23 and below the header is swapped for the
     * logo whatever hiddenLabel holds.
     */
    static RemoteViews createContentView(Context context, String title, String content, boolean showPlayer,
                                  PendingIntent contentIntent, Long postTime) {
        RemoteViews inner = new RemoteViews(context.getPackageName(), R.layout.notification_content_view);
        fillContentView(inner, title, content, showPlayer, contentIntent, false, postTime);
        boolean hiddenLabel = (TextUtils.isEmpty(title) || TextUtils.isEmpty(content));
        hideHeaderLabelForCompatible(inner, hiddenLabel);
        return inner;
    }

    /**
     * Returns null unless showBig, so callers must allow for a missing big view; the play icon is
     * never hidden here since showPlayer is passed as true.
     */
    static RemoteViews createEnlargedView(Context context, String title, String content, PendingIntent contentIntent,
                                   boolean showBig, Long postTime) {
        RemoteViews external = null;
        if (showBig) {
            external = new RemoteViews(context.getPackageName(), R.layout.notification_enlarge_op_big);
            fillContentView(external, title, content, true, contentIntent, false, postTime);
        }
        return external;
    }

    /**
     * True means the app is not in the foreground; the builder treats that as the case for a
     * heads-up banner. Each call logs at error level.
     */
    public static boolean isHeadsUpViewHidden() {
        // 前台：不显示
        boolean isFront = OnlineStatistics.getInstance().isForeground();
        LannetroLog.logErrorWithTag("NotificationUtil", "isShowHeadsUpView:" + isFront);
        return !isFront;
    }

    /**
     * Returns null in the foreground, so no heads-up view is set and postNotification reports
     * banner "2"; in the background it uses the same layout as the content view.
     */
    private static RemoteViews createCompactView(Context context, String title, String content, boolean showPlayer,
                                          boolean showBig, PendingIntent contentIntent, Long postTime) {
        if (!isHeadsUpViewHidden()) {
            return null;
        }
        RemoteViews inner = new RemoteViews(context.getPackageName(), R.layout.notification_content_view);
        fillContentView(inner, title, content, showPlayer, contentIntent, false, postTime);
        hideHeaderLabelForCompatible(inner, false);
        return inner;
    }

    /**
     * Decides by SDK level alone. It must run after fillContentView, which makes the header
     * visible, so on API 23 and below the header ends hidden and the logo shown.
     */
    private static void hideHeaderLabelForCompatible(RemoteViews rv, boolean hasVSHOWLabel) {
        if (Build.VERSION.SDK_INT <= 23) {
            rv.setViewVisibility(R.id.notification_header, View.GONE);
            rv.setViewVisibility(R.id.notification_logo, View.VISIBLE);
        }
    }

    /**
     * The time text is always set since custom layouts are off; a null or zero postTime shows the
     * current time. Title and content views are only made visible when their text is non-empty,
     * otherwise the layout's default visibility stays. The click target is the notification_view
     * root. The same RemoteViews is returned.
     */
    static RemoteViews fillContentView(RemoteViews inner, String title, String content, boolean showPlayer,
                                PendingIntent contentIntent, boolean isCompact, Long postTime) {
        if (Build.VERSION.SDK_INT <= 23 || !isCustomLayoutEnabled()) {
            inner.setTextViewText(R.id.notification_time_tv,
                    DateUtil.formatHourMinute(
                            postTime == null || postTime == 0L ?  System.currentTimeMillis() : postTime));
            inner.setViewVisibility(R.id.notification_header, View.VISIBLE);
        }
        if (!TextUtils.isEmpty(title)) {
            inner.setViewVisibility(R.id.notification_title_tv, View.VISIBLE);
            inner.setTextViewText(R.id.notification_title_tv, title);
            inner.setTextViewText(R.id.notification_tag, title);
        }
        if (!TextUtils.isEmpty(content)) {
            inner.setViewVisibility(R.id.notification_content_tv, View.VISIBLE);
            inner.setTextViewText(R.id.notification_content_tv, content);
        }
        if (!showPlayer) {
            inner.setViewVisibility(R.id.notification_player_icon, View.GONE);
        }
        if (contentIntent != null) {
            inner.setOnClickPendingIntent(R.id.notification_view, contentIntent);
        }
        return inner;
    }

    /**
     * A swiped-away notification (action com.talriza.chat.notify.dismissed): its message is
     * marked dismissed (status 4), as NotificationReceiver does for the delete intent.
     */
    public static void handleNotificationDismissed(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String messageId = intent.getStringExtra("MESSAGE_ID");
        String msgType = intent.getStringExtra("MESSAGE_TYPE");
        // Both extras must be non-empty; they are the ones createDeleteIntent writes, and the key
        // comes from the same passThrough call that set status 2.
        if (!TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(msgType)) {
            NotificationMessageHelper.INSTANCE.updateMessageStatus(
                    NotificationMessageHelper.INSTANCE.passThrough(messageId, msgType), 4, null, false,
                    intent.getStringExtra("MESSAGE_SHOW_MODE"));
        }
    }

    /**
     * Does nothing below API 26 and caches the manager in the static field. Creating a channel
     * whose id already exists does not add a second one, so repeated calls are harmless.
     */
    public static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        /*创建事件消息通道, 设置最高重要性 */
        String eventId = "lannetro_message_event";
        String intoEvent = "Event";
        NotificationChannel eventChannel = new NotificationChannel(eventId, intoEvent, NotificationManager.IMPORTANCE_MAX);
        eventChannel.enableLights(true);
        eventChannel.setLightColor(Color.parseColor("#FFFF00FF"));
        eventChannel.enableVibration(true);
        // Pattern in milliseconds: no delay, 300 on, 100 off, 300 on.
        eventChannel.setVibrationPattern(new long[]{0, 300, 100, 300});
        eventChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        eventChannel.setImportance(NotificationManager.IMPORTANCE_MAX);
        eventChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(eventChannel);

        /*创建所有channelId */
        ArrayList<NotificationChannel> channels = new ArrayList<NotificationChannel>();
        addChannel(channels, "lannetro_video_post", context.getString(R.string.video_post_video));
        addChannel(channels, "lannetro_notice_comment", context.getString(R.string.notification_comments));
        addChannel(channels, "lannetro_notice_like", context.getString(R.string.notification_like));
        addChannel(channels, "lannetro_notice_follower", context.getString(R.string.notification_followers));
        addChannel(channels, "lannetro_notice_duet", context.getString(R.string.notice_duet));
        // Default channel for notices and generic pushes.
        addChannel(channels, "fcm_default_channel", "Recommend");
        //更新提示（渠道名：Version Update）
        addChannelWithImportance(channels, "lannetro_version_update", "Version Update", NotificationManager.IMPORTANCE_DEFAULT);
        //（渠道名:Share Video）
        addChannel(channels, "lannetro_share_video", "Share Video");
        //常驻通知（渠道名：Resident）
        addChannelWithImportance(channels, "lannetro_persist_popular", "Resident", NotificationManager.IMPORTANCE_LOW);
        // Corner pushes (showCornerPushNotification) are posted on this channel.
        addChannel(channels, "lannetro_corner_push", "Reminders");

        // lannetro_message_event was created on its own above and is not in this list; because
        // showCornerPushNotification passes alertOnce true, buildNotificationBuilder moves its
        // posts to that channel on API 26 and up.
        notificationManager.createNotificationChannels(channels);
    }

    /**
     * Channels added through here get maximum importance, with lights, vibration and badges.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void addChannel(ArrayList<NotificationChannel> channels, String channelId, String shownName) {
        addChannelWithImportance(channels, channelId, shownName, NotificationManager.IMPORTANCE_MAX);
    }

    /**
     * Badges show at importance 4 or more. Above IMPORTANCE_HIGH lights, vibration and public
     * lock-screen visibility are on; LOW turns lights and vibration off. For example, Version
     * Update at DEFAULT (3) gets no badge and no custom lights, and Resident at LOW (2) gets
     * neither badge, lights nor vibration.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void addChannelWithImportance(ArrayList<NotificationChannel> channels, String channelId, String shownName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, shownName, importance);
        channel.setShowBadge(importance >= 4);

        if (importance > NotificationManager.IMPORTANCE_HIGH) {
            channel.enableLights(true);
            channel.setLightColor(Color.parseColor("#FFFF00FF"));
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{0, 300, 100, 300});
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setImportance(NotificationManager.IMPORTANCE_MAX);

            channel.setShowBadge(true);
        }

        if (NotificationManager.IMPORTANCE_LOW == importance) {
            channel.enableLights(false);
            channel.enableVibration(false);
        }

        channels.add(channel);
    }

    /**
     * Shorthand for buildNotificationBuilder with alertOnce false.
     */
    static NotificationCompat.Builder buildNotification(Context context, boolean quiet, String channelId,
                                PendingIntent contentIntent, PendingIntent deleteIntent, RemoteViews contentView, RemoteViews bigView,
                                RemoteViews compactView) {
        return buildNotificationBuilder(context, quiet, channelId, contentIntent, deleteIntent, contentView, bigView, compactView, false);
    }

    /**
     * Chooses the channel first. alertOnce switches to lannetro_message_event on API 26 and up.
     * Otherwise, in the foreground, a channel of DEFAULT importance or more, for example
     * lannetro_notice_like, is swapped for the low-importance lannetro_persist_popular so the post
     * makes no banner; in the background the requested channel stays. An unknown channel id
     * returns null and is kept. Priority settings below matter only before API 26, where channels
     * do not exist.
     */
    public static NotificationCompat.Builder buildNotificationBuilder(Context context, boolean quiet, String channelId,
                                          PendingIntent contentIntent, PendingIntent deleteIntent, RemoteViews contentView, RemoteViews bigView,
                                          RemoteViews compactView, boolean alertOnce) {

        boolean showHeadUp = false;
        if (!alertOnce) {
            // With alertOnce showHeadUp stays false, so neither branch below raises priority;
            // postNotification sets it on the built notification instead.
            showHeadUp = isHeadsUpViewHidden();
        }

        // 8.0以上: 不显示横幅时, 重要性较高的渠道改用常驻渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !showHeadUp && !alertOnce) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                NotificationChannel channel = manager.getNotificationChannel(channelId);
                if (channel != null && channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT) {
                    channelId = "lannetro_persist_popular";
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && alertOnce) {
            channelId = "lannetro_message_event";
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        builder.setContentTitle(context.getResources().getString(R.string.app_name));

        builder.setAutoCancel(true);

        if (quiet) {
            builder.setWhen(System.currentTimeMillis());
            builder.setOnlyAlertOnce(true);
            builder.setShowWhen(false);
            if (showHeadUp) {
                // show heads-up
                builder.setPriority(Notification.PRIORITY_MAX);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setColor(0);
                }
            }
        } else {
            builder.setWhen(System.currentTimeMillis());
            builder.setOnlyAlertOnce(false);
            builder.setShowWhen(true);
            if (showHeadUp) {
                // show heads-up
                builder.setPriority(Notification.PRIORITY_MAX);
                builder.setColor(1);
                builder.setLocalOnly(true);
            }
            builder.setShowWhen(true);
            builder.setTicker("lannetro notification");
        }

        builder.setChannelId(channelId);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);

        if (isCustomLayoutEnabled()) {
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }

        builder.setSmallIcon(R.mipmap.icon_lannetro_notification);
        builder.setContentIntent(contentIntent);
        if (deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent);
        }
        // Only non-null views are set, so a missing enlarged or heads-up view leaves the system
        // default in its place.
        if (contentView != null) {
            builder.setCustomContentView(contentView);
        }
        if (bigView != null) {
            builder.setCustomBigContentView(bigView);
        }
        if (compactView != null) {
            builder.setCustomHeadsUpContentView(compactView);
        }
        return builder;
    }

    /**
     * Builds a broadcast to NotificationReceiver keyed on the message id and type. Building it
     * also marks the message status 2 right away, even if the notification is later suppressed.
     * postNotification then moves the status to 3 when posted or 1 when throttled.
     */
    public static PendingIntent createDeleteIntent(Context context, String messageId, String msgType, NotificationStat ns) {
        // A request code per message keeps one message's delete intent from overwriting another's
        // under FLAG_UPDATE_CURRENT.
        int requestCode = buildRequestCode(messageId, msgType);
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setPackage(context.getPackageName());
        intent.setAction("com.talriza.chat.NOTIFICATION_DELETE");
        intent.putExtra("MESSAGE_ID", messageId);
        intent.putExtra("MESSAGE_TYPE", msgType);
        intent.putExtra("MESSAGE_SHOW_MODE",ns==null ? "":ns.extra_2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        NotificationMessageHelper.INSTANCE.updateMessageStatus(
                NotificationMessageHelper.INSTANCE.passThrough(messageId, msgType),
                2);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Hashes the id and type the way a two-field hashCode does, so equal inputs give equal codes.
     * For example, "a" and "b" give 31 × 97 + 98 = 3105; overflow just wraps. With both empty a
     * random code is used, so such intents do not share one.
     */
    private static int buildRequestCode(String messageId, String msgType) {
        if (TextUtils.isEmpty(messageId) && TextUtils.isEmpty(msgType)) {
            return new Random().nextInt();
        } else {
            int code = 0;
            code = ((messageId == null) ? 0 : messageId.hashCode());
            code = 31 * code + ((msgType == null) ? 0 : msgType.hashCode());
            return code;
        }
    }

    /**
     * Posts the built notification and does all bookkeeping in a fixed order: trim old messages,
     * cancel the old id, build, throttle, notify, save the record, report stats and set the
     * status. When throttled it saves the record, reports and sets status 1, then returns early.
     * That skips the push-SDK tracking, the display-mode auto-cancel and the
     * last-notification-time save.
     */
    static void postNotification(Context context, int notifyId, NotificationCompat.Builder builder,
                                 NotificationStat stat, boolean cover, OperationMsgInfo msg, boolean alertOnce) {
        if (context == null || builder == null) {
            return;
        }

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (notificationManager == null) {
            return;
        }

        if (stat != null) {
            PushMessageScheduler.INSTANCE.trimOverflowAsync(
                    NotificationMessageHelper.INSTANCE.passThrough(stat.activity_id, stat.notify_msg_type),
                    notifyId);
        }

        try {
            // Cancelling first makes a reused id show as a new notification rather than a silent
            // update in place.
            notificationManager.cancel(notifyId);
        } catch (Exception e) {
            LannetroLog.logException(e);
        }

        boolean isShowHeadsUp = false;
        // A heads-up view exists only when the app was in the background at build time, which
        // decides banner "0" versus "2".
        if (builder.getHeadsUpContentView() != null) {
            isShowHeadsUp = true;
        }
        Notification notification = builder.build();

        if (alertOnce && android.os.Build.VERSION.SDK_INT >= 21) {
            notification.visibility = Notification.VISIBILITY_PUBLIC;
            notification.priority = Notification.PRIORITY_MAX;
            notification.vibrate = new long[]{0, 300, 100, 300};
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            // flags is replaced, not combined, so any flag the builder set is dropped and only
            // auto-cancel and lights remain.
            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        }

        if (stat != null && stat.displayMode == 1) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        boolean enable = VshowApplication.getInstance().areNotificationsEnabled();
        boolean postNotify = true;
        // Only new records of type 1 or 4 count; in this class that is sendNotification's type 4.
        // For example, a post at time t sets lastBannerTime to t, one at t + 120000 ms is
        // suppressed because 120000 is not over 300000, and one at t + 300001 ms posts and resets
        // the time.
        if (msg != null && stat != null && enable &&
                (msg.getMsgType() == 1 ||
                        msg.getMsgType() == 4)) {
            long now = System.currentTimeMillis();
            if (now - lastBannerTime > 300_000L) {
                lastBannerTime = now; // 记录更新时间
            } else {
                postNotify = false;
            }
        }


        if (postNotify) {
            notificationManager.notify(notifyId, notification);
        }

        // save message
        if (msg != null) {
            // The record is saved even when the banner was suppressed.
            saveMessageRecord(msg);
        }

        if (stat != null && enable) {
            stat.item_type = cover ? "1" : "0";
            if (stat.displayMode == 1) {
                stat.banner_id = "1";
            } else {
                stat.banner_id = isShowHeadsUp ? "0" : "2";
            }
            // The show event is reported even for a suppressed post; item_type and banner_id tell
            // the cases apart.
            EventReporter.reportNotification(100002, stat);

            if (!postNotify) {
                //误杀状态更新
                NotificationMessageHelper.INSTANCE.updateMessageStatus(
                        NotificationMessageHelper.INSTANCE.passThrough(stat.activity_id, stat.notify_msg_type),
                        1,
                        notifyId, false);
                return;
            }

            //正常状态更新
            NotificationMessageHelper.INSTANCE.updateMessageStatus(
                    NotificationMessageHelper.INSTANCE.passThrough(stat.activity_id, stat.notify_msg_type),
                    3,
                    notifyId, false);


            if (stat.isFromPushSdk) {
                try {
                    // A non-numeric activity id throws here and tracking is silently skipped.
                    long activeId = Long.parseLong(stat.activity_id);
                    PushManager.getInstance().trackShow(activeId);
                } catch (Exception e){}
            }

            if (stat.displayMode == 1) {
                // Display-mode notifications are removed about 4.7 seconds after posting, through
                // the cached manager on the main thread.
                io.reactivex.Observable.just(notifyId)
                        .delay(4700L, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(id -> {
                            try {
                                notificationManager.cancel(id);
                            } catch (Exception e) {
                                LannetroLog.logException(e);
                            }
                        });
            }
        }

        // Reached when stat is null or notifications are disabled too, so the time is saved for
        // every post that was not throttled.
        long now = System.currentTimeMillis();
        UserPreferences.getInstance().saveLastNotificationTime(DateUtil.formatDate(now), now);
    }

    /**
     * Callers treat a non-null result as already stored and then skip both saving and the banner
     * throttle.
     */
    public static OperationMsgInfo queryNotificationMessage(String messageId) {
        return OperationMsgManager.getDao2().findById(messageId);
    }

    /**
     * msgType is the record type (2 notice, 3 video post, 4 generic push) that postNotification
     * tests for throttling. createTime is left 0, the show status is 1, the read status 0, and
     * display mode falls back to 0 without a stat.
     */
    public static OperationMsgInfo createMessageRecord(int msgId,
                                                       int msgType,
                                                       String source,
                                                       String activityId,
                                                       String title,
                                                       String subtitle,
                                                       String content,
                                                       String picUrl,
                                                       String pictureSize,
                                                       String msgPs,
                                                       String extraInfoJson,
                                                       NotificationStat ns) {
        return new OperationMsgInfo(null,//_id
                msgType,//msgType
                source,//source
                activityId,//activeId
                0L, //createTime
                title,//title
                subtitle,//subtitle
                content,//content
                picUrl,//picUrl
                pictureSize,//pictureSize
                1,//show_status
                0,//read_status
                msgPs,//msgPs
                extraInfoJson,//extraInfoJson
                null,//gravity
                null,//width
                null,//height
                1,//adjust
                msgId,//notificationid,
                0,
                false,
                null,
                ns == null ? 0 : ns.displayMode);
    }

    /**
     * Persists through OperationMsgManager; postNotification calls it only for records created in
     * this post.
     */
    public static void saveMessageRecord(OperationMsgInfo info) {
        OperationMsgManager.instance.save(info);
    }

    /**
     * Synchronized so concurrent posts get distinct ids. Values run from 1000 up to
     * Integer.MAX_VALUE - 1, then start again at 1000.
     */
    public static synchronized int nextNotificationId() {
        if (idCounter >= Integer.MAX_VALUE) {
            idCounter = 1000;
        }
        return idCounter++;
    }

    /**
     * COMMENT_LIKE folds into LIKE, so both share one id and cancelling LIKE removes either.
     */
    private static int getNotificationId(NoticeInfo.NoticeType noticeType) {
        if (noticeType == NoticeInfo.NoticeType.COMMENT_LIKE) {
            noticeType = NoticeInfo.NoticeType.LIKE;
        }

        return 80 + noticeType.getValue();
    }

    /**
     * 清除所有互动通知和视频发布通知
     */
    public static void cancelAllNotices(Context context) {
        // Also covers comment likes through the LIKE id; 110 is the video-post id.
        cancelNoticeType(context, NoticeInfo.NoticeType.LIKE);
        cancelNoticeType(context, NoticeInfo.NoticeType.COMMENTS);
        cancelNoticeType(context, NoticeInfo.NoticeType.FOLLOWER);
        cancelNoticeType(context, NoticeInfo.NoticeType.AT_ME);
        cancelNoticeType(context, NoticeInfo.NoticeType.DUET);
        cancelNotification(context, 110);
    }

    /**
     * Reads the id that createLaunchIntent put on the tap intent; Integer.MIN_VALUE marks a
     * missing extra, and id 98 is left showing.
     */
    public static void cancelNotificationFromIntent(Context context, Intent intent) {
        if (intent == null) {
            LannetroLog.logError("bad parameter.");
            return;
        }

        final int notificationId = intent.getIntExtra("extra_notification_id", Integer.MIN_VALUE);
        if (notificationId == 98) {
            return;
        }

        if (notificationId != Integer.MIN_VALUE) {
            NotificationUtil.cancelNotification(context, notificationId);
        }
    }

    /**
     * Uses the same 80-plus-value mapping as posting, so it removes exactly what
     * showNoticeNotificationDetailed posted for that type.
     */
    public static void cancelNoticeType(Context context, NoticeInfo.NoticeType noticeType) {
        int notifyId = getNotificationId(noticeType);

        cancelNotification(context, notifyId);
    }

    /**
     * Looks the manager up each time instead of using the cached field, so it works before
     * createNotificationChannels or postNotification has run; failures are only logged.
     */
    public static void cancelNotification(Context context, int notificationId) {
        if (context == null) {
            LannetroLog.logError("bad parameter.");
            return;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            LannetroLog.logError("NotificationManager is not available");
            return;
        }
        try {
            manager.cancel(notificationId);
        } catch (Exception e) {
            LannetroLog.logException(e);
        }
    }
}
