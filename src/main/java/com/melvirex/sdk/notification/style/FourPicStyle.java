/*
 * Builds a collapsible notification. The collapsed view uses the shared collapse layout with time,
 * description and the first bitmap. The expanded view uses this class's layout and fills four
 * picture slots from bitmaps 0 to 3, plus title, description and time. The constructor is private,
 * so instances come from the nested factory.
 */
package com.melvirex.sdk.notification.style;

import android.content.Context;
import android.widget.RemoteViews;

import com.melvirex.sdk.model.NotificationModel;
import com.melvirex.sdk.notification.StyleProvider;
import com.lannetro.status.R;

public final class FourPicStyle extends BaseNotificationStyle {

    private FourPicStyle() {
        super(R.layout.push_notification_four);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, NotificationModel model) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getCollapseLayoutId());
        bindTime(remoteViews, R.id.time, model.getCreateTime());
        remoteViews.setTextViewText(R.id.tv_notify_content, model.getDesc());
        remoteViews.setImageViewBitmap(R.id.iv_pic_1, model.getBitmapAt(0));
        return remoteViews;
    }

    @Override
    public RemoteViews createExpandedViews(Context context, NotificationModel model) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        remoteViews.setTextViewText(R.id.tv_notify_title, model.getTitle());
        remoteViews.setTextViewText(R.id.tv_notify_content, model.getDesc());
        remoteViews.setImageViewBitmap(R.id.iv_pic_1, model.getBitmapAt(0));
        // Each slot reads the bitmap at its matching index. A model with fewer than four bitmaps
        // therefore depends on how getBitmapAt handles an index it lacks.
        remoteViews.setImageViewBitmap(R.id.iv_pic_2, model.getBitmapAt(1));
        remoteViews.setImageViewBitmap(R.id.iv_pic_3, model.getBitmapAt(2));
        remoteViews.setImageViewBitmap(R.id.iv_pic_4, model.getBitmapAt(3));
        bindTime(remoteViews, R.id.time, model.getCreateTime());
        return remoteViews;
    }

    public static class FourPicFactory implements StyleProvider {

        @Override
        public BaseNotificationStyle getStyle() {
            return new FourPicStyle();
        }
    }
}
