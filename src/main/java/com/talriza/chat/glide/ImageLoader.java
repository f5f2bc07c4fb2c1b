/*
 * Thin entry points for loading images into ImageViews: most overloads pass straight through to
 * GlideUtil, while the full loadImage builds its own RequestOptions and calls Glide itself.
 */
package com.talriza.chat.glide;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.talriza.chat.net.glide.GlideUtil;

/**
 * Short image-loading entry points used by list views; the work is GlideUtil's.
 */
public class ImageLoader {

    private ImageLoader() {
    }

    public static void load(ImageView iv, String url) {
        GlideUtil.load(iv, url);
    }

    public static void load(ImageView iv, String url, int placeholderId) {
        GlideUtil.load(iv, url, placeholderId);
    }

    /**
     * Same call as load(iv, url); both names reach GlideUtil.load.
     */
    public static void loadImage(ImageView iv, String url) {
        GlideUtil.load(iv, url);
    }

    /**
     * Loads url into iv; circle crops it round. The placeholder drawable is used when given,
     * else the placeholder resource (0 = none).
     */
    public static void loadImage(ImageView iv, String url, boolean circle, int placeholderId,
                                 Drawable placeholder, RequestListener<Drawable> listener) {
        RequestOptions options = new RequestOptions();
        // One image serves as both placeholder and error image; a given drawable wins over the
        // resource id, and with neither the request carries no placeholder.
        if (placeholder != null) {
            options = options.placeholder(placeholder).error(placeholder);
        } else if (placeholderId != 0) {
            options = options.placeholder(placeholderId).error(placeholderId);
        }
        // CircleCrop applies to the loaded image only; placeholder and error images are shown as
        // given.
        if (circle) {
            options = options.transform(new CircleCrop());
        }
        try {
            com.bumptech.glide.Glide.with(iv).load(url).apply(options).listener(listener).into(iv);
        } catch (Exception e) {
            // The view's context is gone (destroyed activity): nothing to load into.
        }
    }

    public static void clear(View view) {
        GlideUtil.clear(view);
    }
}
