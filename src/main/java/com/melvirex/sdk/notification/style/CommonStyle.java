/*
 * Builds a single collapsed notification with title, time and an optional picture. The layout is
 * chosen by API level when the instance is constructed. createRemoteViews repeats the same API
 * test, so the description is set only when the layout used above API 24 is in place.
 */
package com.melvirex.sdk.notification.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.melvirex.sdk.model.NotificationModel;
import com.melvirex.sdk.notification.StyleProvider;
import com.lannetro.status.R;

public final class CommonStyle extends BaseNotificationStyle {

    private CommonStyle() {
        super(Build.VERSION.SDK_INT > Build.VERSION_CODES.N ?
                R.layout.push_notification_common :
                R.layout.push_notification_common_m);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, NotificationModel model) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        remoteViews.setTextViewText(R.id.tv_notify_title, model.getTitle());
        // This matches the constructor's condition. On API 24 and lower, the _m layout receives no
        // description.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            remoteViews.setTextViewText(R.id.tv_notify_content, model.getDesc());
        }
        bindTime(remoteViews, R.id.time, model.getCreateTime());
        // With no first bitmap, the whole lay_pic container is hidden instead of showing an empty
        // image slot. When a bitmap is present, the container is made visible and the image is
        // filled.
        Bitmap bitmap = model.getBitmapAt(0);
        if (bitmap != null) {
            remoteViews.setViewVisibility(R.id.lay_pic, View.VISIBLE);
            remoteViews.setImageViewBitmap(R.id.iv_pic_1, bitmap);
        } else {
            remoteViews.setViewVisibility(R.id.lay_pic, View.GONE);
        }
        return remoteViews;
    }

    public static class CommonFactory implements StyleProvider {

        @Override
        public BaseNotificationStyle getStyle() {
            return new CommonStyle();
        }
    }
}
