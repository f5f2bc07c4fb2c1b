/*
 * Updates stored operation messages off the calling thread and, from that work, reports show
 * statistics and cancels tagged notifications. Callers use updateMessageStatus, which hands an
 * UpdateMessageTask to the shared cached executor. That task calls back through the two static
 * bridge methods to reach the private tag and statistic logic. The class is one shared instance
 * with no mutable state.
 */
package com.talriza.chat.ui.notification;

import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.bean.NotificationStat;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.message.PushMessageScheduler;
import com.talriza.chat.room.message.NewStylePushMsgInfo;
import com.talriza.chat.room.message.NoticeMsgInfo;
import com.talriza.chat.room.message.OperationMsgInfo;
import com.talriza.chat.room.message.OperationMsgManager;
import com.talriza.chat.room.message.OperationPushMsgInfo;
import com.talriza.chat.room.message.PostVideoMsgInfo;
import com.talriza.chat.ui.activity.home.bean.OperationMessage;

import java.util.List;
import java.util.concurrent.ExecutorService;

public final class NotificationMessageHelper {

    public static final NotificationMessageHelper INSTANCE = new NotificationMessageHelper();

    private NotificationMessageHelper() {
    }

    /**
     * Static bridges that let UpdateMessageTask, a separate class, invoke the private
     * handleTagMessage and buildStatistic on a given helper.
     */
    public static final void dispatchTagMessage(NotificationMessageHelper helper, OperationMsgInfo operationMsgInfo) {
        helper.handleTagMessage(operationMsgInfo);
    }

    public static final void reportMessageStat(NotificationMessageHelper helper, OperationMsgInfo operationMsgInfo, String showMode) {
        helper.buildStatistic(operationMsgInfo, showMode);
    }

    /**
     * The overloads fill in defaults: no notify id, autoHide false and no show mode.
     * UpdateMessageTask writes notifyId and autoHide for every status, so these defaults clear any
     * stored values.
     */
    public final void updateMessageStatus(String messageId, int status) {
        updateMessageStatus(messageId, status, null, false);
    }

    public final void updateMessageStatus(String messageId, int status, Integer notifyId, boolean autoHide) {
        updateMessageStatus(messageId, status, notifyId, autoHide, null);
    }

    public final void updateMessageStatus(String messageId, int status, Integer notifyId, boolean autoHide, String showMode) {
        // A null id is ignored, and if the executor is unavailable the update is dropped without
        // notice. Otherwise the database work runs asynchronously, so callers cannot rely on it
        // having finished when this returns.
        if (messageId != null) {
            ExecutorService cachedExecutor = ExecutorManager.getInstance().getCachedExecutor();
            if (cachedExecutor != null) {
                cachedExecutor.submit(new UpdateMessageTask(messageId, status, notifyId, autoHide, showMode));
            }
        }
    }

    // Cancels the tagged notification once no other stored message of type 3 carries the same tag
    private final void handleTagMessage(OperationMsgInfo operationMsgInfo) {
        // The image field carries the tag here. Only the two listed tag values lead to a
        // cancellation, and any other image returns without a query.
        if (!TextUtils.isEmpty(operationMsgInfo.getImage()) && (TextUtils.equals("tag_lannetro_like_view", operationMsgInfo.getImage()) || TextUtils.equals("tag_lannetro_show_once", operationMsgInfo.getImage()))) {
            List<OperationMsgInfo> queryByType = OperationMsgManager.Companion.getDao().queryByType(3);
            if (queryByType != null) {
                for (OperationMsgInfo info : queryByType) {
                    if (TextUtils.equals(info.getImage(), operationMsgInfo.getImage())) {
                        return;
                    }
                }
            }
            // Each tag maps to its own fixed notification id, which is cancelled through the
            // compat manager without a tag.
            if (TextUtils.equals("tag_lannetro_like_view", operationMsgInfo.getImage())) {
                NotificationManagerCompat.from(VshowApplication.getAppContext()).cancel(3100);
            } else if (TextUtils.equals("tag_lannetro_show_once", operationMsgInfo.getImage())) {
                NotificationManagerCompat.from(VshowApplication.getAppContext()).cancel(3200);
            }
        }
    }

    /**
     * Builds one NotificationStat by the stored message type and reports it only when one was
     * produced. Type 1 uses the message's own fields. Types 2 to 5 parse the stored extra through
     * PushMessageScheduler, where a failed parse yields null. Any other type reports nothing.
     */
    private final void buildStatistic(OperationMsgInfo operationMsgInfo, String showMode) {
        NotificationStat notificationStat = null;
        NotificationStat notificationStat2 = null;
        switch (operationMsgInfo.getMsgType()) {
            case 1:
                OperationMessage fromDbInfo = new OperationMessage().fromDbInfo(operationMsgInfo);
                String hasImage = !TextUtils.isEmpty(fromDbInfo.image) ? "1" : "0";
                String type = fromDbInfo.getType();
                String id = fromDbInfo.getId();
                // recId stays an empty string rather than null when the message has none.
                String recId = "";
                if (!TextUtils.isEmpty(fromDbInfo.getRecId())) {
                    recId = fromDbInfo.getRecId();
                }
                // The last argument is "1" for ids starting with "rec_" and "3" otherwise, so
                // "rec_42" gives "1" while a null id gives "3".
                NotificationStat messageStat = new NotificationStat(type, "0", id, hasImage, recId, fromDbInfo.getRecAlg(), (fromDbInfo.id == null || !fromDbInfo.id.startsWith("rec_")) ? "3" : "1");
                messageStat.video_id = fromDbInfo.getDataBody().get("source");
                messageStat.extra_1 = operationMsgInfo.getConfigId();
                messageStat.extra_2 = showMode;
                notificationStat = messageStat;
                break;
            case 2:
                NoticeMsgInfo parseNoticeRecord = PushMessageScheduler.INSTANCE.parseNoticeRecord(operationMsgInfo.getExtra());
                if (parseNoticeRecord != null) {
                    notificationStat2 = parseNoticeRecord.getShowInfo();
                }
                notificationStat = notificationStat2;
                break;
            case 3:
                PostVideoMsgInfo parsePushRecord = PushMessageScheduler.INSTANCE.parsePushRecord(operationMsgInfo.getExtra());
                if (parsePushRecord != null) {
                    notificationStat2 = parsePushRecord.getInfo();
                }
                notificationStat = notificationStat2;
                break;
            case 4:
                OperationPushMsgInfo parseCustomRecord = PushMessageScheduler.INSTANCE.parseSdkRecord(operationMsgInfo.getExtra());
                if (parseCustomRecord != null) {
                    notificationStat2 = parseCustomRecord.getInfo();
                }
                notificationStat = notificationStat2;
                break;
            case 5:
                NewStylePushMsgInfo parseSdkRecord = PushMessageScheduler.INSTANCE.parseCustomRecord(operationMsgInfo.getExtra());
                if (parseSdkRecord != null) {
                    notificationStat2 = parseSdkRecord.getInfo();
                }
                notificationStat = notificationStat2;
                break;
            default:
                break;
        }
        if (notificationStat != null) {
            EventReporter.reportNotification(100188, notificationStat);
        }
    }

    /**
     * Returns messageId unchanged; messageType does not affect the result.
     */
    public final String passThrough(String messageId, String messageType) {
        return messageId;
    }
}
