/*
 * Takes the data map of an incoming FCM message and decides whether and how to show a
 * notification. handlePush drops messages whose id is already stored. For awake messages it
 * schedules a sync after a random delay. Otherwise it routes by from_type, the style key and type
 * to the CMS, station, status_doudi or per-type paths. Most paths report event 100059 with a
 * NotificationStat before showing. The map is changed in place (keys removed, flags added by
 * resolveStatType), and each display call gets the changed map.
 */
package com.talriza.chat.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.melvirex.sdk.model.FromType;
import com.melvirex.sdk.model.NewStylePushMessage;
import com.melvirex.sdk.model.PushNotifyType;
import com.melvirex.sdk.notification.DoudiNotificationHelper;
import com.melvirex.sdk.notification.NewStyleNotificationUtil;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.net.NetworkResultListener;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.data.bean.NotificationStat;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.ui.notification.NotificationUtil;
import com.talriza.chat.util2.UserPreferences;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Random;

/**
 * 消息推送处理器
 */
public class PushMessageHandler {

    private static PushMessageHandler INSTANCE;
    private static final Object LOCK = new Object();

    public static PushMessageHandler getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                INSTANCE = new PushMessageHandler();
            }
        }
        return INSTANCE;
    }

    private PushMessageHandler() {
    }

    /**
     * 处理消息推送
     * @param context 上下文
     * @param remoteMessage 消息体
     * @param data  消息内容
     * @param isOsMsg 是否是系统消息
     */
    public void handlePush(Context context, RemoteMessage remoteMessage, Map<String, String> data, boolean isOsMsg){
        // Null context or null or empty data means nothing is reported or shown.
        if(context == null || data == null || data.isEmpty()){
            return;
        }

        //消息类型
        String type = data.get("type");

        //先获取 msg id
        String msgId = "";
        try {
            // The id is removed so it does not travel in the map; the style paths put it back
            // before showing. A message that NotificationUtil already has stored is dropped. If
            // the lookup throws, handling goes on with the id already read.
            msgId = data.remove("message_id");
            if (null != NotificationUtil.queryNotificationMessage(msgId)) {
                Log.d("PushMsgShowHelper", "null != getFromDb(messageId)");
                return;
            }
        } catch (Exception e) {
        }

        String recId = data.get("recId");
        String recAlg = data.get("recAlg");
        String fromType = data.get("from_type");
        String awakeClientType = data.get("awake_client_type");

        String awakeDelayTime = data.get("awake_delay_time");

        Log.d("PushMsgShowHelper", "cls:"+this.getClass().getSimpleName()+", threadId:"+Thread.currentThread().getId()
                +", method:parse push,"
                +"function = "+awakeClientType+", delayTime = "+awakeDelayTime);

        // awake_client_type "1" never shows a notification: it reports, schedules an awake sync
        // and returns.
        if(TextUtils.equals("1",awakeClientType)) {
            // The report needs a type name, so a missing type becomes "awake_client_type".
            type = TextUtils.isEmpty(type) ? "awake_client_type":type;
            recId = TextUtils.isEmpty(recId) ? null:recId;
            EventReporter.reportNotification(100059,
                    new NotificationStat(type,
                            "1",msgId,"1",recId,recAlg,"5"));


            int delay = 10;//秒
            try {
                if(TextUtils.isEmpty(awakeDelayTime)){
                    delay = 10;
                }else{
                    // A non-numeric value throws and is caught, so delay keeps 10.
                    delay = Integer.parseInt(awakeDelayTime);
                }
            } catch (Exception e) {

            }
            // Random.nextInt throws on a bound of zero or less, so such values fall back to 10.
            if(delay <= 0){
                delay = 10;
            }

            Random rd = new Random();
            // Gives whole seconds from 1 to delay, as milliseconds; for example, delay 10 gives
            // 1000 to 10000 ms.
            int ms = 1000*(rd.nextInt(delay)+1);
            Log.d("PushMsgShowHelper", "cls:"+this.getClass().getSimpleName()+", threadId:"+Thread.currentThread().getId()
                    +", method:parse push,"
                    +"function = "+awakeClientType+", delayTime = "+awakeDelayTime+", randomDelayTime = "+ms);

            SyncManager.getInstance().scheduleAwakeMsg(ms);

            return;
        }

        // Runs before routing because it may add msg_cms_type_hand or msg_cms_type_rec to data,
        // and that flag then travels with every path below.
        String recStatType = resolveStatType(data, isOsMsg, fromType);
        FromType from_type = FromType.fromName(fromType);
        // CMS messages with a style go through the push SDK, but only when desc or title exists;
        // otherwise they are dropped with no report.
        if (from_type.isCms() && hasStyle(data)) {
            String messageId = msgId;
            String body = data.get("desc");
            String title = data.get("title");
            String image = data.get("image_list");
            String source = "1";
            if (body != null || title != null) {
                // message_id was removed earlier, so it is put back for the message model built
                // from this map.
                data.put("message_id", messageId);
                showPushSdkNotification(context, body, title, image, data, source, messageId, type, isOsMsg);
            }
            return;
        }

        // Station web messages with a style are reported here, then shown after the login check in
        // showNewStyleMessage.
        if(from_type.isStation() && PushNotifyType.isWebMessageKey(type) && hasStyle(data)){
            String messageId = msgId;
            String image = data.get("image_list");
            String imageFlag;
            // imageFlag is "1" only when image_list is non-empty.
            if (TextUtils.isEmpty(image)) {
                imageFlag = "0";
            } else {
                imageFlag = "1";
            }

            recId = TextUtils.isEmpty(recId)?null:recId;
            recAlg = data.get("recAlg");
            NotificationStat stat = new NotificationStat(type,
                    "1", messageId, imageFlag, recId, recAlg, recStatType);
            // The video id in the stat comes from the source key.
            stat.video_id = data.get("source");
            EventReporter.reportNotification(100059, stat);
            data.put("message_id", messageId);
            showNewStyleMessage(context, data, messageId, type,isOsMsg,stat);

            return;
        }

        //兜底消息
        if(from_type.isLocal() && TextUtils.equals("status_doudi",type) && hasStyle(data)){
            // The status_doudi path builds a stat with imageFlag "0" but does not report it here.
            // Its display skips the login check and the sync.
            recId = TextUtils.isEmpty(recId)?null:recId;
            NotificationStat stat = new NotificationStat(type,
                    "1", msgId, "0", recId, recAlg, recStatType);
            data.put("message_id", msgId);
            showNewStyleMessageDirect(context, data, msgId, type,stat);

            return;
        }

        //上报
        recId = TextUtils.isEmpty(recId)?null:recId;
        // One stat is shared by every branch below; the log-switch branches neither report it nor
        // show anything.
        NotificationStat stat = new NotificationStat(type,
                "1",msgId,"1",recId,recAlg,recStatType);
        stat.video_id = data.get("source");

        //对消息进行分类显示
        if("web_comment_msg".equals(type)){
            // The five interaction types below each report, then pass their own NoticeType to
            // showNoticeMessage.
            EventReporter.reportNotification(100059,stat);

            showNoticeMessage(context, data, msgId, NoticeInfo.NoticeType.COMMENTS,isOsMsg, stat);
        }else if("web_comment_like_msg".equals(type)){
            EventReporter.reportNotification(100059,stat);

            showNoticeMessage(context, data, msgId, NoticeInfo.NoticeType.COMMENT_LIKE,isOsMsg, stat);
        }else if("web_follow_msg".equals(type)){
            EventReporter.reportNotification(100059,stat);

            showNoticeMessage(context, data, msgId, NoticeInfo.NoticeType.FOLLOWER,isOsMsg, stat);
        }else if("web_like_msg".equals(type)){
            EventReporter.reportNotification(100059,stat);

            showNoticeMessage(context, data, msgId, NoticeInfo.NoticeType.LIKE,isOsMsg, stat);
        }else if("web_duet_msg".equals(type)){
            EventReporter.reportNotification(100059,stat);

            showNoticeMessage(context, data, msgId, NoticeInfo.NoticeType.DUET,isOsMsg, stat);
        }else if ("web_video_post".equals(type)) {
            EventReporter.reportNotification(100059,stat);

            // The report above already went out, so a logged-out user is counted but sees nothing.
            if (!UserPreferences.getInstance().hasUserInfo()) {
                LannetroLog.logErrorWithPrefix("PushMsgShowHelper", "user is logout, but also receive push message");
                return;
            }
            // Must run before toJson: isBigImage removes image_size from data.
            boolean isBigImage = isBigImage(data);
            // The whole remaining map goes through JSON into AfVideoInfo.
            String dataJson = JsonUtils.toJson(data);
            AfVideoInfo videoInfo = AfVideoInfo.parseFromJson(dataJson);
            NotificationUtil.showVideoPostNotification(context.getApplicationContext(), videoInfo, "1",
                    msgId, stat, isBigImage, isOsMsg, null);
            LannetroLog.logWarn("PushMsgShowHelper", "don't hand push message web_official_msg");
        } else if("web_error_log_report-start".equals(type)) {//打开日志上报开关
            HttpUtils.setReleaseLogSwitch();
        } else if("web_error_log_report-end".equals(type)) {//关闭日志上报开关
            HttpUtils.resetReleaseLogSwitch();

            // When the log window ends, the collected logs are also uploaded.
            Router router = new Router("UploadLog");
            router.uploadLogs(null);
        } else {
            //其他推送类型
            String body = data.remove("desc");
            // desc, title and image are removed, so the map passed to showNotification holds only
            // the other keys.
            String title = data.remove("title");
            String image = data.remove("image");

            if (body == null && title == null) {
                // With no text in data, the FCM notification payload's body and title are used,
                // with no image and isOsMsg false. With no payload, nothing is shown.
                if(remoteMessage != null && remoteMessage.getNotification() != null) {
                    LannetroLog.logDebugWithPrefix("PushMsgShowHelper", "Message Notification Body: " + remoteMessage.getNotification().getBody());
                    showNotification(context, remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle(), null, data, "1", msgId, type,false);
                }
                return;
            }

            showNotification(context, body, title, image, data, "1",msgId, type, isOsMsg);
        }
    }

    private boolean hasStyle(Map<String, String> data) {
        // A style key counts whenever its value is non-null, even "".
        return data != null && data.get("style") != null;
    }

    private void showNotification(Context context, String body, String title, String image, Map<String, String> data,
                                  String source, String messageId, String type, boolean isOsMsg){
        // Called first because it removes image_size from data before the map goes on to
        // sendNotification.
        boolean isBigImage = isBigImage(data);

        String recId = null;
        String recAlg = null;
        String video_id = null;
        String fromType = null;
        if (data != null) {
            recId = data.get("recId");
            recAlg = data.get("recAlg");
            video_id = data.get("source");
            fromType = data.get("from_type");
        }

        // In handlePush this runs a second time on the same map, putting the same flag again.
        String recStatType = resolveStatType(data, isOsMsg, fromType);
        String imageFlag;
        // imageFlag "0" for a null or empty image, "1" otherwise.
        if (TextUtils.isEmpty(image)) {
            imageFlag = "0";
        } else {
            imageFlag = "1";
        }

        recId = TextUtils.isEmpty(recId)?null:recId;
        NotificationStat stat = new NotificationStat(type,
                source,messageId,imageFlag,recId,recAlg,recStatType);
        stat.video_id = video_id;
        EventReporter.reportNotification(100059,stat);
        // The stat already reported above is passed along with the map, which is missing
        // image_size and the keys handlePush removed.
        NotificationUtil.sendNotification(context, body, title, image,
                data, source,messageId, isBigImage, stat, isOsMsg, false,null);
    }

    private void showPushSdkNotification(Context context, String body, String title, String image, Map<String, String> data,
                                         String source, String messageId, String type, boolean isOsMsg) {
        String recId = null;
        String recAlg = null;
        String video_id = null;
        String fromType = null;
        if (data != null) {
            recId = data.get("recId");
            recAlg = data.get("recAlg");
            video_id = data.get("source");
            fromType = data.get("from_type");
        }

        // Same stat building as showNotification, except there is no image_size lookup.
        String recStatType = resolveStatType(data, isOsMsg, fromType);
        String imageFlag;
        if (TextUtils.isEmpty(image)) {
            imageFlag = "0";
        } else {
            imageFlag = "1";
        }

        recId = TextUtils.isEmpty(recId) ? null : recId;
        NotificationStat stat = new NotificationStat(type,
                source, messageId, imageFlag, recId, recAlg, recStatType);
        stat.video_id = video_id;
        EventReporter.reportNotification(100059, stat);
        NewStyleNotificationUtil.sendCmsNotification(context, "body", "title", image,
                data, source, messageId, stat, isOsMsg, false, null);
    }

    /**
     * For OS messages the stat type is FromType.OS's value and data is left as it is. Otherwise
     * from_type is parsed and its value is used; CMS and RECOMMEND_FCM also mark data with the
     * flags PushIntentParser reads. data must be mutable and non-null in that case.
     */
    private String resolveStatType(Map<String, String> data, boolean isOsMsg, String fromType) {
        String recStatType;
        if (isOsMsg) {
            recStatType = FromType.OS.getValue();
        } else {
            FromType from_type = FromType.fromName(fromType);
            if (from_type == FromType.CMS) {
                data.put("msg_cms_type_hand", "true");
            } else if (from_type == FromType.RECOMMEND_FCM) {
                data.put("msg_cms_type_rec", "true");
            }

            recStatType = from_type.getValue();
        }
        return recStatType;
    }

    /**
     * 互动类通知（评论、点赞、关注等）
     */
    private void showNoticeMessage(Context context, Map<String, String> data, String messageId,
                                   NoticeInfo.NoticeType noticeType, boolean isOsMessage,
                                   NotificationStat notificationStat){
        // Interaction notices are shown only to a logged-in user.
        if (!UserPreferences.getInstance().hasUserInfo()) {
            LannetroLog.logErrorWithPrefix("PushMsgShowHelper", "user is logout, but also receive push message");
            return ;
        }
        // Starts a permanent-notification sync with no callback before the notice is built.
        SyncManager.getInstance().syncPermanentNotificationWithCallback(true, (io.reactivex.functions.Consumer<Boolean>) null);
        try {
            // type is removed before serializing, and body is taken out because it holds nested
            // JSON, parsed separately into VideoInfo below.
            data.remove("type");
            boolean isBigImage = isBigImage(data);
            String videoInfo = data.remove("body");

            String json = JsonUtils.toJson(data);
            // The flat map is turned into NoticeInfo by a JSON round trip; a null result is logged
            // and nothing is shown.
            NoticeInfo e = (NoticeInfo)JsonUtils.fromJson(json, (Type) NoticeInfo.class);
            if (e != null) {
                e.setType(noticeType);
                e.setVideoInfo((NoticeInfo.VideoInfo) JsonUtils.fromJson(videoInfo, (Type) NoticeInfo.VideoInfo.class));
                UserPreferences.getInstance().getCornerClickTime(String.valueOf(e.getMessageId()));
                NotificationUtil.showNoticeNotification(context.getApplicationContext(), e,
                        "1", messageId, isBigImage, isOsMessage, notificationStat, null);
            } else {
                LannetroLog.logErrorWithPrefix("PushMsgShowHelper", "can not parse data " + data);
            }
        } catch (Exception e) {
            // Any parse or display failure is logged and swallowed, so handlePush never sees it.
            LannetroLog.logException(e);
        }
    }

    private void showNewStyleMessage(Context context, Map<String, String> data, String messageId,
                                     String type, boolean isOsMessage, NotificationStat notificationStat) {
        // web_producer_incentive is shown even to a logged-out user; every other station type
        // needs user info.
        if (!UserPreferences.getInstance().hasUserInfo() && !"web_producer_incentive".equals(type)) {
            LannetroLog.logErrorWithPrefix("PushMsgShowHelper", "user is logout, but also receive push message");
            return;
        }
        SyncManager.getInstance().syncPermanentNotificationWithCallback(true, (io.reactivex.functions.Consumer<Boolean>) null);
        try {
            String json = JsonUtils.toJson(data);
            // Unlike showNoticeMessage, the type key stays in the map; setType then sets the type
            // on the parsed message.
            NewStylePushMessage e = (NewStylePushMessage) JsonUtils.fromJson(json, (Type) NewStylePushMessage.class);
            if (e != null) {
                e.setType(type);
                NewStyleNotificationUtil.handleStationPush(context.getApplicationContext(), e,
                        "1", messageId, isOsMessage, notificationStat, null);
            } else {
                LannetroLog.logErrorWithPrefix("PushMsgShowHelper", "can not parse data " + data);
            }
        } catch (Exception e) {
            LannetroLog.logException(e);
        }
    }

    /**
     * Used only for status_doudi: no login check and no sync, just parse and show through
     * DoudiNotificationHelper.
     */
    private void showNewStyleMessageDirect(Context context, Map<String, String> data, String messageId,
                                     String type, NotificationStat notificationStat) {
        try {
            String json = JsonUtils.toJson(data);
            NewStylePushMessage e = (NewStylePushMessage) JsonUtils.fromJson(json, (Type) NewStylePushMessage.class);
            if (e != null) {
                e.setType(type);
                DoudiNotificationHelper.showPushMessage(context.getApplicationContext(), e, notificationStat);
            } else {
                LannetroLog.logErrorWithPrefix("PushMsgShowHelper", "can not parse data " + data);
            }
        } catch (Exception e) {
            LannetroLog.logException(e);
        }
    }

    private boolean isBigImage(Map<String, String> data){
        if(data == null)
            return false;
        // Removes image_size, so a second call on the same map returns false; only "big", in any
        // case, counts.
        String imageSize = data.remove("image_size");
        if ("big".equalsIgnoreCase(imageSize)) {
            return true;
        } else {
            return false;
        }
    }
}
