/*
 * A style that yields no view at all. Its layout id is -1, createRemoteViews returns null, and the
 * expanded and heads-up builders keep the base class's null results.
 */
package com.melvirex.sdk.notification.style;

import android.content.Context;
import android.widget.RemoteViews;

import com.melvirex.sdk.model.NotificationModel;
import com.melvirex.sdk.notification.StyleProvider;

public final class EmptyStyle extends BaseNotificationStyle {

    private EmptyStyle() {
        super(-1);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, NotificationModel model) {
        return null;
    }

    public static class EmptyFactory implements StyleProvider {

        @Override
        public BaseNotificationStyle getStyle() {
            return new EmptyStyle();
        }
    }
}
