/*
 * Builds and posts the app's permanent notification from a PermanentNotification, and builds two
 * fixed-style notifications that callers post themselves. show assembles a custom content view
 * with a launch intent, a refresh button that broadcasts to NotificationBroadcastReceiver, and a
 * delete intent. It then either posts directly or lets Glide load the cover image into the view.
 * Posting and cancelling use the same tag and id pair. The remoteViews field is shared by show and
 * the two build methods and holds whichever view was created last.
 */
package com.talriza.chat.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.NotificationTarget;
import com.bumptech.glide.request.target.Target;
import com.melvirex.sdk.model.BadgeNotificationModel;
import com.melvirex.sdk.model.NewStylePushMessage;
import com.melvirex.sdk.notification.style.StatusPermanentDefault;
import com.melvirex.sdk.notification.style.StatusPermanentWa;
import com.lannetro.downloadstatus.simple.bean.notification.AppBadgeList;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.bean.NotificationStat;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.LaunchActivity;
import com.talriza.chat.ui.activity.home.bean.PermanentNotification;

import java.util.Map;

/**
 * Description: 持久化相关的通知显示
 */
public class PermanentNotifier {

    /**
     * Used as the notification tag. Android keys posted notifications by tag and id together, so
     * notify and cancel must both pass it.
     */
    private final String TAG = "PermanentNotify";
    private final Context context;
    private final int notificationId;
    private final boolean cancelable = false;
    /**
     * The last content view created by this instance; the Glide failure callback resets the cover
     * on it.
     */
    private RemoteViews remoteViews = null;

    public PermanentNotifier(Context context) {
        // Uses notification id 98 when none is given.
        this(context, 98);
    }

    public PermanentNotifier(Context context, int notificationId) {
        this.context = context;
        this.notificationId = notificationId;
    }

    public void show(final PermanentNotification data, Long recId) {
        // True when the data has an image URL; this chooses between posting through Glide and
        // posting at once.
        boolean hashBitmap = !TextUtils.isEmpty(data.image);
        // content intent
        Intent intent = createLaunchIntent(context, "0", data.getType(), hashBitmap);
        putNotificationExtras(intent, data);
        // The activity and refresh PendingIntents share notificationId as request code but differ
        // in type, so they do not replace each other. FLAG_UPDATE_CURRENT makes a repeat call
        // refresh the extras of the existing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // content view
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_popular_view_2);
        remoteViews = contentView;
        // The title is the string_at resource text followed by the author name.
        String title = context.getString(R.string.string_at) + data.getAuthor();
        NotificationUtil.fillContentView(contentView, title, data.getTitle(),
                false, pendingIntent, false, recId);

        // refresh button
        Intent refresh = new Intent(context, NotificationBroadcastReceiver.class);
        refresh.setAction("com.talriza.chat.notify.permanent.refresh");
        putNotificationExtras(refresh, data);
        PendingIntent refreshIntent = PendingIntent
                .getBroadcast(context, notificationId, refresh, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.notification_refresh, refreshIntent);
        // The refresh button is hidden when network_status is 0 and shown for any other value.
        if (data.network_status == 0) {
            contentView.setViewVisibility(R.id.notification_refresh, View.GONE);
        } else {
            contentView.setViewVisibility(R.id.notification_refresh, View.VISIBLE);
        }
        // delete intent
        PendingIntent deleteIntent = NotificationUtil
                .createDeleteIntent(context, data.getId(), data.getType(), null);

