/*
 * Turns the Intent from a tapped push notification into a PageLogData record for entry reporting,
 * plus a push flag. handleIntent wraps the Intent in a PushIntentWrapper. fillReportData then
 * replaces reportData with a new record, sorted by notification id, recommendation fields, the
 * permanent-notification flag and push type. Last, pushFlag is set from whether the wrapper asks
 * for a resource to be attached. The singleton keeps both values between calls, so each
 * handleIntent overwrites the last result.
 */
package com.talriza.chat.message;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.talriza.chat.base.log.PageLogData;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.ui.activity.home.bean.PermanentNotification;

/**
 * 解析推送点击的 Intent，生成上报信息
 */
public class PushIntentParser {

    private static PushIntentParser INSTANCE;
    private static final Object LOCK = new Object();

    public static PushIntentParser getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                INSTANCE = new PushIntentParser();
            }
        }
        return INSTANCE;
    }

    /**
     * Stays -1 until handleIntent runs; then 1 when the wrapper asks for a resource to be
     * attached, otherwise -1.
     */
    private int pushFlag = -1;
    /**
     * Null until the first handleIntent, which setPushFlag relies on; each later handleIntent
     * replaces it with a new record.
     */
    private PageLogData reportData = null;

    private PushIntentParser() {
    }

    /**
     * 解析 消息推送 相关的数据
     * @param intent
     * @param fullUrl
     */
    void handleIntent(Intent intent, Uri fullUrl) {
        //解析 消息推送 相关的数据
        PushIntentWrapper wrapper = new PushIntentWrapper(intent);

        //初始化上报信息
        fillReportData(fullUrl, wrapper);

        //附加资源
        this.pushFlag = resolvePushFlag(wrapper);
    }

    /**
     * Ignored until handleIntent has built reportData, so a flag can only be set once there is a
     * report it belongs to.
     */
    public void setPushFlag(int pushFlag) {
        if (this.reportData != null) {
            this.pushFlag = pushFlag;
        }
    }

    /**
     *  初始化上报信息
     *
     * @param fullUrl
     * @param wrapper
     */
    private void fillReportData(Uri fullUrl,  PushIntentWrapper wrapper) {
        // getNotificationId returns -1 when the extra is absent, so a launch without a
        // notification id takes the early branch below.
        int notif_id = wrapper.getNotificationId();
        this.reportData = new PageLogData();

        // No notification id: both source fields come from the launch Uri, and enterType is "6".
        if (notif_id <= 0) {
            this.reportData.sourceId = DeviceUtils.getAppLaunchTarget(fullUrl);
            this.reportData.sourceType = DeviceUtils.stripLaunchPkg(fullUrl);
            this.reportData.enterType = "6";
            return;
        }

        // Uses the same key that PushMessageHandler.resolveStatType puts into the push data for
        // RECOMMEND_FCM messages.
        boolean fromPullRec = "true".equals(wrapper.getStringParam("msg_cms_type_rec"));
        String messageId = wrapper.getMessageId();
        String recId = wrapper.getRecId();
        String recAlg = wrapper.getRecAlg();

        // Needs both rec fields and a "rec_" message id. For example, recId "r1", recAlg "a" and
        // messageId "rec_42" give enterType "1". sourceType is "push" when msg_cms_type_rec is
        // "true", else "pull".
        if (!TextUtils.isEmpty(recId) && !TextUtils.isEmpty(recAlg)
                && messageId != null && messageId.startsWith("rec_")) {
            //推荐视频 视频
            this.reportData.recId = recId;
            this.reportData.recAlg = recAlg;
            this.reportData.sourceId = messageId;
            this.reportData.sourceType = fromPullRec ? "push":"pull";
            this.reportData.enterType = "1";
        } else if (wrapper.isPermanentNotification()) {
            // May be null when the Intent carries no permanent_data; recId and recAlg then stay
            // unset.
            PermanentNotification p = wrapper.getPermanentNotification();
            if (p != null) {
                this.reportData.recId = p.getRecId();
                this.reportData.recAlg = p.getRecAlg();
            }
            this.reportData.sourceId = messageId;
            this.reportData.sourceType = "pull";
            this.reportData.enterType = "2";
        } else {
            String source = wrapper.getSourceExtra();
            // extra_source "1" means push and "0" means pull; any other value, or none, leaves
            // sourceType as "".
            boolean pushSource = ! TextUtils.isEmpty(source) && "1".equals(source);
            boolean pullSource = ! TextUtils.isEmpty(source) && "0".equals(source);

            this.reportData.sourceId = messageId;
            this.reportData.sourceType = pushSource ? "push": (pullSource ? "pull":"");

            // A "true" msg_cms_type_hand gives enterType "4" before push type is looked at;
            // resolveStatType sets it for CMS messages.
            if ("true".equals(wrapper.getCmsTypeHand())) {
                this.reportData.enterType = "4";

            } else {
                int type = wrapper.getPushType();
                // push_type 1, 2, 3, 7 or 8 gives "3". A missing push_type reads as -1 and falls
                // through. A push-SDK origin then forces sourceType "push" with "5", and anything
                // else gets "4".
                if ((8 == type || 3 == type || 2 == type || 7 == type || 1 == type)) {
                    this.reportData.enterType = "3";
                } else if (wrapper.isFromPushSdk()) {
                    this.reportData.sourceType = "push";
                    this.reportData.enterType = "5";
                } else {
                    this.reportData.enterType = "4";
                }
            }
        }
    }
    /**
     * 根据 消息推送 数据 获取 push flag
     * @param wrapper
     * @return
     */
    private int resolvePushFlag(PushIntentWrapper wrapper) {
        // Returns 1 when the wrapper asks for a resource to be attached, otherwise -1.
        if(wrapper.shouldAttachResource()){
            return 1;
        }
        return -1;
    }
}
