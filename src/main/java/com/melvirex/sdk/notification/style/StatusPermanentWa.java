/*
 * Keeps a persistent notification with four tappable containers and two badges, reusing one cached
 * RemoteViews tree per instance. The Factory returns a shared instance. The public constructor
 * also allows separate instances, and each one has its own cache. Each real update drops the
 * cached tree, rebuilds the base layout and inserts the container item. It then binds four click
 * intents and writes the template and download badge texts from the model's badge and friend
 * counts.
 */
package com.melvirex.sdk.notification.style;

import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.melvirex.sdk.log.PushLogger;
import com.melvirex.sdk.model.BadgeNotificationModel;
import com.melvirex.sdk.model.NotificationModel;
import com.melvirex.sdk.notification.StyleProvider;
import com.lannetro.status.R;

/**
 * Singleton-like style whose RemoteViews are cached and rebuilt on each count update, as in
 * StatusPermanentDefault.
 */
public class StatusPermanentWa extends BaseNotificationStyle {

    private static final String TAG = "StatusPermanentWA";

    /**
     * Shared instance, created lazily by Factory.getStyle.
     */
    private static StatusPermanentWa instance;

    private RemoteViews cachedViews = null;
    /**
     * Whether the current cachedViews already carries the container and click intents; it is reset
     * to false each time getViews builds a new tree.
     */
    private boolean viewAdded = false;

    public StatusPermanentWa() {
        super(R.layout.push_notification_status_permanent_wa);
    }

    /**
     * Builds the base layout from layoutId on first use, guarded by the class lock with a second
     * null check.
     */
    private RemoteViews getViews(Context context) {
        if (cachedViews == null) {
            synchronized (StatusPermanentWa.class) {
                if (cachedViews == null) {
                    cachedViews = new RemoteViews(context.getPackageName(), layoutId);
                    viewAdded = false;
                }
            }
        }
        return cachedViews;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, NotificationModel model) {
        RemoteViews views = getViews(context);
        if (model instanceof BadgeNotificationModel) {
            BadgeNotificationModel m = (BadgeNotificationModel) model;
            // When both counts are -1 there is nothing to update, so the current cached tree is
            // returned untouched. If only one count is -1 and the other is set, the full rebuild
            // still runs.
            if (m.getBadgeCount() == -1 && m.getFriendCount() == -1) return views;
            // Start each real update from a fresh tree so actions do not pile up.
            cachedViews = null;
            views = getViews(context);
            // getViews has just built a fresh tree, so viewAdded is false here and the container
            // and intents are attached on every update.
            if (!viewAdded) {
                RemoteViews itemView = new RemoteViews(context.getPackageName(), R.layout.push_notification_status_permanent_wa_contain);
                // Emptying the container first leaves it with a single item view.
                views.removeAllViews(R.id.layout_container);
                views.addView(R.id.layout_container, itemView);
                PushLogger.info(TAG, "remove and add view");
                bindClickIntents(context, m, views);
                viewAdded = true;
            }
            PushLogger.info(TAG, "update num");
            // The badge count drives the template badge and the friend count drives the download
            // badge.
            bindTemplateNum(views, m.getBadgeCount());
            bindDownloadNum(context, views, m.getFriendCount());
        }
        return views;
    }

    /**
     * Creates four PendingIntents from deep-link URIs that share one tag, each with its own number
     * (21 to 24), one per container view.
     */
    private void bindClickIntents(Context context, BadgeNotificationModel m, RemoteViews views) {
        PendingIntent defaultContentIntent = m.createPendingIntent(context, "lannetro://com.lannetro.status/home/home_tab?home_type=2&second_type=2&third_type=2", "pmi_102", 22);
        PendingIntent templateContentIntent = m.createPendingIntent(context, "lannetro://com.lannetro.status/home/home_tab?home_type=3", "pmi_102", 23);
        PendingIntent pendingDownloadContentIntent = m.createPendingIntent(context, "lannetro://com.lannetro.status/home/home_tab?home_type=2&second_type=1&third_type=1", "pmi_102", 24);
        PendingIntent iconContentIntent = m.createPendingIntent(context, "lannetro://com.lannetro.status/home/home_tab?home_type=2&second_type=2&third_type=1", "pmi_102", 21);

        views.setOnClickPendingIntent(R.id.status_var_folder_container, defaultContentIntent);
        views.setOnClickPendingIntent(R.id.status_var_template_container, templateContentIntent);
        views.setOnClickPendingIntent(R.id.status_var_download_container, pendingDownloadContentIntent);
        views.setOnClickPendingIntent(R.id.status_var_icon_container, iconContentIntent);
    }

    /**
     * Shows the template badge for any count; here formatBadgeCount gets the string "1" as its
     * second argument rather than a resource string.
     */
    private void bindTemplateNum(RemoteViews views, int badgeCount) {
        String count = formatBadgeCount(badgeCount, String.valueOf(1));
        views.setViewVisibility(R.id.status_var_template_badge_text, View.VISIBLE);
        views.setTextViewText(R.id.status_var_template_badge_text, count);

        PushLogger.debug(TAG, "updateTemplateNum:" + count);
    }

    /**
     * Works like bindTemplateNum but for the download badge, passing R.string.push_new as
     * formatBadgeCount's second argument; the view is made visible for any count.
     */
    private void bindDownloadNum(Context context, RemoteViews views, int badgeCount) {
        String count = formatBadgeCount(badgeCount, context.getResources().getString(R.string.push_new));
        views.setViewVisibility(R.id.status_var_download_badge_text, View.VISIBLE);
        views.setTextViewText(R.id.status_var_download_badge_text, count);
        PushLogger.debug(TAG, "updatePendingDownloadNum:" + count);
    }

    public static class Factory implements StyleProvider {
        @Override
        public BaseNotificationStyle getStyle() {
            // Double-checked locking on the class lock, so Factory callers share the single cached
            // tree.
            if (null == instance) {
                synchronized (StatusPermanentWa.class) {
                    if (null == instance) {
                        instance = new StatusPermanentWa();
                    }
                }
            }
            return instance;
        }
    }
}
