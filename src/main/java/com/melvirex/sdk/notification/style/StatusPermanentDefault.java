/*
 * Builds and keeps one persistent notification view with four tappable entries, each carrying a
 * badge. The Factory hands out a single shared instance. That instance holds one cached
 * RemoteViews tree and a flag recording whether the container and click intents are attached to
 * it. On a badge update, createRemoteViews drops the cached tree, builds a new base layout and
 * inserts the container layout. It then binds the four click intents and sets each badge's text
 * and visibility from the model's badge list. Both layout resources are chosen by API level, with
 * SDK 24 as the dividing line.
 */
package com.melvirex.sdk.notification.style;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.melvirex.sdk.log.PushLogger;
import com.melvirex.sdk.model.BadgeNotificationModel;
import com.melvirex.sdk.model.NotificationModel;
import com.melvirex.sdk.notification.StyleProvider;
import com.lannetro.downloadstatus.simple.bean.notification.AppBadge;
import com.lannetro.downloadstatus.simple.bean.notification.AppBadgeList;
import com.lannetro.status.R;

/**
 * Singleton style for the persistent status notification; the RemoteViews tree is cached and
 * rebuilt on each badge update, so its action list does not grow.
 */
public class StatusPermanentDefault extends BaseNotificationStyle {

    private static final String TAG = "StatusPermanentDefault";

    /**
     * Set once by Factory.getStyle; the constructor is private, so no other code can create a
     * second instance.
     */
    private static StatusPermanentDefault instance;

    /**
     * Shared across calls; replaced on every badge update, so callers receive a fresh object then.
     */
    private RemoteViews cachedViews = null;
    /**
     * Whether cachedViews already holds the container and click intents; getViews clears it
     * whenever it builds a new tree, so the flag never outlives the tree it describes.
     */
    private boolean viewAdded = false;

    private StatusPermanentDefault() {
        super(getBaseLayoutRes());
    }

    // Devices below Android N use a separate layout variant
    private static int getBaseLayoutRes() {
        if (Build.VERSION.SDK_INT < 24) {
            return R.layout.push_notification_status_permanent_default_m;
        }
        return R.layout.push_notification_status_permanent_default;
    }

    /**
     * Picks the item layout inflated into R.id.layout_container, using the same SDK 24 split as
     * getBaseLayoutRes so the base and container variants always match.
     */
    private static int getContainerLayoutRes() {
        if (Build.VERSION.SDK_INT < 24) {
            return R.layout.push_notification_status_permanent_default_m_contain;
        }
        return R.layout.push_notification_status_permanent_default_contain;
    }

    /**
     * Creates the base tree lazily under the class lock, with a second null check so two
     * concurrent callers do not both build one; a newly built tree always starts with viewAdded
     * false.
     */
    private RemoteViews getViews(Context context) {
        if (cachedViews == null) {
            synchronized (StatusPermanentDefault.class) {
                if (cachedViews == null) {
                    cachedViews = new RemoteViews(context.getPackageName(), getBaseLayoutRes());
                    viewAdded = false;
                }
            }
        }
        return cachedViews;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, NotificationModel model) {
        // A model that is not a BadgeNotificationModel gets the current cached tree back
        // unchanged; on a first call that is the bare base layout with no container inside.
        RemoteViews views = getViews(context);
        if (model instanceof BadgeNotificationModel) {
            BadgeNotificationModel m = (BadgeNotificationModel) model;
            // Compared by identity, so only the EMPTY_RANDOM instance itself skips the update, and
            // the previously built tree is returned as it is.
            if (m.getBadgeList() == AppBadgeList.EMPTY_RANDOM) return views;
            // A fresh tree is built for each update so actions do not pile up on the cached one.
            synchronized (StatusPermanentDefault.class) {
                cachedViews = null;
            }
            views = getViews(context);
            // Right after the reset, getViews has built a new tree and cleared viewAdded, so this
            // branch runs and the container and click intents are attached again on each real
            // update.
            if (!viewAdded) {
                RemoteViews itemView = new RemoteViews(context.getPackageName(), getContainerLayoutRes());
                // Clearing the container first keeps it to exactly one item view.
                views.removeAllViews(R.id.layout_container);
                views.addView(R.id.layout_container, itemView);
                PushLogger.info(TAG, "remove and add view");
                // RemoteViews actions are applied in the order they are recorded, so the item view
                // is added before the intents and badge texts that target ids inside it.
                bindClickIntents(context, views, m);
                viewAdded = true;
            }
            PushLogger.info(TAG, "update num");
            bindBadges(context, views, m);
        }
        return views;
    }

