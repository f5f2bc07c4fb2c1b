/*
 * Supplies two views for one notification. The collapsed view comes from the base class's collapse
 * layout and shows the creation time, the description and the first image. The expanded view comes
 * from push_notification_three and shows the title, the description, the images at indices 0 to 2
 * and the time. Both views are built fresh on every call, and the Factory returns a new instance
 * each time.
 */
package com.melvirex.sdk.notification.style;

import android.content.Context;
import android.widget.RemoteViews;

import com.melvirex.sdk.model.NotificationModel;
import com.melvirex.sdk.notification.StyleProvider;
import com.lannetro.status.R;

public final class ThreePicNotification extends BaseNotificationStyle {

    private ThreePicNotification() {
        super(R.layout.push_notification_three);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, NotificationModel model) {
        // Unlike createExpandedViews, this sets no title and binds only image 0.
        RemoteViews views = new RemoteViews(context.getPackageName(), getCollapseLayoutId());
        bindTime(views, R.id.time, model.getCreateTime());
        views.setTextViewText(R.id.tv_notify_content, model.getDesc());
        views.setImageViewBitmap(R.id.iv_pic_1, model.getBitmapAt(0));
        return views;
    }

    @Override
    public RemoteViews createExpandedViews(Context context, NotificationModel model) {
        // The expanded view uses layoutId, the layout passed to the constructor, while the
        // collapsed view uses the base class's collapse layout.
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        views.setTextViewText(R.id.tv_notify_title, model.getTitle());
        views.setTextViewText(R.id.tv_notify_content, model.getDesc());
        views.setImageViewBitmap(R.id.iv_pic_1, model.getBitmapAt(0));
        views.setImageViewBitmap(R.id.iv_pic_2, model.getBitmapAt(1));
        views.setImageViewBitmap(R.id.iv_pic_3, model.getBitmapAt(2));
        bindTime(views, R.id.time, model.getCreateTime());
        return views;
    }

    public static class Factory implements StyleProvider {
        @Override
        public BaseNotificationStyle getStyle() {
            return new ThreePicNotification();
        }
    }
}
