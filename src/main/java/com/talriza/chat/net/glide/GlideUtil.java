/*
 * Gathers the app's Glide image loading into static helpers that build a request for a URL, file,
 * bitmap, URI or resource and deliver the result to an ImageView, a view background, a
 * notification, a callback or a future. Several URL loads go through getBitmapBuilder or
 * getDrawableBuilder, which pass the request through builderDecorator to pick the disk cache
 * strategy; each caller then adds a placeholder, scaling and transformations before calling into.
 * When needLog is set, a load records its URL in UrlStateCache as pending, then as succeeded or
 * failed. Blurred backgrounds are darkened by changeToGray into a pooled bitmap, and loadRankIcon
 * also saves that result to a cache file so later calls load the file instead. The last helpers
 * trim memory, measure the disk cache and clear it through Glide's own caches.
 */
package com.talriza.chat.net.glide;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aliyun.quview.CircularImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.NotificationTarget;
import com.bumptech.glide.request.transition.Transition;
import jp.wasabeef.glide.transformations.BlurTransformation;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.load.Transformation;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.cache.DrawableCache;
import com.talriza.chat.base.cache.MemoryManager;
import com.talriza.chat.base.config.MonkeyUtils;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.camera.recorder.common.util.BitmapSaver;
import com.talriza.chat.glide.BitmapCallback;
import com.talriza.chat.glide.DimTransformation;
import com.talriza.chat.glide.GlideWith;
import com.talriza.chat.glide.UrlStateCache;
import com.lannetro.status.R;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.util2.CommonUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GlideUtil extends MemoryManager {


    /**
     * Shared options for download: DATA keeps only the fetched source bytes on disk, and
     * skipMemoryCache keeps the file result out of the memory cache, so each call reads from disk
     * or network.
     */
    private static final RequestOptions DOWNLOAD_IMAGE_OPTIONS = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA).priority(Priority.NORMAL).skipMemoryCache(true);


    /**
     * Nothing is written to the disk cache, so every call fetches the URL again; the same resource
     * serves as placeholder and error image, so a failed load leaves the placeholder showing.
     */
    public static void loadAudioCover(final ImageView targetView, final String url, final int placeHolderId) {
        Glide.with(targetView.getContext())
                .as(BitmapDrawable.class)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(url)
                .placeholder(placeHolderId)
                .error(placeHolderId)
                .into(targetView);
    }

    /**
     * A null view is ignored; the drawable comes from DrawableCache rather than Glide, so this
     * call is synchronous and starts no request.
     */
    public static void load(ImageView iv, int resourceId) {
        if (iv == null) return;
        Drawable drawable = DrawableCache.getInstance().getDrawable2(iv.getContext(), resourceId);
        iv.setImageDrawable(drawable);
    }

    /**
     * Unlike the ImageView overload there is no null check, so the view must not be null.
     */
    public static void load(View iv, int resourceId) {
        Drawable drawable = DrawableCache.getInstance().getDrawable2(iv.getContext(), resourceId);
        iv.setBackground(drawable);
    }

    /**
     * Removes the view's background and cancels any Glide request bound to it; the background is
     * cleared before the context checks so it is dropped even when the Glide call is skipped.
     */
    public static void clear(View view) {
        Context context = view.getContext();
        view.setBackground(null);
        if (context == null) {
            return;
        }
        // Glide.with rejects a destroyed Activity, so the clear is skipped in that case instead of
        // letting it throw; any other exception is logged and swallowed.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        try {
            Glide.with(view.getContext()).clear(view);
        } catch (Exception e) {
            LannetroLog.logException(e);
        }
    }

    /**
     * Loads a centre-cropped bitmap into the RemoteViews of an already built notification:
     * layoutId is passed to NotificationTarget as the view id inside notification.contentView, and
     * the notification is posted again under notifyId when the bitmap arrives.
     */
    public static void load(Context context, String url, Notification notification, int notifyId, int layoutId) {
        // The notification must have a non-null contentView, since the target is built around it.
        NotificationTarget target = new NotificationTarget(context, layoutId, notification.contentView, notification, notifyId);
        Glide.with(context)
                .asBitmap()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .centerCrop()
                .into(target);
    }

    /**
     * Bound to the Fragment's lifecycle, so the request stops or is cleared along with that
     * Fragment.
     */
    public static void load(Fragment fragment, ImageView target, String url) {
        Glide.with(fragment)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .centerCrop()
                .into(target);
    }

    /**
     * Loads a centre-cropped drawable with IMMEDIATE priority and sets it as the view's background
     * only when a non-null result arrives; failures and clears leave the current background
     * untouched.
     */
    public static void load(View view, final String url, int placeholderId) { //用于普通背景图片
        Glide.with(view.getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.IMMEDIATE)
                .placeholder(placeholderId)
                .dontAnimate()
                .centerCrop()
                .into(new CustomViewTarget<View, Drawable>(view) {
                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        // Only the finished drawable is applied; the target overrides no loading
                        // callback, so the view is not changed while the request is pending.
                        if (drawable != null) {
                            view.setBackground(drawable);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {

                    }

                    @Override
                    protected void onResourceCleared(Drawable drawable) {

                    }
                });
    }


    /**
     * Delegates with notChangeBgWH false, so the darkened background keeps the bitmap's full
     * height.
     */
    public static void loadBackground(final View view, final String url, final int placeholderId) { //用于普通背景图片
        loadBackground(view, url, placeholderId, false);
    }

    /**
     * The image is centre-cropped first and then blurred, so the blur works on the cropped pixels;
     * returns without loading when the builder could not be created.
     */
    public static void loadBlur(final ImageView view, final String url, final int placeholderId) {
        RequestBuilder<Bitmap> builder = getBitmapBuilder(view, url);
        if (builder == null) {
            return;
        }

        builder.placeholder(placeholderId)
                .centerCrop()
                .transform(new BlurTransformation(20, 5))
                .into(view);
    }


    /**
     * Loads the URL as a bitmap, blurs it, darkens it through changeToGray and sets it as the
     * view's background. When notChangeBgWH is true and the view has already been measured, the
     * darkened bitmap's height is capped at the view's measured height.
     */
    public static void loadBackground(final View view, final String url, final int placeholderId, final boolean notChangeBgWH) { //用于普通背景图片
        RequestBuilder<Bitmap> builder = getBitmapBuilder(view, url);
        if (builder == null) {
            return;
        }

        builder.placeholder(placeholderId)
                .transform(new BlurTransformation(20, 5))
                .into(new CustomViewTarget<View, Bitmap>(view) {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // With notChangeBgWH true but a measured height of 0 (view not laid out
                        // yet), control falls through to the uncapped branch below.
                        if (notChangeBgWH) {
                            final int height = view.getMeasuredHeight();
                            // Example: a measured height of 400 passes 400, and changeToGray caps
                            // a 1200-pixel-tall bitmap at 400 before halving.
                            if (height > 0) {
                                if (!bitmap.isRecycled()) {
                                    view.setBackground(new BitmapDrawable(view.getResources(), changeToGray(bitmap, height)));
                                }
                                return;
                            }

                        }
                        // A bitmap recycled before this callback runs is skipped, leaving the
                        // previous background in place.
                        if (!bitmap.isRecycled()) {
                            view.setBackground(new BitmapDrawable(view.getResources(), changeToGray(bitmap, 0)));
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                    }

                    @Override
                    protected void onResourceCleared(Drawable drawable) {

                    }
                });
    }


    /**
     * Loads the plain URL into localView, then puts a blurred and darkened version of the same
     * image behind target as its background. The blurred version is taken from a cache file when
     * one is readable; otherwise it is built here and written to that file for the next call.
     */
    public static void loadRankIcon(final ImageView target, final String url, final int placeholderId, boolean notChangeBgWH, final ImageView localView) {
        Glide.with(localView)
                .load(url)
                .placeholder(placeholderId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(localView);
        // May be null when the blur cache directory could not be created, in which case the blur
        // is rebuilt from the URL.
        File localBlurCache = getLocalBlurFile(url);
        // The cached file already holds the blurred and darkened bitmap, so it is loaded as is
        // with no transformation and shown as the background.
        if (localBlurCache != null && localBlurCache.exists() && localBlurCache.canRead()) {
            Glide.with(target)
                    .load(localBlurCache)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new CustomViewTarget<ImageView, Drawable>(target) {
                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            target.setBackground(drawable);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                        }

                        @Override
                        protected void onResourceCleared(Drawable drawable) {
                        }
                    });
        } else {
            // No cache file yet: blur the network image, darken it, save it and show it, in that
            // order.
            Glide.with(target)
                    .asBitmap()
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new BlurTransformation(20, 5))
                    .into(new CustomViewTarget<ImageView, Bitmap>(target) {
                        @Override
                        protected void onResourceCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                        }

                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            if (notChangeBgWH) {
                                final int height = target.getMeasuredHeight();
                                if (height > 0) {
                                    if (!bitmap.isRecycled()) {
                                        Bitmap newBitmap = changeToGray(bitmap, height);
                                        // Saved before it is shown, so the file exists for the
                                        // next loadRankIcon call with the same URL; the file name
                                        // comes from getLocalBlurFile.
                                        BitmapSaver.saveBitmap(newBitmap, getLocalBlurFile(url).getAbsolutePath(), false);

                                        target.setBackground(new BitmapDrawable(target.getResources(), newBitmap));
                                    }
                                    return;
                                }
                            }
                            if (!bitmap.isRecycled()) {
                                Bitmap newBitmap = changeToGray(bitmap, 0);
                                BitmapSaver.saveBitmap(newBitmap, getLocalBlurFile(url).getAbsolutePath(), false);
                                target.setBackground(new BitmapDrawable(target.getResources(), newBitmap));
                            }
                        }
                    });
        }
    }

    /**
     * Maps a URL to image_cache_blur/<md5 of url>_blur.0 under the app's cache directory, so the
     * same URL always maps to the same file name.
     */
    private static File getLocalBlurFile(String url) {
        File cacheDir, filePath = null;
        cacheDir = VshowApplication.getInstance().getApplicationContext().getCacheDir();

        filePath = new File(cacheDir, "image_cache_blur");

        // mkdirs returns false when the directory already exists, so exists() is checked as well;
        // null is returned only when the directory is absent and cannot be made.
        if (filePath.mkdirs() || filePath.exists()) {
            String filename = UseOkHttp.getStringMD5(url) + "_blur.0";

            return new File(filePath, filename);
        }
        return null;

    }


    /**
     * Draws the bitmap through a colour matrix that scales red, green and blue to 80% and keeps
     * alpha, into a pooled ARGB_8888 bitmap of half the width and half the (possibly capped)
     * height. A height of 0 or less means no cap.
     */
    private static Bitmap changeToGray(Bitmap bitmap, int height) {
        // When MonkeyUtils.isMonkey() returns true, the source bitmap is returned unchanged and no
        // pooled bitmap is taken.
        if (MonkeyUtils.isMonkey()) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The cap applies only when it is smaller: h 1920 with height 600 becomes 600, while h 500
        // with height 600 stays 500.
        if (height > 0 && h > height) {
            h = height;
        }

        // Dimensions are integer-divided by 2, e.g. 1080x600 gives a 540x300 bitmap; the pool may
        // return a reused bitmap, and the canvas draws over it.
        Bitmap bmpGrayScale = Glide.get(VshowApplication.getInstance()).getBitmapPool().get(w / 2, h / 2, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayScale);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // Row-major 4x5 matrix: each output colour channel is 0.8 times the same input channel
        // with no offset, so a pixel (200, 100, 50) becomes (160, 80, 40) while alpha stays the
        // same.
        float[] matrixColor = {0.8f, 0, 0, 0, 0, 0, 0.8f, 0, 0, 0, 0, 0, 0.8f, 0, 0, 0, 0, 0, 1.0f, 0};
        ColorMatrix colorMatrix = new ColorMatrix(matrixColor);

        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorMatrixFilter);
        // The source is drawn unscaled at the origin, so the result holds the top-left w/2 by h/2
        // region of the source.
        c.drawBitmap(bitmap, 0, 0, paint);
        return bmpGrayScale;
    }


    /**
     * Picks the disk cache strategy for a URL request and returns the new builder, which callers
     * must use in place of the old one.
     */
    private static <T> RequestBuilder<T> builderDecorator(RequestBuilder<T> builder, String url) {

        // Only on Android 9 (API 28) and only for URLs ending in .jpg or .jpeg is the strategy
        // DATA (source bytes only) with DecodeFormat.DEFAULT; every other case, including a null
        // URL, uses ALL.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P
                && url != null && (url.endsWith(".jpg") || url.endsWith(".jpeg"))) {
            builder = builder.diskCacheStrategy(DiskCacheStrategy.DATA)
                    .format(DecodeFormat.DEFAULT);
        } else {
            builder = builder.diskCacheStrategy(DiskCacheStrategy.ALL);
        }
        return builder;
    }

    /**
     * Builds a bitmap request for the view's context with the decorator's cache strategy; returns
     * null instead of throwing when Glide.with or load fails, so every caller checks for null.
     */
    private static RequestBuilder<Bitmap> getBitmapBuilder(View view, String url) {
        try {
            RequestBuilder<Bitmap> builder = Glide.with(view.getContext())
                    .asBitmap()
                    .load(url);
            builder = builderDecorator(builder, url);
            return builder;
        } catch (Exception e) {
            // The exception is logged and not rethrown; the null return below tells callers to
            // skip the load.
            LannetroLog.logException(e);
        }
        return null;
    }

    /**
     * Drawable counterpart of getBitmapBuilder, built through GlideWith.with instead of
     * Glide.with; it also returns null after logging a failure.
     */
    private static RequestBuilder<Drawable> getDrawableBuilder(View view, String url) {
        try {
            // The URL passed here is also what builderDecorator checks for the .jpg or .jpeg
            // suffix.
            RequestBuilder<Drawable> builder = GlideWith.with(view.getContext())
                    .load(url);
            builder = builderDecorator(builder, url);
            return builder;
        } catch (Exception e) {
            LannetroLog.logException(e);
        }
        return null;
    }

    /**
     * Fragment-bound, HIGH-priority, fit-centre load; any exception while building or starting the
     * request is logged and the view is left as it was.
     */
    public static void loadQuick(Fragment fragment, ImageView iv, String url) {

        try {
            RequestBuilder<Drawable> builder = Glide.with(fragment)
                    .load(url);
            builder = builderDecorator(builder, url);

            builder.priority(Priority.HIGH)
                    .fitCenter()
                    .into(iv);
        } catch (Exception e) {
            LannetroLog.logException(e);
        }
    }

    /**
     * Plain quick load: no UrlStateCache tracking and no extra listener.
     */
    public static void loadQuick(final ImageView iv, final String url, final int placeholderId) {
        loadQuick(iv, url, placeholderId, false, null);
    }

    /**
     * HIGH-priority, fit-centre load with no animation; when needLog is true the URL is marked
     * pending first, then failed or succeeded from the listener, and both outcomes are also
     * forwarded to loadListener when one is given.
     */
    public static void loadQuick(final ImageView iv, final String url, final int placeholderId, final boolean needLog,
                                 final RequestListener<Drawable> loadListener) {
        // Marked pending before the builder is made, so a builder failure below can still move the
        // URL to failed.
        if (needLog) {
            UrlStateCache.INSTANCE.markPending(url);
        }

        // Explicit DiskCacheStrategy.ALL below replaces whatever builderDecorator chose for this
        // request.
        final RequestBuilder<Drawable> builder = getDrawableBuilder(iv, url);
        if (builder == null) {
            if (needLog) {
                UrlStateCache.INSTANCE.markFailed(url);
            }
            return;
        }


        builder
                .priority(Priority.HIGH)
                .placeholder(placeholderId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (needLog) {
                            UrlStateCache.INSTANCE.markFailed(url);
                        }
                        builder.diskCacheStrategy(DiskCacheStrategy.NONE);
                        if (loadListener != null) {
                            loadListener.onLoadFailed(e, model, target, isFirstResource);
                        }
                        // Returning false lets Glide go on to its normal failure handling for the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (needLog) {
                            UrlStateCache.INSTANCE.markSucceeded(url);
                        }
                        // The drawable is set here directly, and returning false below lets Glide
                        // also deliver it to the view target, so both paths set the same drawable.
                        iv.setImageDrawable(resource);
                        if (loadListener != null) {
                            loadListener.onResourceReady(resource, model, target, dataSource, isFirstResource);
                        }
                        return false;
                    }
                })
                .fitCenter()
                .into(iv);
    }


    /**
     * Centre-cropped load with a resource placeholder; returns the Target Glide bound to the view,
     * or null when no builder could be made, so callers must handle null.
     */
    public static Target load(ImageView iv, String url, int placeholderId) {
        RequestBuilder<Drawable> builder = getDrawableBuilder(iv, url);
        if (builder == null) {
            return null;
        }
        return builder.placeholder(placeholderId)
                .centerCrop()
                .into(iv);
    }

    /**
     * Like the three-argument load but with a listener; needLog only affects the early-failure
     * path here, marking the URL failed when the builder is null, and the listener is applied even
     * when it is null.
     */
    public static Target load(ImageView iv, String url, int placeholderId, final boolean needLog,
                          final RequestListener<Drawable> loadListener) {
        RequestBuilder<Drawable> builder = getDrawableBuilder(iv, url);
        if (builder == null) {
            if (needLog) {
                UrlStateCache.INSTANCE.markFailed(url);
            }
            return null;
        }
        return builder.placeholder(placeholderId)
                .centerCrop()
                .listener(loadListener)
                .into(iv);
    }

    /**
     * Same as the resource-id overload but takes the placeholder as a Drawable.
     */
    public static Target load(final ImageView iv, final String url, Drawable placeHolderDrawable) {
        RequestBuilder<Drawable> builder = getDrawableBuilder(iv, url);
        if (builder == null) {
            return null;
        }
        return builder.placeholder(placeHolderDrawable)
                .centerCrop()
                .into(iv);
    }

    /**
     * Fit-centre variant: the whole image stays visible inside the view instead of being cropped
     * to fill it.
     */
    public static Target loadMusic(final ImageView iv, final String url, final int placeholderId) {

        RequestBuilder<Drawable> builder = getDrawableBuilder(iv, url);
        if (builder == null) {
            return null;
        }
        return builder.placeholder(placeholderId)
                .fitCenter()
                .into(iv);
    }


    /**
     * 加载MV封面
     */
    public static void loadMvCover(final ImageView iv, final String url, final int placeholderId, final boolean needLog) {
        // Supplies a default listener that updates UrlStateCache and, on success, removes the
        // ImageView's background so only the loaded cover shows.
        loadMvCover(iv, url, placeholderId, needLog, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (needLog) {
                    UrlStateCache.INSTANCE.markFailed(url);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource,
                                           Object model,
                                           Target<Drawable> target,
                                           DataSource dataSource,
                                           boolean isFirstResource) {
                if (needLog) {
                    UrlStateCache.INSTANCE.markSucceeded(url);
                }
                // Returning false afterwards lets Glide still set the drawable into the view.
                iv.setBackground(null);
                return false;
            }
        });
    }

    /**
     * Centre-cropped cover load that bypasses the memory cache, so each call decodes again from
     * disk or network; the URL is marked pending first, and marked failed here only when no
     * builder could be made.
     */
    public static void loadMvCover(final ImageView iv, final String url, final int placeholderId, final boolean needLog,
                                   RequestListener<Drawable> loadListener) {
        if (needLog) {
            UrlStateCache.INSTANCE.markPending(url);
        }
        RequestBuilder<Drawable> builder = getDrawableBuilder(iv, url);
        if (builder == null) {
            if (needLog) {
                UrlStateCache.INSTANCE.markFailed(url);
            }
            return;
        }
        // The listener's own callbacks are responsible for the later failed or succeeded state.
        builder.placeholder(placeholderId)
                .skipMemoryCache(true)
                .centerCrop()
                .listener(loadListener)
                .into(iv);
    }

    /**
     * Same request shape as loadMvCover without any UrlStateCache tracking; a null builder returns
     * silently.
     */
    public static void loadCover(final ImageView iv, final String url, final int placeholderId, RequestListener<Drawable> loadListener) {
        RequestBuilder<Drawable> builder = getDrawableBuilder(iv, url);
        if (builder == null) {
            return;
        }
        builder.placeholder(placeholderId)
                .skipMemoryCache(true)
                .centerCrop()
                .listener(loadListener)
                .into(iv);
    }

    /**
     * Fit-centre counterpart of loadCover, also skipping the memory cache.
     */
    public static void loadCoverFitCenter(final ImageView iv, final String url, final int placeholderId,
                                          RequestListener<Drawable> loadListener) {
        RequestBuilder<Drawable> builder = getDrawableBuilder(iv, url);
        if (builder == null) {
            return;
        }
        builder.placeholder(placeholderId)
                .skipMemoryCache(true)
                .fitCenter()
                .listener(loadListener)
                .into(iv);
    }

    /**
     * Loads a centre-cropped bitmap into a caller-built NotificationTarget, using the placeholder
     * for both loading and error states; the listener sees both outcomes before the target does.
     */
    public static void showNotification(final Context context,
                                        final String url, final int placeholderId,
                                        NotificationTarget target, RequestListener<Bitmap> listener) {
        RequestBuilder<Bitmap> builder = Glide.with(context)
                .asBitmap()
                .load(url);
        builder = builderDecorator(builder, url);

        builder.placeholder(placeholderId)
                .error(placeholderId)
                .centerCrop()
                .listener(listener)
                .into(target);
    }

    /**
     * Delivers a centre-cropped bitmap to the callback instead of a view: the request listener
     * reports failures, while the CustomTarget reports successes.
     */
    public static void getNotificationCover(Context context, String url, BitmapCallback mGlideCallBack) {
        RequestBuilder<Bitmap> builder = Glide.with(context)
                .asBitmap()
                .load(url);
        builder = builderDecorator(builder, url);
        builder
                .centerCrop()
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        mGlideCallBack.onFailed();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false passes the bitmap on to the CustomTarget below, which
                        // makes the success call.
                        return false;
                    }
                })
                .into(new CustomTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // A null bitmap is treated as a failure, so the callback gets exactly one
                        // of onFailed or onSuccess for this resource.
                        if (bitmap == null) {
                            mGlideCallBack.onFailed();
                        } else {
                            mGlideCallBack.onSuccess(bitmap);
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    /**
     * Loads an avatar fit-centre with no animation and returns whether it should be shown as an
     * oval: true only when the URL is non-empty and CommonUtils.isOvalAvatarEnabled allows it for
     * this context. Returns false without loading when the builder cannot be made.
     */
    public static boolean loadAvatar(ImageView iv, String url, final Drawable placeHolderDrawable, final RequestListener<Drawable> loadListener) {

        // A null URL becomes the empty string so the contains checks below cannot throw.
        if (url == null)
            url = "";

        try {
            // Example: "...?asid=12345&height=100" yields asId "12345" (from just after "asid=" up
            // to "&height"), and the URL is replaced by a picture address built from that id.
            if (url.contains("asid=") && url.contains("&height")) {
                // If "&height" appears before "asid=", substring throws; the catch below keeps the
                // original URL.
                String asId = url.substring(url.indexOf("asid=") + 5, url.indexOf("&height"));
                if (!TextUtils.isEmpty(asId))
                    url = "http://graph.facebook.com/" + asId + "/picture?type=large";
            }
        } catch (Exception ignored) {
        }
        RequestBuilder<Drawable> builder = getDrawableBuilder(iv, url);
        if (builder == null) {
            return false;
        }
        // The listener is attached only when given, so a null listener leaves the builder
        // unchanged.
        if (loadListener != null) {
            builder = builder.listener(loadListener);
        }
        boolean oval = false;
        builder.placeholder(placeHolderDrawable)
                .dontAnimate()
                .fitCenter()
                .into(iv);
        // Decided after the request has started, so the returned flag does not change how this
        // load runs.
        if (!TextUtils.isEmpty(url)
                && CommonUtils.isOvalAvatarEnabled(iv.getContext())) {
            oval = true;
        }
        return oval;
    }

    /**
     * No listener; the return value of the three-argument overload is dropped.
     */
    public static void loadAvatar(ImageView iv, String url) {
        loadAvatar(iv, url, null);
    }

    /**
     * Keeps the view's current drawable as the placeholder so a previous avatar stays visible
     * while the new one loads; uses the cached default avatar when the view is empty or the URL is
     * empty.
     */
    public static boolean loadAvatar(ImageView iv, String url, RequestListener<Drawable> loadListener) {
        Drawable drawable = iv.getDrawable();
        if (drawable == null || TextUtils.isEmpty(url)) {
            drawable = DrawableCache.getInstance().getDrawable2(iv.getContext(), R.drawable.icon_default_avatar);

        }
        return loadAvatar(iv, url, drawable, loadListener);
    }

    /**
     * Builds a File from the path, so filePath must not be null; no centre crop or cache strategy
     * is set.
     */
    public static void loadFile(ImageView iv, String filePath, int placeholderId) {
        Glide.with(iv.getContext()).
                load(new File(filePath))
                .placeholder(placeholderId)
                .into(iv);
    }

    /**
     * CenterCrop runs before RoundedCorners so the corners are rounded on the cropped image and
     * stay visible at the view's edges; radius is in pixels.
     */
    public static void loadRoundCornerWithCenterCrop(ImageView iv, String imgUrl, int placeholder, int radius) {
        RoundedCorners transformation = new RoundedCorners(radius);
        Glide.with(iv.getContext())
                .load(imgUrl)
                .transform(new CenterCrop(), transformation)
                .placeholder(placeholder)
                .into(iv);
    }

    /**
     * Only the top-left and top-right corners get the radius; the bottom two stay square.
     */
    public static void loadTopRoundCorner(ImageView iv, String imgUrl, int placeholder, int radius) {
        GranularRoundedCorners transformation = new GranularRoundedCorners(radius, radius, 0, 0);
        Glide.with(iv.getContext())
                .load(imgUrl)
                .transform(new CenterCrop(), transformation)
                .placeholder(placeholder)
                .into(iv);
    }


    /**
     * Rounds top-left and bottom-left (the constructor takes top-left, top-right, bottom-right,
     * bottom-left), for an in-memory bitmap.
     */
    public static void loadBitmapRoundCornerLeft(ImageView iv, Bitmap bitmap, int placeholder, int radius) {
        GranularRoundedCorners transformation = new GranularRoundedCorners(radius, 0, 0, radius);
        Glide.with(iv.getContext())
                .load(bitmap)
                .transform(new CenterCrop(), transformation)
                .placeholder(placeholder)
                .into(iv);
    }

    /**
     * Rounds top-right and bottom-right for an in-memory bitmap, the mirror of the left variant.
     */
    public static void loadBitmapRoundCornerRight(ImageView iv, Bitmap bitmap, int placeholder, int radius) {
        GranularRoundedCorners transformation = new GranularRoundedCorners(0, radius, radius, 0);
        Glide.with(iv.getContext())
                .load(bitmap)
                .transform(new CenterCrop(), transformation)
                .placeholder(placeholder)
                .into(iv);
    }

    /**
     * Centre-cropped in-memory bitmap with no rounding.
     */
    public static void loadBitmap(ImageView iv, Bitmap bitmap, int placeholder) {
        Glide.with(iv.getContext())
                .load(bitmap)
                .transform(new CenterCrop())
                .placeholder(placeholder)
                .into(iv);
    }


    /**
     * Same left-corner rounding as the bitmap variant, with a File as the source.
     */
    public static void loadFileRoundCornerLeft(ImageView iv, File file, int placeholder, int radius) {
        GranularRoundedCorners transformation = new GranularRoundedCorners(radius, 0, 0, radius);
        Glide.with(iv.getContext())
                .load(file)
                .transform(new CenterCrop(), transformation)
                .placeholder(placeholder)
                .into(iv);
    }

    /**
     * Same right-corner rounding as the bitmap variant, with a File as the source.
     */
    public static void loadFileRoundCornerRight(ImageView iv, File file, int placeholder, int radius) {
        GranularRoundedCorners transformation = new GranularRoundedCorners(0, radius, radius, 0);
        Glide.with(iv.getContext())
                .load(file)
                .transform(new CenterCrop(), transformation)
                .placeholder(placeholder)
                .into(iv);
    }

    /**
     * Centre-cropped file load with no rounding; unlike the path overload, it takes an existing
     * File.
     */
    public static void loadFile(ImageView iv, File file, int placeholder) {
        Glide.with(iv.getContext())
                .load(file)
                .transform(new CenterCrop())
                .placeholder(placeholder)
                .into(iv);
    }

    /**
     * Applies DimTransformation with the given ARGB value to the loaded image; no placeholder is
     * set on this request.
     */
    public static void loadDim(ImageView iv, String imgUrl, int placeholder) {
        Glide.with(iv.getContext())
                .load(imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .transform(new DimTransformation(iv.getContext(), 0xB21A1D2F))
                .into(iv);
    }

    /**
     * Shows the loaded drawable at the end (right) compound position of the TextView at its
     * intrinsic size; the other three compound positions are set to null.
     */
    public static void loadBadge(final TextView targetView, String url) {
        Glide.with(targetView.getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate()
                .into(new CustomViewTarget<TextView, Drawable>(targetView) {
                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        // Replaces all four compound drawables, so any left, top or bottom
                        // drawable set earlier is removed.
                        targetView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {

                    }

                    @Override
                    protected void onResourceCleared(Drawable drawable) {

                    }
                });
    }

    /**
     * Loads a bitmap and sets it with setImageBitmap through a custom target rather than
     * into(ImageView); failures leave the view unchanged.
     */
    public static void load(final CircularImageView targetView, String url) {
        Glide.with(targetView.getContext())
                .asBitmap()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(new CustomViewTarget<CircularImageView, Bitmap>(targetView) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        targetView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {

                    }

                    @Override
                    protected void onResourceCleared(Drawable drawable) {

                    }
                });
    }


    /**
     * Fetches the image into Glide's disk cache and returns a future for the cached File; the
     * MIN_VALUE pair is Glide's original-size marker, so no resizing is requested. Calling get on
     * the future blocks until the file is ready.
     */
    public static FutureTarget<File> download(Context context, String url, RequestListener<File> listener) {
        FutureTarget<File> target = Glide.with(context)
                .as(File.class)
                .apply(DOWNLOAD_IMAGE_OPTIONS)
                .load(url)
                .listener(listener)
                .submit(Integer.MIN_VALUE, Integer.MIN_VALUE);

        return target;
    }

    /**
     * Returns a future for the full-size decoded bitmap; get blocks, so it must not be called on
     * the main thread, and the caller owns clearing the future when done.
     */
    public static FutureTarget<Bitmap> load(Context context, String url, RequestListener<Bitmap> listener) {
        FutureTarget<Bitmap> target = Glide.with(context)
                .asBitmap()
                .load(url)
                .listener(listener)
                .submit();

        return target;
    }


    /**
     * Warms Glide's caches for the URL with no view attached.
     */
    public static void preload(Context context, String url) {
        Glide.with(context)
                .load(url)
                .preload();
    }


    /**
     * Passes the level to Glide's memory trim, ignoring any exception, and then always empties
     * DrawableCache, even when the context is null.
     */
    public static void trimMemory(Context context, int level) {
        try {
            if (context != null) {
                Glide.get(context).trimMemory(level);
            }
        } catch (Exception ignored) {
        }
        DrawableCache.getInstance().clear();
    }

    /**
     * Loads a content or file URI with Glide defaults and no placeholder.
     */
    public static void load(Context context, Uri uri, ImageView targetView) {
        Glide.with(context)
                .load(uri)
                .into(targetView);
    }

    /**
     * Centre-cropped URL load with no placeholder and Glide's default cache strategy.
     */
    public static void load(final ImageView iv, final String url) {
        Glide.with(iv.getContext())
                .load(url)
                .centerCrop()
                .into(iv);
    }

    /**
     * Convenience overload with logging off and no listener.
     */
    public static void LoadImageAndBackground(String url, ImageView targetView, View backgroundView) {
        LoadImageAndBackground(url, targetView, backgroundView, false);
    }

    public static void LoadImageAndBackground(String url, ImageView targetView, View backgroundView, boolean needLog) {
        LoadImageAndBackground(url, targetView, backgroundView, needLog, null);
    }

    /**
     * Loads the image into iv and tints bgTarget with a colour picked from it. The given
     * CustomViewTarget is not attached to any request; only its onResourceReady and onLoadFailed
     * are called as callbacks.
     */
    public static void LoadImageAndBackground(final String url, final ImageView iv, final View bgTarget,
                                              final boolean needLog,
                                              final CustomViewTarget<ImageView, Bitmap> loadListener) {
        // Pending is set before the request starts; the target below moves it to succeeded or
        // failed.
        if (needLog) {
            UrlStateCache.INSTANCE.markPending(url);
        }
        Glide.with(iv.getContext())
                .asBitmap()
                .load(url)
                .placeholder(0)
                .dontAnimate()
                .centerCrop()
                .into(new CustomViewTarget<ImageView, Bitmap>(iv) {
                    @Override
                    protected void onResourceCleared(Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (needLog) {
                            UrlStateCache.INSTANCE.markSucceeded(url);
                        }
                        // The caller's callback runs before the view gets the image.
                        if (loadListener != null) {
                            loadListener.onResourceReady(resource, transition);
                        }
                        iv.setImageDrawable(new BitmapDrawable(iv.getResources(), resource));
                        // tint the background with a colour picked from the loaded image
                        androidx.palette.graphics.Palette.from(resource)
                                .generate((palette) -> {
                                    // CommonUtils.getPreferredIconEntry picks the swatch from the
                                    // generated palette; when it returns null, bgTarget keeps its
                                    // current background.
                                    androidx.palette.graphics.Palette.Swatch swatch = CommonUtils.getPreferredIconEntry(palette);
                                    if (swatch != null) {
                                        bgTarget.setBackgroundColor(swatch.getRgb());
                                    }
                                });

                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // On failure iv is not changed here and the background is not tinted.
                        if (needLog) {
                            UrlStateCache.INSTANCE.markFailed(url);
                        }
                        if (loadListener != null) {
                            loadListener.onLoadFailed(errorDrawable);
                        }
                    }
                });
    }

    /**
     * Reads the live size of Glide's disk LRU cache by reflection through private fields:
     * Glide.engine, then Engine.diskCacheProvider, then getDiskCache(), then the cache's
     * diskLruCache. Falls back to summing the files in Glide's photo cache directory.
     */
    public static long getDiskCacheSize(Context context) {
        Glide instance = Glide.get(context);
        Class<? extends Glide> clazz = instance.getClass();
        try {
            // Only these four reflection exceptions are caught and printed; each ends up at the
            // directory-size fallback.
            Field enginField = clazz.getDeclaredField("engine");
            enginField.setAccessible(true);
            com.bumptech.glide.load.engine.Engine engine = (com.bumptech.glide.load.engine.Engine) enginField.get(Glide.get(context));

            // The provider is read as a plain Object because its type is not referenced here.
            Field diskCacheFactoryField = engine.getClass().getDeclaredField("diskCacheProvider");
            diskCacheFactoryField.setAccessible(true);
            Object diskCacheProvider = diskCacheFactoryField.get(engine);

            // getDiskCache is called reflectively on the provider object.
            Method getDiskCacheMethod = diskCacheProvider.getClass().getDeclaredMethod("getDiskCache");
            getDiskCacheMethod.setAccessible(true);
            Object diskCache = getDiskCacheMethod.invoke(diskCacheProvider);

            // Only a DiskLruCache-backed cache has this field; other cache types throw
            // NoSuchFieldException and take the fallback.
            Field mDiskLruCacheFactoryField = diskCache.getClass().getDeclaredField("diskLruCache");
            mDiskLruCacheFactoryField.setAccessible(true);
            Object diskLruCache = mDiskLruCacheFactoryField.get(diskCache);

            // If the field holds another type, control also reaches the fallback.
            if (diskLruCache instanceof com.bumptech.glide.disklrucache.DiskLruCache) {
                return ((com.bumptech.glide.disklrucache.DiskLruCache) diskLruCache).size();
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // The fallback adds up the lengths of the files in Glide's photo cache directory, with no
        // filter.
        return FileUtils2
                .sumFileLength(Glide.getPhotoCacheDir(context), (FilenameFilter) null);

    }

    /**
     * Clears Glide's disk cache on a background thread, since clearDiskCache must not run on the
     * main thread; the result is true only when a non-null context was given.
     */
    public static class RecycleAsyncTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context[] params) {
            // A missing or empty argument list yields false, and nothing is cleared.
            if (params == null || params.length <= 0) {
                return false;
            }
            Context context = params[0];
            if (context == null) {
                return false;
            }

            // Only the first context is used; any others passed in are ignored.
            Glide.get(context).clearDiskCache();
            return true;
        }

        /**
         * Runs on the shared thread pool instead of AsyncTask's default serial executor, so the
         * task does not wait behind other queued AsyncTasks.
         */
        AsyncTask<Context, Void, Boolean> executeTask(Context... contexts) {
            return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contexts);
        }
    }
}
