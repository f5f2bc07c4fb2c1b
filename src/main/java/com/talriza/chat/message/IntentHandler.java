/*
 * Works out how the app was opened from an incoming Intent and reports a launch event with a code
 * for that source. handleIntent first passes the intent to PushIntentParser, then branches on the
 * intent_launch_type extra. Intents without that extra go to the notification path, which tells
 * notification taps, shared videos and plain URI launches apart. reset() and trackLaunchEvent()
 * are separate entry points: one clears push attribution, the other reports a launch that has no
 * intent.
 */
package com.talriza.chat.message;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.ui.notification.NotificationMessageHelper;

/**
 * 意图处理
 */

public class IntentHandler {
    /**
     * 单例
     */
    private static volatile IntentHandler instance;
    /**
     * This lock guards the double-checked creation in getInstance, and the volatile field makes
     * the finished instance visible to other threads.
     */
    private static final Object lock = new Object();

    public static IntentHandler getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new IntentHandler();
                }
            }
        }
        return instance;
    }

    private IntentHandler() {

    }

    /**
     * 处理各种意图，并上报
     */
    public void handleIntent(Intent intent, Uri uri) {
        String uriStr = null;
        PushIntentParser.getInstance().handleIntent(intent, uri);
        // The value is -1 when the extra is absent, which selects the default notification path.
        int intentLauchType = intent.getIntExtra("intent_launch_type", -1);
        switch (intentLauchType) {
            case 1:
                EventReporter.getInstance().reportPlay(
                        100012, "6", "", "");
                break;
            case 2:
                if (uri != null) {
                    uriStr = uri.toString();
                }
                // A null or empty URI is skipped, as is any URI whose string contains the app's
                // package name; only other URIs report action "11".
                if (!TextUtils.isEmpty(uriStr) && !uriStr.contains("com.lannetro.status")) {
                    EventReporter.getInstance().reportPlayWithUri(
                            100012, "11", "", "", uri);

                }
                break;
            case 3:
                EventReporter.getInstance().reportPlay(100012, "9", "", "");
                break;
            default:
                this.handleNotificationIntent(intent, uri);
                break;
        }
    }

    /**
     * 处理通知意图
     */
    private void handleNotificationIntent(Intent intent, Uri uri) {
        int notificationId;
        boolean isPermanent;
        notificationId = intent.getIntExtra("extra_notification_id", -1);
        isPermanent = intent.getBooleanExtra("extra_permanent_notification", false);
        // A positive notification id marks a tap on an app notification. The message is first
        // given status 5 through NotificationMessageHelper, using the message id and client type.
        if (notificationId > 0) {
            String messageId = intent.getStringExtra("extra_message_id");
            int pushType = intent.getIntExtra("push_type", -1);
            String clientType = intent.getStringExtra("type");
            NotificationMessageHelper.INSTANCE.updateMessageStatus(
                    NotificationMessageHelper.INSTANCE.passThrough(messageId, clientType),
                    5);

            // Permanent notifications report action "10" and others report "1". getSourceTag
            // supplies the source tag.
            String action = isPermanent ? "10" : "1";
            EventReporter.getInstance().reportPlay(100012,
                    action, getSourceTag(pushType, clientType), messageId);
        } else {
            // 处理分享的视频
            if (handleSharedVideo(intent)) return;

            if (DeviceUtils.isSupportedUri(intent.getData())) {
                // Supported URIs report action "3" with null tag fields; all others report action
                // "2" with empty strings.
                EventReporter.getInstance().reportPlayWithUri(100012,
                        "3", null, null, uri);
            } else {
                EventReporter.getInstance().reportPlayWithUri(100012,
                        "2", "", "", uri);
            }
        }
    }

    /**
     * 处理分享视频意图
     *
     * @return boolean 处理成功：true ，其余：false
     */
    private boolean handleSharedVideo(Intent intent) {
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        String type = intent.getType();

        String uriStr = null;
        if (!TextUtils.isEmpty(action)) {
            if (action.equals(Intent.ACTION_SEND)) {
                if (!TextUtils.isEmpty(type) && type.startsWith("video/")) {
                    Uri videoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (null != videoUri) {
                        uriStr = videoUri.toString();
                    }
                }

                if (!TextUtils.isEmpty(uriStr)) {
                    EventReporter.getInstance().reportPlay(100012,
                            "7", "", "");
                    return true;
                }
            }
        }

        return false;
    }

    /** Drops the push attribution of an earlier intent: this launch came from elsewhere. */
    public void reset() {
        PushIntentParser.getInstance().setPushFlag(-1);
    }

    /**
     * 启动上报
     */
    public void trackLaunchEvent() {
        // Reports action "8" and needs no intent.
        EventReporter.getInstance().reportPlay(100012, "8", "", "");
    }

    /**
     * 来源渠道标记
     *
     * @param type       int 推送类型
     * @param clientType String 渠道标记
     * @return String 来源渠道标记
     */
    private String getSourceTag(int type, String clientType) {
        // Known push types map to fixed tags; for example, type 3 gives "web_follow_msg". Any
        // other type, including the -1 used when push_type is absent, returns the client type
        // unchanged, which may be null.
        switch (type) {
            case 1:
                return "web_like_msg";
            case 2:
                return "web_comment_msg";
            case 3:
                return "web_follow_msg";
            case 7:
                return "web_comment_like_msg";
            case 8:
                return "web_duet_msg";
            default:
                break;
        }
        return clientType;
    }

}
