/*
 * Builds a floating-prompt notification whose title and icon depend on a pageId string in the
 * model's data map. These are bound only for a BadgeNotificationModel with non-null data; any
 * other model gets the bare layout. The parsed id is matched against three cases. Each case picks
 * a name, which is substituted into a formatted string resource, and an icon.
 */
package com.melvirex.sdk.notification.style;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.melvirex.sdk.model.BadgeNotificationModel;
import com.melvirex.sdk.model.NotificationModel;
import com.melvirex.sdk.notification.StyleProvider;
import com.lannetro.status.R;

public class FloatStyle extends BaseNotificationStyle {
    public FloatStyle() {
        super(R.layout.push_notification_status_float);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, NotificationModel model) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        if (model instanceof BadgeNotificationModel && model.getData() != null) {
            // The map value is cast to String, so a value of any other type throws
            // ClassCastException. A missing or empty value falls back to id 43.
            String pageId = (String) model.getData().get("pageId");
            int id;
            if (!TextUtils.isEmpty(pageId)) {
                // A non-numeric pageId throws NumberFormatException out of createRemoteViews.
                id = Integer.parseInt(pageId);
            } else {
                id = 43;
            }
            String name = "Facebook";
            int iconId = R.drawable.ic_notification_instagram_pure;
            // Example: pageId "44" selects the name Twitter and its icon. An unlisted id such as 7
            // keeps the defaults set above: the name "Facebook" with the instagram icon.
            switch (id) {
                case 44:
                    name = "Twitter";
                    iconId = R.drawable.ic_notification_twitter_pure;
                    break;
                case 43:
                    name = "Instagram";
                    iconId = R.drawable.ic_notification_instagram_pure;
                    break;
                case 42:
                    name = "Facebook";
                    iconId = R.drawable.ic_notification_facebook_pure;
                    break;
                default:
                    break;
            }
            remoteViews.setTextViewText(R.id.tv_notify_title, context.getResources()
                    .getString(R.string.push_status_float_notify, name));
            remoteViews.setImageViewResource(R.id.notification_status_app_image, iconId);
        }
        return remoteViews;
    }

    public static class FloatFactory
            implements StyleProvider {

        @Override
        public BaseNotificationStyle getStyle() {
            return new FloatStyle();
        }
    }
}
