/*
 * Base for every notification style. A subclass passes its layout id to the constructor and builds
 * the collapsed RemoteViews from a NotificationModel. It may also override the expanded and
 * heads-up builders, which return null by default. The shared helpers bind a time view, pick a
 * collapse layout by API level, and cap badge text.
 */
package com.melvirex.sdk.notification.style;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.melvirex.sdk.model.NotificationModel;
import com.lannetro.status.R;

public abstract class BaseNotificationStyle {

    protected final int layoutId;

    protected boolean showTime = true;

    protected boolean showTitle = true;

    protected boolean showContent = true;

    protected boolean showPicture = true;

    protected boolean showAvatar = true;

    protected Notification notification = null;

    public BaseNotificationStyle(int layoutId) {
        this.layoutId = layoutId;
    }

    public abstract RemoteViews createRemoteViews(Context context, NotificationModel model);

    public RemoteViews createExpandedViews(Context context, NotificationModel model) {
        return null;
    }

    public RemoteViews createHeadsUpViews(Context context, NotificationModel model) {
        return null;
    }

    /**
     * Shows the view and calls its setTime(long) method by name through RemoteViews, so resId must
     * name a view that has that method. The Long is unboxed, so a null time throws
     * NullPointerException. The method returns this so calls can be chained.
     */
    public BaseNotificationStyle bindTime(RemoteViews remoteViews, int resId,
            Long time) {
        remoteViews.setViewVisibility(resId, View.VISIBLE);
        remoteViews.setLong(resId, "setTime", time);
        return this;
    }

    public int getCollapseLayoutId() {
        // Above API 25 the newer collapse layout is used. API 25 and lower get the _n variant.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            return R.layout.push_notification_collapse;
        } else {
            return R.layout.push_notification_collapse_n;
        }
    }

    /**
     * Example: 5 gives "5", 150 gives "99+", and 0 or any negative count gives defaultValue.
     */
    public String formatBadgeCount(int count, String defaultValue) {
        return count > 0 ? count > 99 ? "99+" : String.valueOf(count) : defaultValue;
    }
}