    /**
     * Builds one PendingIntent per entry from a deep-link URI, a shared tag and a distinct number
     * (11 to 14), then attaches each one to its entry view.
     */
    private void bindClickIntents(Context context, RemoteViews views, BadgeNotificationModel m) {
        PendingIntent defaultContentIntent = m.createPendingIntent(context, "lannetro://com.lannetro.status/home/home_tab?home_type=2&second_type=1&third_type=1", "pmi_101", 11);
        PendingIntent fbContentIntent = m.createPendingIntent(context, "lannetro://com.lannetro.status/home/home_tab?home_type=2&second_type=1&third_type=3", "pmi_101", 13);
        PendingIntent insContentIntent = m.createPendingIntent(context, "lannetro://com.lannetro.status/home/home_tab?home_type=2&second_type=1&third_type=2", "pmi_101", 12);
        PendingIntent uiPlayIntent = m.createPendingIntent(context, "lannetro://com.lannetro.status/home/home_tab?home_type=2&second_type=1&third_type=4", "pmi_101", 14);

        views.setOnClickPendingIntent(R.id.status_download_what_app, defaultContentIntent);
        views.setOnClickPendingIntent(R.id.status_download_facebook, fbContentIntent);
        views.setOnClickPendingIntent(R.id.status_download_instagram, insContentIntent);
        views.setOnClickPendingIntent(R.id.status_download_twitter, uiPlayIntent);
    }

    /**
     * Runs bindBadge for each of the four badge text views; a null badge leaves that view exactly
     * as the layout defines it.
     */
    private void bindBadges(Context context, RemoteViews views, BadgeNotificationModel m) {
        AppBadgeList list = m.getBadgeList();
        bindBadge(context, views, R.id.status_download_what_app_badge_text, list.getWaAppBadge());
        bindBadge(context, views, R.id.status_download_facebook_badge_text, list.getFacebookAppBadge());
        bindBadge(context, views, R.id.status_download_instagram_badge_text, list.getInsAppBadge());
        bindBadge(context, views, R.id.status_download_twitter_badge_text, list.getTwitterAppBadge());
    }

    private void bindBadge(Context context, RemoteViews views, int resId, AppBadge b) {
        if (b == null) return;
        int count = b.getBadgeCount();
        boolean waLayout = resId == R.id.status_download_what_app_badge_text;
        // Only the WhatsApp badge shows a number; the others just show the "new" text
        boolean showText = !waLayout && count > 0;
        // For example, a count of 3 on the facebook badge becomes -1 and shows only the
        // R.string.push_new text. A count of 3 on the what_app badge stays 3 and goes through
        // formatBadgeCount.
        if (showText) count = -1;
        if (count > 0) {
            views.setTextViewText(resId, formatBadgeCount(count, context.getResources().getString(R.string.push_new)));
            views.setViewVisibility(resId, View.VISIBLE);
        } else if (count == -1) {
            views.setTextViewText(resId, context.getResources().getString(R.string.push_new));
            views.setViewVisibility(resId, View.VISIBLE);
        } else {
            views.setViewVisibility(resId, View.GONE);
            PushLogger.debug(TAG, "View.GONE");
        }
        PushLogger.debug(TAG, "updateUi:" + b.toString());
    }

    public static class Factory implements StyleProvider {
        @Override
        public BaseNotificationStyle getStyle() {
            // Double-checked locking on the same class lock that getViews and createRemoteViews
            // use, so every caller shares one instance and therefore one cached tree.
            if (null == instance) {
                synchronized (StatusPermanentDefault.class) {
                    if (null == instance) {
                        instance = new StatusPermanentDefault();
                    }
                }
            }
            return instance;
        }
    }
}
