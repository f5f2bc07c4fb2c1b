/*
 * Builds a floating notification whose header label, icon, title text and button background all
 * depend on a pageId in the model's data map. Without data, the bare layout is returned. The id
 * picks a name, an icon and a background drawable. The header gets that name plus the current time
 * from DateUtils. The title is a fixed string for id 41; otherwise it is a formatted string whose
 * name argument is dropped when the measured prefix would not fit the screen width.
 */
package com.melvirex.sdk.notification.style;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.melvirex.sdk.model.NotificationModel;
import com.melvirex.sdk.notification.StyleProvider;
import com.transsion.context.util.DisplayUtil;
import com.lannetro.downloadstatus.simple.util.DateUtils;
import com.lannetro.downloadstatus.simple.util.TextWidthUtils;
import com.lannetro.status.R;

public class FloatingNpStyle extends BaseNotificationStyle {

    public FloatingNpStyle() {
        super(R.layout.push_notification_status_floating_np);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, NotificationModel model) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        if (model.getData() != null) {
            // A value that is not a String throws ClassCastException. An empty or absent pageId
            // defaults to 43, and a non-numeric one throws NumberFormatException.
            String pageId = (String) model.getData().get("pageId");
            int id;
            if (!TextUtils.isEmpty(pageId)) {
                id = Integer.parseInt(pageId);
            } else {
                id = 43;
            }
            String name = "Facebook";
            int bg = R.drawable.bg_color_0072ed_15;
            int iconId = R.mipmap.ic_notification_float_facebook;
            // Each case overrides only what differs from the defaults above. Case 43 keeps the
            // default icon, case 42 keeps the default background, and an unlisted id keeps all
            // three defaults.
            switch (id) {
                case 44:
                    name = "Twitter";
                    iconId = R.mipmap.ic_notification_float_twitter;
                    bg = R.drawable.bg_color_1d9bf0_15;
                    break;
                case 43:
                    name = "Facebook";
                    bg = R.drawable.bg_color_0095f6_15;
                    break;
                case 41:
                    name = "WhatsApp";
                    iconId = R.mipmap.ic_notification_float_whatsapp;
                    bg = R.drawable.bg_color_08ae00_15;
                    break;
                case 42:
                    name = "Instagram";
                    iconId = R.mipmap.ic_notification_float_insgram;
                    break;
                default:
                    break;
            }
            remoteViews.setTextViewText(R.id.app_time,
                    name + " " + DateUtils.INSTANCE.getCurrentTime());
            String content;
            // Id 41 uses its own string with no name argument and skips the width measurement
            // entirely.
            if (id == 41) {
                content =  context.getString(R.string.push_status_whatsapp_np);
            }else {
                // The width measured is that of the prefix string with the name filled in.
                // Example: with a 1080px screen and dpToPx(120f) returning 360, the prefix must
                // measure under 720px to keep the name.
                int width = TextWidthUtils.INSTANCE
                        .getTextWidth(context, context.getString(R.string.push_status_fb_np_pre, name));
                // Keep the app name in the title only if the prefix fits the available width
                if (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(120f) > width) {
                    content = context.getString(R.string.push_status_fb_np, name);
                } else {
                    // Passing an empty name still fills the format argument but leaves the app
                    // name out of the title.
                    content = context.getString(R.string.push_status_fb_np, "");
                }
            }
            remoteViews.setTextViewText(R.id.tv_notify_title, content);
            remoteViews.setImageViewResource(R.id.notification_status_float_image, iconId);
            // setBackgroundResource is invoked by name on the download view, so bg must be a
            // drawable resource id.
            remoteViews.setInt(R.id.download, "setBackgroundResource", bg);
        }
        return remoteViews;
    }

    public static class FloatingNpFactory
            implements StyleProvider {

        @Override
        public BaseNotificationStyle getStyle() {
            return new FloatingNpStyle();
        }
    }
}
