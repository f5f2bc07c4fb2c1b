/*
 * Fills a fresh RemoteViews from push_notification_two_right with the model's title, description
 * and the images at indices 0 and 1 on every call. The Factory creates a new style instance per
 * request. The binding is the same as in TwoLeftNotification; only the layout resource differs.
 */
package com.melvirex.sdk.notification.style;

import android.content.Context;
import android.widget.RemoteViews;

import com.melvirex.sdk.model.NotificationModel;
import com.melvirex.sdk.notification.StyleProvider;
import com.lannetro.status.R;

public final class TwoRightNotification extends BaseNotificationStyle {

    private TwoRightNotification() {
        super(R.layout.push_notification_two_right);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, NotificationModel model) {
        // A new tree per call, so nothing is shared between notifications built with this style.
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        views.setTextViewText(R.id.tv_notify_title, model.getTitle());
        views.setTextViewText(R.id.tv_notify_content, model.getDesc());
        views.setImageViewBitmap(R.id.iv_pic_1, model.getBitmapAt(0));
        views.setImageViewBitmap(R.id.iv_pic_2, model.getBitmapAt(1));
        return views;
    }

    public static class Factory implements StyleProvider {
        @Override
        public BaseNotificationStyle getStyle() {
            return new TwoRightNotification();
        }
    }
}
