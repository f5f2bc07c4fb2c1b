/*
 * Builds a fresh status view on each call and fills it from the what_app badge of a badge model.
 * When that count is positive, it shows the count both in the badge and in the title.
 */
package com.melvirex.sdk.notification.style;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.melvirex.sdk.model.BadgeNotificationModel;
import com.melvirex.sdk.model.NotificationModel;
import com.melvirex.sdk.notification.StyleProvider;
import com.lannetro.downloadstatus.simple.bean.notification.AppBadge;
import com.lannetro.status.R;

public class WhatsAppStatus extends BaseNotificationStyle {

    public WhatsAppStatus() {
        super(R.layout.push_notification_status_whatsapp);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, NotificationModel model) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        // Needs both a non-null message and a BadgeNotificationModel; otherwise the bare layout is
        // returned with nothing bound.
        if (model.getMessage() != null && model instanceof BadgeNotificationModel) {
            BadgeNotificationModel m = (BadgeNotificationModel) model;
            bindWaBadge(context, views, m.getBadgeList().getWaAppBadge());
        }
        return views;
    }

    private void bindWaBadge(Context context, RemoteViews views, AppBadge b) {
        // A null badge leaves the tree untouched, including the title.
        if (b == null) return;
        int count = b.getBadgeCount();
        // For example, a count of 5 makes the badge visible with the text "5" and formats
        // push_status_whatsapp_has_count with 5 for the title.
        if (count > 0) {
            views.setViewVisibility(R.id.status_download_what_app_badge_text, View.VISIBLE);
            views.setTextViewText(R.id.status_download_what_app_badge_text, String.valueOf(count));
            views.setTextViewText(R.id.status_whatsapp_title, context.getString(R.string.push_status_whatsapp_has_count, count));
        } else {
            // For zero or negative counts only the title changes; the badge keeps whatever
            // visibility the layout declares.
            views.setTextViewText(R.id.status_whatsapp_title, context.getString(R.string.push_status_whatsapp_empty_count));
        }
    }

    public static class Factory implements StyleProvider {
        @Override
        public BaseNotificationStyle getStyle() {
            return new WhatsAppStatus();
        }
    }
}
