/*
 * Supplies the brand-specific part of the friend notification. FriendBaseStyle inflates the shared
 * layout, binds avatars, text and badge, and then calls bindBrandStyle. That method sets the
 * background color, app icon, button background and black button text here. The nested factory
 * creates a new instance on each request.
 */
package com.melvirex.sdk.notification.style;

import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.content.res.ResourcesCompat;

import com.lannetro.status.R;

public class FacebookFriendStyle extends FriendBaseStyle {
    @Override
    protected void bindBrandStyle(Context context, RemoteViews remoteViews) {
        // A color resource is passed to setImageViewResource, so the background image view is
        // filled with that solid color.
        remoteViews.setImageViewResource(R.id.status_app_background,
                R.color.color_3b5998);
        remoteViews.setImageViewResource(R.id.status_app_icon,
                R.drawable.ic_notification_facebook_pure);
        remoteViews.setImageViewResource(R.id.status_app_go_button_image,
                R.drawable.bg_notification_whatsapp_button);
        remoteViews.setTextColor(R.id.status_app_go_button,
                ResourcesCompat.getColor(context.getResources(), R.color.black, null));
    }

    public static class FacebookFriendFactory
            implements com.melvirex.sdk.notification.StyleProvider {

        @Override
        public BaseNotificationStyle getStyle() {
            return new FacebookFriendStyle();
        }
    }
}
