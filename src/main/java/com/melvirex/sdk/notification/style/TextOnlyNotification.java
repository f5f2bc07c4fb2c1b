/*
 * Builds a title-and-description notification, creating a new RemoteViews from layoutId on every
 * call; the Factory also returns a new style object on each request.
 */
package com.melvirex.sdk.notification.style;

import android.content.Context;
import android.widget.RemoteViews;

import com.melvirex.sdk.model.NotificationModel;
import com.melvirex.sdk.notification.StyleProvider;
import com.lannetro.status.R;

public final class TextOnlyNotification extends BaseNotificationStyle {

    private TextOnlyNotification() {
        super(R.layout.push_notification_text_only);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, NotificationModel model) {
        // Nothing is cached, so each call returns an independent tree and repeated calls never
        // pile actions onto the same one.
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        views.setTextViewText(R.id.tv_notify_title, model.getTitle());
        views.setTextViewText(R.id.tv_notify_content, model.getDesc());
        return views;
    }

    public static class Factory implements StyleProvider {
        @Override
        public BaseNotificationStyle getStyle() {
            return new TextOnlyNotification();
        }
    }
}
