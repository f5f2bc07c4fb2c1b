/*
 * Builds a single notification showing the description and two circular avatars taken from the
 * model's first two bitmaps. Each bitmap is circle-cropped with Glide's bitmap pool to a square
 * size read from resources. A missing bitmap hides its image view instead of leaving an empty
 * slot.
 */
package com.melvirex.sdk.notification.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.melvirex.sdk.model.NotificationModel;
import com.melvirex.sdk.notification.StyleProvider;
import com.lannetro.status.R;

public final class MultiHeadStyle extends BaseNotificationStyle {

    private MultiHeadStyle() {
        super(R.layout.push_notification_multi_head);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, NotificationModel model) {
        // getDimension returns pixels as a float, and the cast truncates. The same value is used
        // for width and height, so the crop is a true circle.
        int iconSize = (int) context.getResources()
                .getDimension(R.dimen.push_notification_multi_head_style_icon_width);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        remoteViews.setTextViewText(R.id.tv_notify_content, model.getDesc());
        // Bitmap 0 goes to iv_pic_2 and bitmap 1 goes to iv_pic_1, the reverse of the model's
        // order.
        setAvatarBitmap(context, remoteViews, R.id.iv_pic_2, model.getBitmapAt(0), iconSize,
                iconSize);
        setAvatarBitmap(context, remoteViews, R.id.iv_pic_1, model.getBitmapAt(1), iconSize,
                iconSize);
        return remoteViews;
    }

    private void setAvatarBitmap(Context context, RemoteViews remoteViews, int resId,
            Bitmap originalBitmap, int width, int height) {
        if (originalBitmap == null) {
            remoteViews.setViewVisibility(resId, View.GONE);
        } else {
            Bitmap circleBitmap = toCircleBitmap(context, originalBitmap, width, height);
            remoteViews.setViewVisibility(resId, View.VISIBLE);
            remoteViews.setImageViewBitmap(resId, circleBitmap);
        }
    }

    private Bitmap toCircleBitmap(Context context, Bitmap bitmap, int width, int height) {
        return TransformationUtils
                .circleCrop(Glide.get(context).getBitmapPool(), bitmap, width, height);
    }

    public static class MultiHeadFactory implements StyleProvider {

        @Override
        public BaseNotificationStyle getStyle() {
            return new MultiHeadStyle();
        }
    }
}
