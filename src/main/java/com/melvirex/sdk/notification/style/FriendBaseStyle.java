/*
 * Builds the shared friend notification used by the brand subclasses. It binds up to five friend
 * avatars, an update message and a badge count, then applies the subclass's brand styling. Nothing
 * beyond the bare layout is bound unless the model is a BadgeNotificationModel with a non-null
 * message. Each avatar comes from one of three sources: a model bitmap circle-cropped with Glide,
 * a drawable id stored on the friend, or a fallback id from a status service found through
 * ARouter. bindBrandStyle runs after all shared bindings.
 */
package com.melvirex.sdk.notification.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.melvirex.sdk.model.BadgeNotificationModel;
import com.melvirex.sdk.model.NotificationModel;
import com.lannetro.downloadstatus.simple.bean.notification.AppBadge;
import com.lannetro.downloadstatus.simple.bean.notification.AppBadgeList;
import com.lannetro.downloadstatus.simple.dao.FriendEntity;
import com.lannetro.downloadstatus.simple.download.IStatusService;
import com.lannetro.status.R;

import java.util.Arrays;
import java.util.List;

public abstract class FriendBaseStyle extends BaseNotificationStyle {

    /**
     * These are the avatar slots in order: friend i is drawn into slot i, and friends after the
     * fifth are ignored.
     */
    private List<Integer> avatarViewIds;

    public FriendBaseStyle() {
        super(R.layout.push_notification_status_friend);
        avatarViewIds = Arrays.asList(R.id.status_app_avatar_1,
                R.id.status_app_avatar_2,
                R.id.status_app_avatar_3,
                R.id.status_app_avatar_4,
                R.id.status_app_avatar_5);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, NotificationModel model) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        if (model.getMessage() != null && model instanceof BadgeNotificationModel) {
            BadgeNotificationModel badgeModel = (BadgeNotificationModel) model;

            bindFriendAvatars(context, remoteViews, badgeModel);

            // getBadgeList is dereferenced without a check, so a badge model that carries a
            // message must also carry a badge list.
            AppBadgeList appBadgeList = badgeModel.getBadgeList();
            bindUpdateText(remoteViews, context);
            // Only the badge from getWaAppBadge is shown, whichever brand the subclass draws.
            bindBadge(remoteViews, appBadgeList.getWaAppBadge());
            bindBrandStyle(context, remoteViews);
        }
        return remoteViews;
    }

    protected void bindUpdateText(RemoteViews remoteViews, Context context) {
        remoteViews.setViewVisibility(R.id.status_app_update_text, View.VISIBLE);
        remoteViews.setTextViewText(R.id.status_app_update_text,
                context.getString(R.string.push_status_ins_connect_network));
    }

    protected void bindBadge(RemoteViews remoteViews, AppBadge badge) {
        if (badge == null) {
            return;
        }
        int count = badge.getBadgeCount();
        // A zero count leaves the badge view at its layout visibility. A positive count goes
        // through the 99+ cap, so 120 shows "99+". A negative count gets past this check and is
        // shown as the empty default text.
        if (count == 0) {
            return;
        }
        String badgeText = formatBadgeCount(count, "");
        remoteViews.setViewVisibility(R.id.status_app_badge_text, View.VISIBLE);
        remoteViews.setTextViewText(R.id.status_app_badge_text, badgeText);
    }

    private void bindFriendAvatars(
            Context context,
            RemoteViews remoteViews,
            BadgeNotificationModel badgeModel
    ) {
        List<FriendEntity> friends = badgeModel.getFriends();
        if (friends == null || friends.isEmpty()) {
            return;
        }
        // getDimension returns pixels as a float, and the cast truncates the fraction.
        int iconSize = (int) context.getResources()
                .getDimension(R.dimen.push_notification_width_status_friend_width);

        // Example: 7 friends fill all 5 slots. 2 friends fill slots 1 and 2 and leave slots 3 to 5
        // as the layout defines them.
        int avatarCount = Math.min(friends.size(), avatarViewIds.size());
        for (int i = 0; i < avatarCount; i++) {
            FriendEntity friend = friends.get(i);
            Integer resId = avatarViewIds.get(i);
            Bitmap bitmap = badgeModel.getBitmapAt(i);
            // An avatar id of -1 is treated as having no bundled drawable. In that case the model
            // bitmap at the same index is used if present; otherwise the service's fake avatar id
            // is used.
            if (friend.getAvatarId() == -1 && bitmap != null) {
                setAvatarBitmap(context, remoteViews, resId, bitmap, iconSize, iconSize);
            } else if (friend.getAvatarId() != -1) {
                remoteViews.setImageViewResource(resId, friend.getAvatarId());
            } else {
                // The service is looked up through ARouter again for each such friend. The cast
                // assumes the route yields an IStatusService.
                IStatusService service = (IStatusService) ARouter.getInstance()
                        .build("/status/status_service")
                        .navigation();
                int resIdFake = service.getFakeAvatarId();
                remoteViews.setImageViewResource(resId, resIdFake);
            }
        }
    }

    private void setAvatarBitmap(Context context,
            RemoteViews remoteViews,
            int resId,
            Bitmap originalBitmap,
            int width,
            int height) {
        // bindFriendAvatars only calls this after checking the bitmap is non-null, so that path
        // never reaches the GONE branch.
        if (originalBitmap == null) {
            remoteViews.setViewVisibility(resId, View.GONE);
        } else {
            Bitmap circleBitmap = toCircleBitmap(context, originalBitmap, width, height);
            remoteViews.setViewVisibility(resId, View.VISIBLE);
            remoteViews.setImageViewBitmap(resId, circleBitmap);
        }
    }

    private Bitmap toCircleBitmap(Context context, Bitmap bitmap, int width, int height) {
        // The circle is drawn into a width-by-height bitmap obtained from Glide's shared bitmap
        // pool.
        return TransformationUtils
                .circleCrop(Glide.get(context).getBitmapPool(), bitmap, width, height);
    }

    /**
     * Runs last in createRemoteViews, only for badge models with a message.
     */
    protected abstract void bindBrandStyle(Context context, RemoteViews remoteViews);
}
