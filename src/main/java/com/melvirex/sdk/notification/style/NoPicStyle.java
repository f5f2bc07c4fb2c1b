/*
 * Builds a text-only notification with title, description and time. The layout is chosen when the
 * instance is constructed: above API 24 it uses no_pic, otherwise the _m variant.
 */
package com.melvirex.sdk.notification.style;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.melvirex.sdk.model.NotificationModel;
import com.melvirex.sdk.notification.StyleProvider;
import com.lannetro.status.R;

public final class NoPicStyle extends BaseNotificationStyle {

    private NoPicStyle() {
        super(Build.VERSION.SDK_INT > Build.VERSION_CODES.N ?
                R.layout.push_notification_no_pic :
                R.layout.push_notification_no_pic_m);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, NotificationModel model) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);

        String title = model.getTitle();
        String text = model.getDesc();

        // An empty or null title or description is skipped, not cleared, so the view keeps
        // whatever text its layout defines.
        if (!TextUtils.isEmpty(title)) {
            remoteViews.setTextViewText(R.id.tv_notify_title, title);
        }

        if (!TextUtils.isEmpty(text)) {
            remoteViews.setTextViewText(R.id.tv_notify_content, text);
        }

        // Time is bound unconditionally, so a null create time throws on unboxing inside bindTime.
        bindTime(remoteViews, R.id.time, model.getCreateTime());
        return remoteViews;
    }

    public static class NoPicFactory implements StyleProvider {

        @Override
        public BaseNotificationStyle getStyle() {
            return new NoPicStyle();
        }
    }
}
