/*
 * Supplies the brand-specific part of the friend notification. After FriendBaseStyle binds
 * avatars, text and badge, bindBrandStyle sets a background drawable, the app icon, the button
 * background and a colored button label. Unlike the other friend styles, it also makes the
 * status_app_enter view visible.
 */
package com.melvirex.sdk.notification.style;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.res.ResourcesCompat;

import com.lannetro.status.R;

public class InstagramFriendStyle extends FriendBaseStyle {

    @Override
    protected void bindBrandStyle(Context context, RemoteViews remoteViews) {
        remoteViews.setImageViewResource(R.id.status_app_background,
                R.drawable.bg_instagram_status);
        remoteViews.setImageViewResource(R.id.status_app_icon,
                R.drawable.ic_notification_instagram_pure);
        remoteViews.setImageViewResource(R.id.status_app_go_button_image,
                R.drawable.bg_notification_ins_button);
        remoteViews.setTextColor(R.id.status_app_go_button,
                ResourcesCompat.getColor(context.getResources(), R.color.color_e1019a, null));
        remoteViews.setViewVisibility(R.id.status_app_enter, View.VISIBLE);
    }

    public static class InstagramFriendFactory
            implements com.melvirex.sdk.notification.StyleProvider {
        @Override
        public BaseNotificationStyle getStyle() {
            return new InstagramFriendStyle();
        }
    }
}
