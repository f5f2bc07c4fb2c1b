/*
 * Shows a title, a description and one image on push_notification_width_left, scaling the image to
 * a fixed icon size. computeIconSize picks a square size from the 1to1 dimension, or the wider
 * 16to9 width at the same height when the image is clearly landscape. scaleBitmap then
 * center-crops the model's first bitmap to that size using Glide's bitmap pool. A new view tree is
 * made on each call, and the Factory makes a new style instance on each request.
 */
package com.melvirex.sdk.notification.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.melvirex.sdk.model.NotificationModel;
import com.melvirex.sdk.notification.StyleProvider;
import com.lannetro.status.R;

public final class WidthLeftNotification extends BaseNotificationStyle {

    private WidthLeftNotification() {
        super(R.layout.push_notification_width_left);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, NotificationModel model) {
        // The first bitmap must be non-null, because computeIconSize reads its width and height.
        Bitmap origin = model.getBitmapAt(0);
        int[] size = computeIconSize(context, origin);

        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        views.setTextViewText(R.id.tv_notify_title, model.getTitle());
        views.setTextViewText(R.id.tv_notify_content, model.getDesc());
        views.setImageViewBitmap(R.id.iv_pic_1, scaleBitmap(context, origin, size[0], size[1]));
        return views;
    }

    private Bitmap scaleBitmap(Context context, Bitmap bitmap, int width, int height) {
        // Glide's centerCrop scales the bitmap until it covers width by height and trims the
        // overflow, drawing into a bitmap taken from the pool.
        return TransformationUtils.centerCrop(Glide.get(context).getBitmapPool(), bitmap, width, height);
    }

    private int[] computeIconSize(Context context, Bitmap bitmap) {
        // getDimension returns pixels as a float; the cast drops any fraction.
        int defaultWidth = (int) context.getResources().getDimension(R.dimen.push_notification_width_style_1to1_icon_width);
        int width = defaultWidth;
        int height = defaultWidth;
        // Uses a 10 px tolerance: 200x100 counts as wide (200 > 110), but 105x100 stays square.
        // The height keeps the 1to1 value in both cases.
        if (bitmap.getWidth() > bitmap.getHeight() + 10) {
            // 如果是宽图的话，按照16：9的样式计算宽度
            width = (int) context.getResources().getDimension(R.dimen.push_notification_width_style_16to9_icon_width);
        }
        return new int[]{width, height};
    }

    public static class Factory implements StyleProvider {
        @Override
        public BaseNotificationStyle getStyle() {
            return new WidthLeftNotification();
        }
    }
}
