/*
 * Turns incoming push payloads into posted Android notifications. handleStationPush and
 * sendCmsNotification filter a message, build a NotificationModel, and store a message record
 * through NotificationUtil when none exists for its message id. They then either build the
 * notification at once or hand a Runnable task to ImageLoader that builds it later. The build
 * methods pick a style from MessageStyleRegistry, make its RemoteViews and intents, get a builder
 * from createNotificationBuilder, and pass it to postNotification. postNotification cancels and
 * re-posts under the group tag and id, reports the display, and may schedule a delayed cancel.
 * Shared state includes NotificationUtil.lastBannerTime, used as a five-minute throttle, and the
 * PushSharePreferences incentive flags that UnopenIncentiveHelper reads.
 */
package com.melvirex.sdk.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.melvirex.sdk.image.ImageLoader;
import com.melvirex.sdk.log.PushLogger;
import com.melvirex.sdk.model.NewStylePushMessage;
import com.melvirex.sdk.model.NotificationGroup;
import com.melvirex.sdk.model.NotificationModel;
import com.melvirex.sdk.model.PushNotifyType;
import com.melvirex.sdk.model.PushSharePreferences;
import com.melvirex.sdk.model.PushStyle;
import com.melvirex.sdk.notification.style.BaseNotificationStyle;
import com.transsion.push.PushManager;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.net.NetworkResultListener;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.NoticesManager;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.data.bean.NotificationStat;
import com.talriza.chat.message.PushMessageScheduler;
import com.talriza.chat.room.message.OperationMsgInfo;
import com.talriza.chat.room.message.OperationMsgManager;
import com.talriza.chat.ui.notification.NotificationMessageHelper;
import com.talriza.chat.ui.notification.NotificationUtil;
import com.talriza.chat.util2.DateUtil;
import com.talriza.chat.util2.UserPreferences;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class NewStyleNotificationUtil {

    /**
     * 处理电台消息通知
     */
    public static void handleStationPush(Context context, NewStylePushMessage newStylePushMessage,
                                         String data, String source, boolean isFromPushSdk,
                                         NotificationStat stat, Long createTime) {
        // 根据系统消息显示类型，判断是否应该显示系统消息盒子通知
        if (stat != null && stat.displayMode == 1
                && NotificationUtil.shouldShowSystemNotification(context)) {
            // Nothing is stored or posted on this path, not even the message record.
            LannetroLog.logErrorWithPrefix("push_NewStyleNotificationUtil",
                    "disable show special notification.");
            return;
        }

        NotificationModel model = new NotificationModel(newStylePushMessage, stat, data);
        PushNotifyType pushNotifyType = model.getTypeInfo();
        // Only payloads whose type info reports isWebType go on; all others are logged and dropped
        // before any record is written.
        if (!pushNotifyType.isWebType()) {
            LannetroLog.logErrorWithPrefix("push_NewStyleNotificationUtil",
                    "disable stationType NO_MATCH.");
            return;
        }
        String awakeClientType = newStylePushMessage.getType();

        // The block check gets the notice type, the message's own type string, the raw data string
        // and the source; a blocked type ends here with no record saved.
        if (NotificationUtil.isNoticeTypeBlocked(pushNotifyType.getNoticeType(),
                awakeClientType, data, source)) {
            LannetroLog.logErrorWithPrefix("push_NewStyleNotificationUtil",
                    "disabled notification:" + pushNotifyType.getNoticeType());
            return;
        }

        // The stat is filled in before toPushJson and postNotification run, because
        // postNotification reads notify_msg_type for its pass-through key and isFromPushSdk to
        // decide on trackShow.
        if (stat != null) {
            stat.notify_msg_type = model.getType();
            stat.isFromPushSdk = isFromPushSdk;
        }
        int id = model.getNotificationId();

        // 更新Badge数字
        if (pushNotifyType.isDeepLinkable()) {
            // For deep-linkable types the stored record with this notification id is removed
            // before the lookup by message id below.
            OperationMsgManager.instance.deleteById(id);
        }

        // 保存消息记录
        model.setCreateTime(createTime);

        String msgId = model.getMessageId();
        OperationMsgInfo info = NotificationUtil.queryNotificationMessage(msgId);
        // A record is written only when none exists for this message id, so a repeated message id
        // keeps its first record but is still shown again below.
        if (info == null) {
            NotificationGroup group = model.getNotificationGroup();
            String tag = group.getTag();
            String pushJson = PushMessageScheduler.INSTANCE.toPushJson(model.getMessage(), model.getSource(), msgId, isFromPushSdk, stat);

            info = NotificationUtil.createMessageRecord(id,
                    5, /* 代表电台消息 */
                    pushJson,
                    msgId,
                    model.getTitle(),
                    model.getType(),
                    model.getDesc(),
                    tag,
                    null,
                    model.getBody(),
                    null,
                    stat);
            NotificationUtil.saveMessageRecord(info);
        }

        // When the style reports isVisible the notification is built on this thread; otherwise
        // ImageLoader gets a StationNotificationTask, whose run calls buildStationNotification for
        // the same model.
        if (model.getPushStyle().isVisible()) {
            buildStationNotification(context, model);
        } else {
            StationNotificationTask task = new StationNotificationTask(context, model);
            ImageLoader.getInstance().loadImages(context, model, task, null);
        }
    }

    /**
     * sendCmsNotification
     */
    public static void sendCmsNotification(Context context, String body, String title,
                                           String type, Map<String, String> data, String source,
                                           String activityId, NotificationStat stat,
                                           boolean isFromPushSdk, boolean showNotification, Long createTime) {
        // Everything below runs inside one try, so a failed JSON conversion, record write or build
        // is logged and the push is dropped without rethrowing.
        try {
            // A push needs a non-empty body or title, and a non-null data map, which is the whole
            // payload.
            if (TextUtils.isEmpty(body) && TextUtils.isEmpty(title)) {
                LannetroLog.logErrorWithPrefix("push_NewStyleNotificationUtil", "sendNotification, body and title empty");
                return;
            }
            if (data == null) {
                LannetroLog.logErrorWithPrefix("push_NewStyleNotificationUtil", "sendNotification, data map is null");
                return;
            }

            // 根据系统消息显示类型，判断是否应该显示系统消息盒子通知
            if (stat != null && stat.displayMode == 1
                    && NotificationUtil.shouldShowSystemNotification(context)) {
                LannetroLog.logErrorWithPrefix("push_NewStyleNotificationUtil",
                        "disable show special notification.");
                return;
            }

            // The data map becomes a NewStylePushMessage by a JSON round trip through JsonUtils:
            // it is serialized and then parsed as the message class.
            NewStylePushMessage newStylePushMessage = JsonUtils.fromJson(JsonUtils.toJson(data),
                    (Type) NewStylePushMessage.class);
            NotificationModel model = new NotificationModel(newStylePushMessage, stat ,source);
            model.setCreateTime(createTime);
            // Below API 24 (Android N) the style is forced to STYLE_20, whatever the payload asked
            // for.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                model.setPushStyle(PushStyle.StyleConstants.STYLE_20);
            }
            if (stat != null) {
                stat.notify_msg_type = model.getType();
                stat.isFromPushSdk = isFromPushSdk;
            }
            int id = model.getNotificationId();

            // 保存消息记录
            String Msgid = model.getMessageId();
            OperationMsgInfo info = NotificationUtil.queryNotificationMessage(Msgid); // 根据消息id查询消息是否已存在
            OperationMsgInfo newInfo = null;
            boolean canShow = true;
            // A new record is made only for a message id not seen before; its body holds the JSON
            // of the full data map rather than model.getBody().
            if (info == null) {
                NotificationGroup group = model.getNotificationGroup();
                String tag = group.getTag();
                String pushJson = PushMessageScheduler.INSTANCE.toPushJson(model.getMessage(), model.getSource(), Msgid, isFromPushSdk, stat);

                newInfo = NotificationUtil.createMessageRecord(id,
                        4, /* 代表自有cms消息 */
                        pushJson,
                        Msgid,
                        model.getTitle(),
                        model.getType(),
                        model.getDesc(),
                        tag,
                        null,
                        JsonUtils.toJson(data),
                        null,
                        stat);
            }
            if (newInfo != null) {
                NotificationUtil.saveMessageRecord(newInfo);
            }
            boolean isNotificationEnabled = VshowApplication.getInstance().areNotificationsEnabled();
            // 新消息五分钟内只展示一次
            if (newInfo != null && stat != null && isNotificationEnabled && (newInfo.getMsgType() == 1 || newInfo.getMsgType() == 4)) {
                // The throttle applies only when a new record was made, a stat exists,
                // notifications are enabled and the record type is 1 or 4. If more than 300,000 ms
                // have passed since lastBannerTime, the time moves to now and the push shows;
                // otherwise it is suppressed and the time stays. Example: last shown at 1,000,000,
                // a push at 1,200,000 is suppressed, one at 1,300,001 shows. The record saved
                // above stays even when the push is suppressed.
                long currentTime = System.currentTimeMillis();
                if (currentTime - NotificationUtil.lastBannerTime > 300000L){
                    NotificationUtil.lastBannerTime = currentTime;
                } else {
                    canShow = false;
                }
            }

            // 展现弹窗
            if (canShow) {
                // This is the same split as the station path, but the CmsNotificationTask also
                // keeps the original data map for the content intent.
                if (model.getPushStyle().isVisible()) {
                    buildCmsNotification(context, model, data);
                } else {
                    CmsNotificationTask task = new CmsNotificationTask(context, model, data);
                    ImageLoader.getInstance().loadImages(context, model, task, null);
                }
            }
        } catch (Exception e) {
            PushLogger.error("push_NewStyleNotificationUtil", "sendCmsNotification error:", e);
        }
    }

    /**
     * buildStationNotification
     */
    public static void buildStationNotification(Context context, NotificationModel model) {
        // Called directly or from StationNotificationTask; a null context ends it, as does a null
        // style from MessageStyleRegistry.
        if (context == null) {
            return;
        }
        BaseNotificationStyle notificationStyle = MessageStyleRegistry.getInstance()
                .buildStyle(model.getPushStyle());
        if (notificationStyle == null) return;

        RemoteViews remoteViews = notificationStyle.createRemoteViews(context, model);
        RemoteViews expandedViews = notificationStyle.createExpandedViews(context, model);
        notificationStyle.createHeadsUpViews(context, model);

        // The permanent notification is synced, with no callback, before this one is posted.
        SyncManager.getInstance().syncPermanentNotificationWithCallback(true, (io.reactivex.functions.Consumer<Boolean>) null);

        // The same heads-up flag goes into the content intent and, through postNotification, into
        // the reported banner_id.
        boolean hideHeadsUpView = NotificationUtil.isHeadsUpViewHidden();
        PendingIntent pendingIntent = model.createContentIntent(context, model.getData(), model.getSource(),
                hideHeadsUpView);
        PendingIntent clearIntent = model.createClickIntent(context);

        PushNotifyType pushNotifyType = model.getTypeInfo();
        NotificationGroup group = model.getNotificationGroup();
        String channelId = pushNotifyType.getChannelId();
        // Both the channel id and the channel title come from the push type, and the model's group
        // supplies the group key.
        NotificationCompat.Builder builder = createNotificationBuilder(context, false, channelId,
                pushNotifyType.getTitle(context), group, pendingIntent, clearIntent, remoteViews,
                expandedViews, null, false);

        boolean isStackable = pushNotifyType.isStackable();
        // For stackable types, NotificationHelper.showNotification is called first when no
        // notification with the group's id is active. The content text then falls back to the
        // title when the description is empty, and notifyWithLimit runs with the same group after
        // posting.
        if (isStackable) {
            boolean isActive = NotificationHelper.getInstance().isNotificationActive(context, group.getId());
            if (!isActive) {
                NotificationHelper.getInstance().showNotification(context, model, channelId);
            }
            String desc = model.getDesc();
            builder.setContentText(TextUtils.isEmpty(desc) ? model.getTitle() : desc);
        }
        postNotification(context, model, builder, model.hasImageList(), false, hideHeadsUpView);

        if (isStackable) {
            NotificationHelper.getInstance().notifyWithLimit(context, model, channelId, group);
        }

        // 生产者激励 每天第一次收到消息，将是否收到邀请置为false
        if (model.isBannerEligible()
                && PushSharePreferences.getInstance().saveFirstReceiveTimeToday(System.currentTimeMillis())) {
            // The flag is cleared only when the model is banner-eligible and
            // saveFirstReceiveTimeToday returns true; UnopenIncentiveHelper reads this flag and
            // the stored first-receive time.
            PushSharePreferences.getInstance().setProducerIncentiveOpen(false);
        }

        // The unread count for this notice type goes up by one each time a station notification is
        // built, whether or not it was throttled or stacked.
        NoticesManager.getInstance().incrementUnreadCount(model.getTypeInfo().getNoticeType());

        // This runs only after postNotification has returned, so the model's bitmaps are recycled
        // after the notify call.
        model.recycleBitmaps();
    }

    /**
     * buildCmsNotification
     */
    private static void buildCmsNotification(Context context, NotificationModel model, Map<String, String> data) {
        // Reached from sendCmsNotification, showPushSdkNotification and CmsNotificationTask; the
        // content intent is built from the caller's data map rather than model.getData().
        BaseNotificationStyle notificationStyle = MessageStyleRegistry.getInstance()
                .buildStyle(model.getPushStyle());
        if (notificationStyle == null) return;

        RemoteViews remoteViews = notificationStyle.createRemoteViews(context, model);
        RemoteViews expandedViews = notificationStyle.createExpandedViews(context, model);
        notificationStyle.createHeadsUpViews(context, model);

        SyncManager.getInstance().syncPermanentNotificationWithCallback(true, (io.reactivex.functions.Consumer<Boolean>) null);

        boolean hideHeadsUpView = NotificationUtil.isHeadsUpViewHidden();
        PendingIntent pendingIntent = model.createContentIntent(context, data, model.getSource(), hideHeadsUpView);
        PendingIntent clearIntent = model.createClickIntent(context);

        // Every CMS push goes on the fixed "fcm_default_channel" channel, which
        // createNotificationBuilder creates with the title "Recommend" if it is missing. This path
        // has no stacking, unread count or incentive step.
        String channelId = "fcm_default_channel";
        String channelTitle = "Recommend";
        NotificationGroup group = model.getNotificationGroup();
        NotificationCompat.Builder builder = createNotificationBuilder(context, false, channelId, channelTitle,
                group, pendingIntent, clearIntent, remoteViews,
                expandedViews, null, false);

        postNotification(context, model, builder, model.hasImageList(), false, hideHeadsUpView);
        model.recycleBitmaps();
    }

    /**
     * Shows a locally built push (style 30, from DoudiNotificationHelper) the way CMS pushes are
     * shown, on the "fcm_default_channel" channel, loading its images first when needed.
     */
    public static void showPushSdkNotification(Context context, NotificationModel model) {
        // The model's own data map serves for both the content intent and the task.
        if (model.getPushStyle().isVisible()) {
            buildCmsNotification(context, model, model.getData());
        } else {
            CmsNotificationTask task = new CmsNotificationTask(context, model, model.getData());
            ImageLoader.getInstance().loadImages(context, model, task, null);
        }
    }

    /**
     * buildLannetroEventNotification
     */
    public static void buildLannetroEventNotification(Context context, NotificationModel model) {
        // Unlike the other builders, this one makes no heads-up views and does no
        // permanent-notification sync. It passes a null group, so createNotificationBuilder makes
        // it a group summary in the "lannetro notification" group on the "lannetro_message_event"
        // channel.
        if (context == null) {
            return;
        }

        BaseNotificationStyle notificationStyle = MessageStyleRegistry.getInstance()
                .buildStyle(model.getPushStyle());
        if (notificationStyle == null) return;

        RemoteViews remoteViews = notificationStyle.createRemoteViews(context, model);
        RemoteViews expandedViews = notificationStyle.createExpandedViews(context, model);

        boolean hideHeadsUpView = NotificationUtil.isHeadsUpViewHidden();
        PendingIntent pendingIntent = model.createContentIntent(context, model.getData(), model.getSource(),
                hideHeadsUpView);
        PendingIntent clearIntent = model.createClickIntent(context);

        String channelId = "lannetro_message_event";
        String channelTitle = "Event";
        NotificationCompat.Builder builder = createNotificationBuilder(context, false, channelId,
                channelTitle, null, pendingIntent, clearIntent, remoteViews,
                expandedViews, null, false);

        postNotification(context, model, builder, model.hasImageList(), false, hideHeadsUpView);
        model.recycleBitmaps();
    }

    /**
     * build a Notification
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context,
                                                                          boolean ongoing, String channelId,
                                                                          String channelTitle, NotificationGroup group,
                                                                          PendingIntent pendingIntent,
                                                                          PendingIntent clearIntent,
                                                                          RemoteViews remoteViews, RemoteViews bigView,
                                                                          RemoteViews headsUpView,
                                                                          boolean checkLongMsg) {
        // On O and later the channel is created through NotificationChannelHelper only if
        // NotificationManager has none with this id, so an existing channel keeps its settings and
        // channelTitle goes unused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null
                    && notificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannelHelper.getInstance().createChannel(context, channelId,
                        channelTitle);
            }
        }
        // On O and later, checkLongMsg moves the builder to "lannetro_message_event"; this happens
        // after the channel check above, which used the caller's id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && checkLongMsg) {
            channelId = "lannetro_message_event";
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // The content title is always the app name string resource.
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setAutoCancel(true);
        // Both branches stamp the current time and use priority 2 (PRIORITY_MAX). Ongoing ones
        // hide the time and, on O and later, the badge icon. Regular ones show the time, alert
        // only once while posted, and join a group.
        if (ongoing) {
            // 通知弹出时间：设置本地时间。
            builder.setWhen(System.currentTimeMillis());

            builder.setOngoing(true);

            builder.setShowWhen(false);

            // 设置弹窗优先级
            builder.setPriority(2);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);
            }
        } else {
            // 通知弹出时间：设置本地时间。
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(false);
            builder.setShowWhen(true);
            // 设置弹窗优先级
            builder.setPriority(2);

            builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
            builder.setOnlyAlertOnce(true);
            // With no group the notification becomes a group summary under the fixed key "lannetro
            // notification"; with one it only joins group.getGroupName().
            if (group == null) {
                builder.setGroupSummary(true);
                builder.setGroup("lannetro notification");
            } else {
                builder.setGroup(group.getGroupName());
            }
        }
        builder.setChannelId(channelId);
        // A value of 1 is VISIBILITY_PUBLIC, so the full content shows on the lock screen.
        builder.setVisibility(1);

        // DecoratedCustomViewStyle wraps the custom views in the system frame, and is set only
        // when NotificationUtil.isCustomLayoutEnabled is true.
        if (NotificationUtil.isCustomLayoutEnabled()) {
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }
        builder.setSmallIcon(com.lannetro.status.R.mipmap.icon_lannetro_notification);
        builder.setContentIntent(pendingIntent);

        // The delete intent and each custom view are set only when non-null, so a style that
        // returns no expanded view leaves the default big content.
        if (clearIntent != null) {
            builder.setDeleteIntent(clearIntent);
        }

        if (remoteViews != null) {
            builder.setCustomContentView(remoteViews);
        }

        if (bigView != null) {
            builder.setCustomBigContentView(bigView);
        }

        if (headsUpView != null) {
            builder.setCustomHeadsUpContentView(headsUpView);
        }

        return builder;
    }

    private static boolean postNotification(Context context, NotificationModel model, NotificationCompat.Builder builder,
                                            boolean hasImage, boolean isOngoing, boolean hideHeadsUpView) {
        // Returns false without posting when the context, the builder or the NotificationManager
        // is missing. It returns true once it has reached the notify step, even if notify threw
        // and the failure was logged.
        if (context == null || builder == null) {
            return false;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (null == notificationManager) {
            return false;
        }

        int notificationId = model.getNotificationId();

        NotificationStat stat = model.getStat();
        // For models that are not banner-eligible and have a stat, trimOverflowAsync is started
        // before posting. It gets this notification id and the pass-through key built from
        // activity_id and notify_msg_type.
        if (!model.isBannerEligible() && stat != null) {
            String passThrough = NotificationMessageHelper.INSTANCE.passThrough(stat.activity_id, stat.notify_msg_type);
            PushMessageScheduler.INSTANCE
                    .trimOverflowAsync(passThrough, notificationId);
        }

        NotificationGroup group = model.getNotificationGroup();
        try {
            // Cancelling the same tag and id first makes the notify below a new post rather than
            // an update of a live one, so setOnlyAlertOnce(true) does not silence it.
            notificationManager.cancel(group.getTag(), notificationId);
        } catch (Exception e) {
            PushLogger.error("push_NewStyleNotificationUtil", "cancel error:", e);
        }

        Notification notification = builder.build();
        // For ongoing posts on Lollipop and later the built fields are overwritten. defaults 3 is
        // DEFAULT_SOUND plus DEFAULT_VIBRATE, and flags 17 is FLAG_AUTO_CANCEL (16) plus
        // FLAG_SHOW_LIGHTS (1), replacing every earlier flag. The vibrate pattern waits 0 ms,
        // buzzes 300, pauses 100 and buzzes 300.
        if (isOngoing && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // set visibility
            notification.visibility = 1;

            //set notification priority
            notification.priority = 2;

            notification.vibrate = new long[]{0, 300, 100, 300};
            notification.defaults = 3;

            // 点击后自动消失，并点亮呼吸灯
            notification.flags = 17;
        }

        // Display mode 1 always gets auto-cancel, added to whatever flags are already set.
        if (stat != null && stat.displayMode == 1) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        // The enabled state is read before notify and decides whether the show is reported below.
        boolean isNotificationEnabled = VshowApplication.getInstance().areNotificationsEnabled();
        // notify
        try {
            notificationManager.notify(group.getTag(), notificationId, notification);
        } catch (Exception e) {
            PushLogger.error("push_NewStyleNotificationUtil", "notify error:", e);
        }

        // 上报有消息展开
        if (stat != null && isNotificationEnabled) {
            // item_type is "1" when the model has an image list. banner_id is "1" for display mode
            // 1; otherwise it is "0" when the heads-up view is hidden and "2" when it is shown.
            stat.item_type = hasImage ? "1" : "0";
            stat.banner_id = stat.displayMode ==
                    1 ?
                    "1" :
                    hideHeadsUpView ?
                            "0" :
                            "2";
            EventReporter.reportNotification(100002, stat);

            // The stored message status for this id is set to 3, using the same pass-through key
            // as the trim step above.
            String passThrough = NotificationMessageHelper.INSTANCE.passThrough(stat.activity_id, stat.notify_msg_type);
            NotificationMessageHelper.INSTANCE.updateMessageStatus(passThrough,
                    3, notificationId, false);
            if (stat.isFromPushSdk) {
                try {
                    // trackShow needs activity_id to parse as a long; a null or non-numeric id
                    // throws NumberFormatException, which is logged and skipped.
                    long id = Long.parseLong(stat.activity_id);
                    PushManager.getInstance().trackShow(id);
                } catch (Exception e) {
                    PushLogger.error("push_NewStyleNotificationUtil", "trackShow error:", e);
                }
            }

            // 延迟取消系统通知
            if (stat.displayMode == 1) {
                // For displayMode 1, cancels this id about 4.7 s after posting. The cancel uses the
                // same group tag the notification was posted with.
                Observable.just(Integer.valueOf(notificationId))
                        .delay(4700L,
                                TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(integer -> cancelNotification(notificationManager, group, integer));
            }
        }

        // 记录收通知时间
        long curTime = System.currentTimeMillis();
        // The receive time is stored on every post, reported or not, with both the formatted date
        // and the raw millisecond time.
        UserPreferences.getInstance().setCornerReceived(DateUtil.formatDate(curTime), curTime);
        return true;
    }

    private static void cancelNotification(NotificationManager notificationManager, NotificationGroup group,
                                           Integer integer) {
        // Runs on the main thread from the delayed observable; a failed cancel is only logged.
        try {
            notificationManager.cancel(group.getTag(), integer);
        } catch (Exception e) {
            PushLogger.error("push_NewStyleNotificationUtil", "disposable cancel error:", e);
        }
    }

    private static void cancelNotification(NotificationManager notificationManager, Integer integer)
            throws Exception {
        try {
            // Cancels by id alone, with a null tag, and logs any failure.
            notificationManager.cancel(integer);
        } catch (Exception e) {
            PushLogger.error("push_NewStyleNotificationUtil", "disposable cancel error:", e);
        }
    }

    private static class StationNotificationTask implements Runnable {

        /**
         * The Context is held weakly so that a pending image load does not keep it alive; if it
         * has been collected by the time run is called, nothing is shown.
         */
        protected WeakReference<Context> contextRef;
        protected NotificationModel payload;

        public StationNotificationTask(Context context, NotificationModel model) {
            contextRef = new WeakReference<>(context);
            payload = model;
        }

        @Override
        public void run() {
            Context context = contextRef.get();
            if (context == null) return;

            com.google.android.exoplayer2.util.Log.d("push_NewStyleNotificationUtil", "buildStationNotification");
            // Failures are logged here instead of escaping into whatever thread runs the task.
            try {
                NewStyleNotificationUtil.buildStationNotification(context, payload);
            } catch (Exception e) {
                PushLogger.error("push_NewStyleNotificationUtil", "buildStationNotification error:", e);
            }
        }
    }

    private static class CmsNotificationTask implements Runnable {

        protected WeakReference<Context> contextRef;
        protected NotificationModel payload;
        /**
         * The data map is kept separately because buildCmsNotification builds the content intent
         * from it rather than from the model.
         */
        protected Map<String, String> dataMap;

        public CmsNotificationTask(Context context, NotificationModel model, Map<String, String> data) {
            contextRef = new WeakReference<>(context);
            payload = model;
            dataMap = data;
        }

        @Override
        public void run() {
            Context context = contextRef.get();
            if (context == null) return;

            try {
                // The null-context check above matters because buildCmsNotification itself has no
                // such guard.
                NewStyleNotificationUtil.buildCmsNotification(context, payload, dataMap);
            } catch (Exception e) {
                PushLogger.error("push_NewStyleNotificationUtil", "buildCmsNotification error:", e);
            }
        }
    }

}