        final NotificationCompat.Builder builder = NotificationUtil.buildNotification(context,
                data.permanent, "lannetro_persist_popular", pendingIntent, deleteIntent, contentView, null, null);
        // builder.setColor(-1) is called with the same -1 used when a ticker is requested in the badge
        // builders.
        builder.setColor(-1);
        if (hashBitmap) {
            // Glide's NotificationTarget posts the notification itself under this tag and id once
            // the image is set, so the success path below only reports the show.
            NotificationTarget target
                    = new NotificationTarget(context, R.id.notification_content_image,
                    contentView, builder.build(), notificationId, TAG);
            GlideUtil.showNotification(context, data.image, R.mipmap.notification_permanent_default_cover, target, new RequestListener() {

                @Override
                public boolean onResourceReady(Object o, Object o2, Target target, DataSource dataSource, boolean isFirstResource) {
                    return onCoverReady((Bitmap) o, o2, target, dataSource, isFirstResource);
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object o, Target target, boolean isFirstResource) {
                    // On a failed load the default cover is put back and the notification is
                    // posted without the image.
                    resetCoverImage(remoteViews);
                    notifySafely(builder, data);
                    return false;
                }

                public boolean onCoverReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    reportPermanentShow(data);
                    return false;
                }
            });
        } else {
            // Without an image URL the default cover is set and the notification is posted at
            // once.
            resetCoverImage(remoteViews);
            notifySafely(builder, data);
        }
    }

    /**
     * Returns without posting or reporting when the context, builder or notification manager is
     * missing.
     */
    void notifySafely(NotificationCompat.Builder mBuilder, PermanentNotification data) {
        if (context == null || mBuilder == null)
            return;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null)
            return;
        Notification notification = mBuilder.build();
        if (data.permanent) {
            // FLAG_NO_CLEAR keeps a permanent notification from being removed by clear-all.
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }
        try {
            notificationManager.notify(TAG, notificationId, notification);
        } catch (Exception e) {
        }
        // The show is reported even when notify threw, because the exception is caught above.
        reportPermanentShow(data);
    }

    private void reportPermanentShow(final PermanentNotification data) {

        // Reporting is skipped when the app's notifications are disabled or data is null.
        boolean permanentEnable = VshowApplication.getInstance().areNotificationsEnabled();
        if (data == null || !permanentEnable)
            return;
        EventReporter.reportPermanentNotification(100124, data, null);
    }

    /**
     * Builds, but does not post, a notification styled by StatusPermanentDefault from the badge
     * list. It uses the fixed message id "pmi_101" and a deep link into the home tab, and the
     * caller must post it.
     */
    public Notification buildBadgeNotification(AppBadgeList list, boolean hasTicker) {
        //实例化Notification类
        String type = "2";
        String showType = "1";
        String showSource = "5";
        NotificationStat info = new NotificationStat("awake_client_type", type, "pmi_101", showType, null, null, showSource);
        NewStylePushMessage msg = new NewStylePushMessage();
        msg.setMessage_id("pmi_101");
        BadgeNotificationModel model = new BadgeNotificationModel(msg, info, type);
        model.setBadgeList(list);
        remoteViews = new StatusPermanentDefault.Factory().getStyle().createRemoteViews(context, model);

        RemoteViews content = remoteViews;

        String deepLink = "lannetro://com.lannetro.status/home/home_tab?home_type=2&second_type=1&third_type=1";
        PendingIntent pending = model.createPendingIntent(context, deepLink, "pmi_101", 1);
        NotificationUtil.fillContentView(content, null, null, false,
                pending, false, null);
        final NotificationCompat.Builder builder = NotificationUtil.buildNotificationBuilder(context,
                true, "lannetro_persist_popular", pending, null, content, null, null, false);
        if (hasTicker) {
            builder.setColor(-1);
        }
        return builder.build();
    }

    /**
     * Same as buildBadgeNotification, but uses StatusPermanentWa with the two counts, message id
     * "pmi_102", and 2 instead of 1 as the last createPendingIntent argument.
     */
    public Notification buildPmiNotification(int type, int message, boolean hasTicker) {
        //实例化Notification类
        String typeStatus = "2";
        String showType = "1";
        String showSource = "5";
        NotificationStat info = new NotificationStat("awake_client_type", typeStatus, "pmi_102", showType, null, null, showSource);
        NewStylePushMessage msg = new NewStylePushMessage();
        msg.setMessage_id("pmi_102");
        BadgeNotificationModel model = new BadgeNotificationModel(msg, info, typeStatus);
        model.setCounts(type, message);
        remoteViews = new StatusPermanentWa.Factory().getStyle().createRemoteViews(context, model);

        RemoteViews content = remoteViews;

        String deepLink = "lannetro://com.lannetro.status/home/home_tab?home_type=2&second_type=1&third_type=1";
        PendingIntent pending = model.createPendingIntent(context, deepLink, "pmi_102", 2);
        NotificationUtil.fillContentView(content, null, null, false,
                pending, false, null);
        final NotificationCompat.Builder builder = NotificationUtil.buildNotificationBuilder(context,
                true, "lannetro_persist_popular", pending, null, content, null, null, false);
        if (hasTicker) {
            builder.setColor(-1);
        }
        return builder.build();
    }

    public void cancel() {
        if (context == null) {
            return;
        }
        // Cancels by the same tag and id used to post; a call without the tag would not match.
        NotificationManagerCompat.from(context).cancel(TAG, notificationId);
    }

    /**
     * 给notification对象设置默认的封面图片
     */
    private void resetCoverImage(RemoteViews remoteViews) {
        if (remoteViews != null) {
            remoteViews.setImageViewResource(R.id.notification_content_image,
                    R.mipmap.notification_permanent_default_cover);
        }
    }

    /**
     * Builds the activity intent behind the notification body. CLEAR_TOP with SINGLE_TOP reuses a
     * running LaunchActivity instead of stacking a new one. With the default id,
     * extra_notification_id is 98, and show passes source "0".
     */
    Intent createLaunchIntent(Context context, String source, String type, boolean bitmap) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_notification_id", notificationId);
        if (source != null)
            intent.putExtra("extra_source", source);
        intent.putExtra("type", type);
        intent.putExtra("extra_bitmap", bitmap);
        intent.putExtra("extra_permanent_notification", true);
        return intent;
    }

    /**
     * Copies each dataBody entry as a string extra, then stores the whole object under
     * "permanent_data". Because that put comes last, it overwrites any dataBody key of the same
     * name.
     */
    private void putNotificationExtras(Intent intent, PermanentNotification data) {
        if (data.getId() != null)
            intent.putExtra("extra_message_id", data.getId());
        Map<String, String> map = data.getDataBody();
        if (map != null) {
            for (String key : map.keySet()) {
                intent.putExtra(key, map.get(key));
            }
        }
        intent.putExtra("permanent_data", data);
    }

    /**
     * Returns false if the app's notifications are off. Below Android O there are no channels, so
     * the answer is true. On newer versions a channel not yet created counts as enabled, and only
     * IMPORTANCE_NONE disables it.
     */
    public boolean isChannelEnabled() {
        NotificationManagerCompat mgr = NotificationManagerCompat.from(context);
        if (!mgr.areNotificationsEnabled())
            return false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return true;
        NotificationChannel channel = mgr.getNotificationChannel("lannetro_persist_popular");
        if (channel == null)
            return true;
        if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE)
            return false;
        return true;
    }
}
