/*
 * Provides a notification whose content comes entirely from its layout. createRemoteViews inflates
 * the layout given to the base constructor and binds nothing from the model. The expanded and
 * heads-up views stay null, as the base class returns them.
 */
package com.melvirex.sdk.notification.style;

import android.content.Context;
import android.widget.RemoteViews;

import com.melvirex.sdk.model.NotificationModel;
import com.melvirex.sdk.notification.StyleProvider;
import com.lannetro.status.R;

public class InstagramNoLoginStyle extends BaseNotificationStyle {

    public InstagramNoLoginStyle() {
        super(R.layout.push_notification_status_ins_nologin);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, NotificationModel model) {
        return new RemoteViews(context.getPackageName(), layoutId);
    }

    public static class InstagramNoLoginFactory
            implements StyleProvider {

        @Override
        public BaseNotificationStyle getStyle() {
            return new InstagramNoLoginStyle();
        }
    }
}
