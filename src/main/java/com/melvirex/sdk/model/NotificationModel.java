/*
 * Wraps one push message and its NotificationStat and derives what posting a notification needs:
 * style, origin, type info, group, notification id, image URLs, and the tap and delete
 * PendingIntents. Most derived values are computed from the message on first request and cached in
 * fields, so later changes to the message are not reflected unless a cache is cleared or replaced.
 * Downloaded bitmaps are stored by image URL through addBitmaps, looked up by position in the
 * comma-separated image list, and released by recycleBitmaps. Fields are volatile, so a value set
 * on one thread is visible to readers on another.
 */
package com.melvirex.sdk.model;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.talriza.chat.data.bean.NotificationStat;
import com.talriza.chat.ui.notification.NotificationUtil;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class NotificationModel {

    /**
     * -1 marks an id that has not been computed yet; see getNotificationId.
     */
    protected volatile int notificationId = -1;
    private volatile NewStylePushMessage message;
    protected volatile PendingIntent contentIntent;
    protected volatile PendingIntent clickIntent;
    private volatile PushStyle pushStyle;
    private volatile FromType sourceInfo;
    private volatile PushNotifyType typeInfo;
    private volatile String[] imageUrls;
    private volatile Long createTime;
    private volatile Map<String, Bitmap> bitmaps;
    protected volatile NotificationStat stat;
    private volatile String source;

    public NotificationModel(NewStylePushMessage message, NotificationStat stat, String source) {
        // message and stat are required and checked here, so later code reads them without null
        // checks; source may be null.
        if (message == null || stat == null) {
            throw new NullPointerException("create MessageModel param null");
        }
        this.message = message;
        this.stat = stat;
        this.source = source;
    }

    public PushStyle getPushStyle() {
        if (pushStyle == null) {
            // Empty or unknown style keys resolve to STYLE_MINUS_1, which is then cached like any
            // other style.
            pushStyle = PushStyle.fromKey(message.getStyle());
        }

        return pushStyle;
    }

    public void setPushStyle(PushStyle pushStyle) {
        // A null argument keeps the current style rather than resetting it to the message's own.
        if (pushStyle == null) {
            return;
        }

        this.pushStyle = pushStyle;
    }

    public NewStylePushMessage getMessage() {
        return message;
    }

    public NotificationStat getStat() {
        return stat;
    }

    public String[] getImageUrls() {
        if (imageUrls != null) {
            return imageUrls;
        }
        // Example: image_list "u1,u2" gives ["u1", "u2"]. split does not trim, so "u1, u2" yields
        // " u2" as the second key. With no list the result stays null and is checked again on the
        // next call.
        if (this.hasImageList()) {
            imageUrls = message.getImage_list().split(",");
        }
        return imageUrls;
    }

    public void clearImageUrls() {
        // Forces the next getImageUrls call to split image_list again.
        imageUrls = null;
    }

    public boolean hasImageList() {
        if (message == null) {
            return false;
        }
        String imgStr = message.getImage_list();
        return !TextUtils.isEmpty(imgStr);
    }

    public void addBitmaps(List<PushImage> images) {
        // images and each of its elements must be non-null; entries with empty keys or null
        // bitmaps are dropped by putBitmap.
        for (PushImage image : images) {
            this.putBitmap(image.getKey(), image.getBitmap());
        }
    }

    private void putBitmap(String key, Bitmap bitmap) {
        // Hashtable rejects null keys and values, so both are filtered out before the put.
        if (TextUtils.isEmpty(key) || bitmap == null) {
            return;
        }
        if (bitmaps == null) {
            bitmaps = new Hashtable<>();
        }
        bitmaps.put(key, bitmap);
    }

    public Bitmap getBitmapAt(int index) {
        String[] urls = this.getImageUrls();
        // index must be non-negative. An index past the list gives null; for example, index 2 with
        // two URLs returns null.
        if (urls == null || urls.length <= index) {
            return null;
        }
        // The bitmap is found under the URL text itself, so addBitmaps must have used exactly the
        // same string as key.
        return getBitmap(urls[index]);
    }

    public Bitmap getBitmap(String key) {
        if (TextUtils.isEmpty(key) || bitmaps == null) {
            return null;
        }
        return bitmaps.get(key);
    }

    public void recycleBitmaps() {
        if (bitmaps == null || bitmaps.isEmpty()) {
            return;
        }
        for (Bitmap bitmap : bitmaps.values()) {
            // Bitmaps already recycled are skipped. The map is then dropped, so getBitmap returns
            // null until new bitmaps are added.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
        bitmaps = null;
    }

    public int getNotificationId() {
        // Computed once, after which the value stays fixed for this model even if the type or
        // message id would now give another.
        if (notificationId != -1) {
            return notificationId;
        }
        // Deep-linkable types share the fixed id of their type, so a newer notification of that
        // type replaces the older one.
        if (getTypeInfo().isDeepLinkable()) {
            notificationId = getTypeInfo().getId();
        } else {
            if (!TextUtils.isEmpty(message.getMessage_id())) {
                // The same message id always gives the same notification id; for example, id "a"
                // hashes to 97, giving 97.
                notificationId = Math.abs(message.getMessage_id().hashCode());
            } else {
                // The int cast keeps only the low 32 bits of the millisecond clock.
                notificationId = (int) System.currentTimeMillis();
            }
        }
        return notificationId;
    }

    public boolean isBannerEligible() {
        return getSourceInfo().isStation() && getTypeInfo().isWebType();
    }

    public PushNotifyType getTypeInfo() {
        if (typeInfo == null) {
            typeInfo = PushNotifyType.fromKey(getType());
        }

        return typeInfo;
    }

    public NotificationGroup getNotificationGroup() {
        // The deep-linkable check comes first, so a type that is also stackable still goes to
        // SHOW_ONCE.
        if (getTypeInfo().isDeepLinkable()) {
            return NotificationGroup.SHOW_ONCE;
        } else if (getTypeInfo().isStackable()) {
            return NotificationGroup.LIKE_VIEW;
        }
        return NotificationGroup.DEFAULT;
    }

    public PendingIntent createContentIntent(Context context, Map<String, String> data, String fromType, boolean isBanNotification) {
        // Cached: later calls return this intent even when data, fromType or the ban flag differ.
        if (contentIntent != null) {
            return contentIntent;
        }

        int notificationId = getNotificationId();
        Intent intent = NotificationUtil.createLaunchIntent(context, notificationId, fromType, getType(), getMessageId(),
                hasImageList(), false);
        intent.putExtra("push_type", getTypeInfo().getPriority());
        intent.putExtra("extra_1", stat.extra_1);
        intent.putExtra("extra_2", stat.extra_2);
        // displayMode 1 gives "1". Otherwise a banned notification gives "0" and any other gives
        // "2".
        intent.putExtra("logBanner_id", stat.displayMode == 1 ? "1" : isBanNotification ? "0" : "2");
        // data must be non-null here, because its deeplink is read before the null check below.
        String deeplink = data.get("deeplink");
        try {
            if (!TextUtils.isEmpty(deeplink)) {
                intent.setData(Uri.parse(deeplink));
            }
        } catch (Exception ex) {
            Log.e("MessageModel", "getPendingIntent()" + ex.getMessage());
        }

        if (data != null) {
            // Payload entries are added last, so a key such as push_type in data replaces the
            // value set above.
            for (String key : data.keySet()) {
                intent.putExtra(key, data.get(key));
            }
        }

        // With the notification id as request code and FLAG_UPDATE_CURRENT, models with the same
        // id share one PendingIntent carrying the latest extras.
        contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return contentIntent;
    }

    public PendingIntent createClickIntent(Context context) {
        // Built once from the message id, type and stat, then cached for later calls.
        if (clickIntent != null) {
            return clickIntent;
        }
        clickIntent = NotificationUtil.createDeleteIntent(context, getMessageId(), getType(), stat);
        return clickIntent;
    }

    /**
     * A null or 0 time is ignored; getCreateTime then stamps the current time.
     */
    public void setCreateTime(Long createTime) {
        if (createTime != null && createTime != 0L) {
            this.createTime = createTime;
        }
    }

    public Long getCreateTime() {
        if (createTime == null || createTime == 0L) {
            // The stamped time is stored, so later reads return the same value.
            this.createTime = System.currentTimeMillis();
        }

        return createTime;
    }

    public String getMessageId() {
        return message.getMessage_id();
    }

    public String getTitle() {
        return message.getTitle();
    }

    public String getDesc() {
        return message.getDesc();
    }

    public String getType() {
        return message.getType();
    }

    public String getPageId() {
        return message.getPageId();
    }

    public FromType getSourceInfo() {
        if (sourceInfo == null) {
            // An empty or unrecognised from_type resolves to STATION.
            sourceInfo = FromType.fromName(message.getFrom_type());
        }

        return sourceInfo;
    }

    public String getStyleValue() {
        return message.getStyle();
    }

    public String getDeeplink() {
        return message.getDeeplink();
    }

    public String getImage() {
        return message.getImage();
    }

    public String getImageSize() {
        return message.getImage_size();
    }


    public String getAwakeClientType() {
        return message.getAwake_client_type();
    }

    public String getBody() {
        return message.getBody();
    }

    public Map<String, String> getData() {
        // Builds a new map from the message on each call; see NewStylePushMessage.getData for its
        // keys.
        if (message != null) {
            return message.getData();
        }
        return null;
    }

    public String getSource() {
        return source;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        if (message == null) return false;
        NotificationModel that = (NotificationModel) obj;

        // Two messages without an id compare equal.
        return TextUtils.equals(message.getMessage_id(), that.message.getMessage_id());
    }

    @Override
    public int hashCode() {
        // Hashes the message id the same way equals compares it; a missing id hashes to 0.
        return (message != null && message.getMessage_id() != null) ? message.getMessage_id().hashCode() : 0;
    }
}
