/*
 * Extends the base notification model with badge and friend data that callers set and read back
 * through plain getters, and replaces how the tap intent is built. Both intent builders go through
 * buildIntent, which makes an ACTION_VIEW intent for the deeplink carrying the notification id,
 * message id, page id and a fixed source value. createContentIntent then adds the payload entries
 * and caches the resulting PendingIntent in the inherited contentIntent field. createPendingIntent
 * builds one on each call without caching it.
 */
package com.melvirex.sdk.model;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lannetro.downloadstatus.simple.bean.notification.AppBadgeList;
import com.lannetro.downloadstatus.simple.dao.FriendEntity;
import com.talriza.chat.data.bean.NotificationStat;

import java.util.List;
import java.util.Map;

public class BadgeNotificationModel extends NotificationModel {

    /**
     * badgeCount and friendCount are set only together, through setCounts, and stay 0 until then.
     */
    private int badgeCount;
    private int friendCount;
    private AppBadgeList badgeList;
    private List<FriendEntity> friends;

    public BadgeNotificationModel(NewStylePushMessage message, NotificationStat stat, String source) {
        super(message, stat, source);
    }

    public void setBadgeList(AppBadgeList badgeList) {
        this.badgeList = badgeList;
    }

    public void setFriends(List<FriendEntity> friends) {
        this.friends = friends;
    }

    public void setCounts(int badgeCount, int friendCount) {
        this.badgeCount = badgeCount;
        this.friendCount = friendCount;
    }

    @Override
    public PendingIntent createContentIntent(Context context, Map<String, String> data, String fromType, boolean isBanNotification) {
        // After the first call, this PendingIntent is returned on every later call, even when data
        // differs.
        if (contentIntent != null) {
            return contentIntent;
        }

        int notificationId = getNotificationId();
        // data must be non-null, because its deeplink is read here without a check.
        String deeplink = data.get("deeplink");

        // pageId stays 0 when the payload has none. A present value must be a decimal integer
        // string, since parseInt throws otherwise; for example, "12" gives 12.
        int pageId = 0;
        String currentPageId = data.get("pageId");
        if (!TextUtils.isEmpty(currentPageId))
            pageId = Integer.parseInt(currentPageId);

        Intent intent = buildIntent(deeplink, getMessageId(), notificationId, pageId);
        try {
            if (!TextUtils.isEmpty(deeplink)) {
                intent.setData(Uri.parse(deeplink));
            }
        } catch (Exception ex) {
            Log.e("MessageModel", "getPendingIntent()" + ex.getMessage());
        }

        for (String key : data.keySet()) {
            // buildIntent already stored pageId as an int under from_type, and copying the
            // payload's string value would replace it.
            if (TextUtils.equals(key, "from_type"))
                continue;
            intent.putExtra(key, data.get(key));
        }
        // notificationId is the request code and FLAG_UPDATE_CURRENT is set, so a later intent for
        // the same id reuses the PendingIntent with the newer extras.
        contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return contentIntent;
    }

    /**
     * Builds the same tap intent without payload extras or caching, so each call reflects the
     * current arguments under this model's notification id.
     */
    @SuppressLint("DefaultLocale")
    public PendingIntent createPendingIntent(final Context context, final String deeplink, final String messageId, final int pageId) {
        final int notificationId = getNotificationId();
        Intent intent = buildIntent(deeplink, messageId, notificationId, pageId);
        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Shared by both intent builders, so the extras and flags set here are identical for both.
     */
    private Intent buildIntent(String deeplink, String messageId, int notificationId, int pageId) {
        // A null deeplink leaves the intent without data.
        Intent intent = new Intent(Intent.ACTION_VIEW, deeplink == null ? null : Uri.parse(deeplink));
        intent.putExtra("extra_notification_id", notificationId);
        intent.putExtra("extra_message_id", messageId);
        intent.putExtra("from_type", pageId);
        intent.putExtra("extra_source", "2");
        // NEW_TASK lets the activity start from a non-activity context. CLEAR_TOP with SINGLE_TOP
        // clears activities above an existing instance and hands that instance the intent through
        // onNewIntent instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public AppBadgeList getBadgeList() {
        return badgeList;
    }

    public List<FriendEntity> getFriends() {
        return friends;
    }
}
