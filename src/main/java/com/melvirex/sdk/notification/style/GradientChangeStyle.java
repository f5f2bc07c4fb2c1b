/*
 * Builds a single notification with title, description, time and one picture over a gradient
 * background. It also sets the header and text colors to suit that background. One index from 0 to
 * 3 drives both choices: getGradientResId maps it to a drawable, and the switch in
 * createRemoteViews maps the same index to a color set. The two mappings must stay aligned when
 * entries are added or reordered.
 */
package com.melvirex.sdk.notification.style;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.melvirex.sdk.model.NotificationModel;
import com.melvirex.sdk.notification.StyleProvider;
import com.lannetro.status.R;

import java.util.Random;

/**
 * Gradient notification style with random background and text color
 */
public final class GradientChangeStyle extends BaseNotificationStyle {

    private GradientChangeStyle() {
        super(R.layout.push_notification_gradient_change);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, NotificationModel model) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);

        // An empty or null title hides the title view instead of leaving a blank line. Otherwise
        // the view is made visible again and filled.
        if (TextUtils.isEmpty(model.getTitle())) {
            remoteViews.setViewVisibility(R.id.tv_title, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.tv_title, View.VISIBLE);
            remoteViews.setTextViewText(R.id.tv_title, model.getTitle());
        }
        remoteViews.setTextViewText(R.id.tv_notify_content, model.getDesc());

        bindTime(remoteViews, R.id.time, model.getCreateTime());

        // A new Random is created on every call, so each build can look different. nextInt(4)
        // yields only 0 to 3, which means the modulo and default branches below are never taken
        // from here.
        int colorIndex = new Random().nextInt(4);
        remoteViews.setImageViewBitmap(R.id.iv_pic_1, model.getBitmapAt(0));
        remoteViews.setImageViewResource(R.id.iv_gradient_image, getGradientResId(colorIndex));
        // Example: index 2 pairs the black gradient with the all-yellow colors. Indexes 0 and 3
        // both use the dark text set, over the two grey gradients.
        switch (colorIndex % 4) {
            case 0:
                applyDefaultColors(context, remoteViews);
                break;
            case 1:
                applyBrownTextColors(context, remoteViews);
                break;
            case 2:
                applyYellowTextColors(context, remoteViews);
                break;
            case 3:
                applyAlternateDefaultColors(context, remoteViews);
                break;
            default:
                break;
        }
        return remoteViews;
    }

    /**
     * For any non-negative index the modulo keeps the result in 0 to 3. A negative index leaves a
     * negative remainder and falls through to the grey default.
     */
    private int getGradientResId(int colorIndex) {
        switch (colorIndex % 4) {
            case 0:
                return R.drawable.bg_gradual_grey;
            case 1:
                return R.drawable.bg_gradual_yellow;
            case 2:
                return R.drawable.bg_gradual_black;
            case 3:
                return R.drawable.bg_gradual_grey2;
            default:
                return R.drawable.bg_gradual_grey;
        }
    }

    /**
     * Indexes 0 and 3 share the dark text set through these two wrappers, so each index keeps a
     * method of its own.
     */
    private void applyDefaultColors(Context context, RemoteViews remoteViews) {
        applyDarkTextColors(context, remoteViews);
    }

    private void applyAlternateDefaultColors(Context context, RemoteViews remoteViews) {
        applyDarkTextColors(context, remoteViews);
    }

    private void applyDarkTextColors(Context context, RemoteViews remoteViews) {
        remoteViews.setTextColor(R.id.app_name, ContextCompat.getColor(context, R.color.color_251e32));
        remoteViews.setTextColor(R.id.time, ContextCompat.getColor(context, R.color.color_251e32));
        remoteViews.setTextColor(R.id.tv_title, ContextCompat.getColor(context, R.color.black));
        remoteViews.setTextColor(R.id.tv_notify_content, ContextCompat.getColor(context, R.color.color_392e4d));
    }

    /**
     * Brown text used over the yellow gradient. The title stays black, as it does in the dark set.
     */
    private void applyBrownTextColors(Context context, RemoteViews remoteViews) {
        remoteViews.setTextColor(R.id.app_name, ContextCompat.getColor(context, R.color.color_331c19));
        remoteViews.setTextColor(R.id.time, ContextCompat.getColor(context, R.color.color_331c19));
        remoteViews.setTextColor(R.id.tv_title, ContextCompat.getColor(context, R.color.black));
        remoteViews.setTextColor(R.id.tv_notify_content, ContextCompat.getColor(context, R.color.color_661f18));
    }

    /**
     * All four text views get the same yellow color, used over the black gradient.
     */
    private void applyYellowTextColors(Context context, RemoteViews remoteViews) {
        remoteViews.setTextColor(R.id.app_name, ContextCompat.getColor(context, R.color.color_ffd85f));
        remoteViews.setTextColor(R.id.time, ContextCompat.getColor(context, R.color.color_ffd85f));
        remoteViews.setTextColor(R.id.tv_title, ContextCompat.getColor(context, R.color.color_ffd85f));
        remoteViews.setTextColor(R.id.tv_notify_content, ContextCompat.getColor(context, R.color.color_ffd85f));
    }

    public static class GradientChangeFactory implements StyleProvider {

        @Override
        public BaseNotificationStyle getStyle() {
            return new GradientChangeStyle();
        }
    }
}
