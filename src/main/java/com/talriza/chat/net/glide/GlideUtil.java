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
import com.bumptech.glide.c_2;
import com.bumptech.glide.f.a.d_2;
import com.bumptech.glide.f.a.k;
import com.bumptech.glide.f.h_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.load.b.j;
import com.bumptech.glide.load.b.q;
import com.bumptech.glide.load.d.a.aa;
import com.bumptech.glide.load.d.a.i_2;
import com.bumptech.glide.load.d.a.s;
import com.bumptech.glide.load.n;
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
import com.talriza.chat.net.R;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.util2.CommonUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GlideUtil extends MemoryManager {


    /**
     * Built once and shared by every download call.
     */
    private static final h_2 DOWNLOAD_IMAGE_OPTIONS = h_2.b(j.c).a(g_2.NORMAL).b(true);


    public static void loadAudioCover(final ImageView targetView, final String url, final int placeHolderId) {
        c_2.c(targetView.getContext())
                .a(BitmapDrawable.class)
                .a(j.b)
                .a(url)
                .a(placeHolderId)
                .b(placeHolderId)
                .a(targetView);
    }

    /**
     * A null ImageView is ignored.
     */
    public static void load(ImageView iv, int resourceId) {
        if (iv == null) return;
        Drawable drawable = DrawableCache.getInstance().getDrawable2(iv.getContext(), resourceId);
        iv.setImageDrawable(drawable);
    }

    public static void load(View iv, int resourceId) {
        Drawable drawable = DrawableCache.getInstance().getDrawable2(iv.getContext(), resourceId);
        iv.setBackground(drawable);
    }

    /**
     * The background is cleared before the context checks, so the view is emptied even when no
     * request can be cancelled.
     */
    public static void clear(View view) {
        Context context = view.getContext();
        view.setBackground(null);
        if (context == null) {
            return;
        }
        // A destroyed Activity cannot be used to reach its request manager, so cancelling is
        // skipped. Any other failure during the clear is only logged.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        try {
            c_2.c(view.getContext()).a(view);
        } catch (Exception e) {
            LannetroLog.logException(e);
        }
    }

    public static void load(Context context, String url, Notification notification, int notifyId, int layoutId) {
        com.bumptech.glide.f.a.h_2 target = new com.bumptech.glide.f.a.h_2(context, layoutId, notification.contentView, notification, notifyId);
        c_2.c(context)
                .e()
                .a(url)
                .a(j.a)
                .l()
                .h()
                .a(target);
    }

    public static void load(Fragment fragment, ImageView target, String url) {
        c_2.a(fragment)
                .a(url)
                .a(j.a)
                .l()
                .h()
                .a(target);
    }

    public static void load(View view, final String url, int placeholderId) { //用于普通背景图片
        c_2.c(view.getContext())
                .a(url)
                .a(j.a)
                .a(g_2.IMMEDIATE)
                .a(placeholderId)
                .l()
                .h()
                .a(new d_2<View, Drawable>(view) {
                    @Override
                    public void onResourceReady(Drawable drawable, com.bumptech.glide.f.b.d_2<? super Drawable> transition) {
                        if (drawable != null) {
                            ((View) view).setBackground(drawable);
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


    public static void loadBackground(final View view, final String url, final int placeholderId) { //用于普通背景图片
        loadBackground(view, url, placeholderId, false);
    }

    public static void loadBlur(final ImageView view, final String url, final int placeholderId) {
        com.bumptech.glide.j<Bitmap> builder = getBitmapBuilder(view, url);
        // A null builder means the request could not be created; nothing is loaded.
        if (builder == null) {
            return;
        }

        builder.a(placeholderId)
                .h()
                .a(new e.a.a.a.b_2(20, 5))
                .a(view);
    }


    public static void loadBackground(final View view, final String url, final int placeholderId, final boolean notChangeBgWH) { //用于普通背景图片
        com.bumptech.glide.j<Bitmap> builder = getBitmapBuilder(view, url);
        if (builder == null) {
            return;
        }

        builder.a(placeholderId)
                .a(new e.a.a.a.b_2(20, 5))
                .a(new d_2<View, Bitmap>(view) {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, com.bumptech.glide.f.b.d_2<? super Bitmap> transition) {
                        // Same height rule as the rank icon: crop to the measured height only when
                        // one is known, else use the full bitmap.
                        if (notChangeBgWH) {
                            final int height = view.getMeasuredHeight();
                            if (height > 0) {
                                if (!bitmap.isRecycled()) {
                                    ((View) view).setBackground(new BitmapDrawable(view.getResources(), changeToGray(bitmap, height)));
                                }
                                return;
                            }

                        }
                        if (!bitmap.isRecycled()) {
                            ((View) view).setBackground(new BitmapDrawable(view.getResources(), changeToGray(bitmap, 0)));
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
     * localView always gets the plain image. target gets the blurred, darkened version, either
     * from the on-disk cache or built from the network result and then written to that cache for
     * the next call.
     */
    public static void loadRankIcon(final ImageView target, final String url, final int placeholderId, boolean notChangeBgWH, final ImageView localView) {
        c_2.a(localView)
                .a(url)
                .a(placeholderId)
                .a(j.a)
                .a(localView);
        File localBlurCache = getLocalBlurFile(url);
        // The cached file is used only if it exists and is readable; otherwise the blur is
        // produced again.
        if (localBlurCache != null && localBlurCache.exists() && localBlurCache.canRead()) {
            c_2.a(target)
                    .a(localBlurCache)
                    .a(j.a)
                    .a(target);
        } else {
            c_2.a(target)
                    .e()
                    .a(url)
                    .a(j.a).a(new e.a.a.a.b_2(20, 5))
                    .a(new com.bumptech.glide.f.a.c_2<Bitmap>() {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.f.b.d_2<? super Bitmap> transition) {
                            // With notChangeBgWH, the result is cropped to the target's measured
                            // height. If the view is not measured yet (height 0), this falls
                            // through to the uncropped path.
                            if (notChangeBgWH) {
                                final int height = target.getMeasuredHeight();
                                if (height > 0) {
                                    // A recycled bitmap cannot be drawn, so nothing is saved or
                                    // shown in that case.
                                    if (!bitmap.isRecycled()) {
                                        Bitmap newBitmap = changeToGray(bitmap, height);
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
     * Returns null when the cache directory can neither be created nor already exists. Callers
     * that test for null fall back to a network load.
     */
    private static File getLocalBlurFile(String url) {
        File cacheDir, filePath = null;
        cacheDir = VshowApplication.getInstance5().getApplicationContext().getCacheDir();

        filePath = new File(cacheDir, "image_cache_blur");

        // mkdirs() returns false when the directory is already there, so exists() is needed to
        // accept an existing directory.
        if (filePath.mkdirs() || filePath.exists()) {
            // One file per URL, keyed by the URL's MD5 with a fixed suffix, so the same URL always
            // maps to the same cached blur.
            String filename = UseOkHttp.getStringMD5(url) + "_blur.0";

            return new File(filePath, filename);
        }
        return null;

    }


    /**
     * Monkey runs get the source bitmap back untouched. Otherwise the output is half the source
     * width and half the (optionally capped) height. For example, 720x1280 with height 600 gives
     * 360x300. The source is drawn at 0,0 without scaling, so only its top-left part lands on the
     * smaller canvas.
     */
    private static Bitmap changeToGray(Bitmap bitmap, int height) {
        if (MonkeyUtils.isMonkey()) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // A positive height caps the rows used, so a view height of 0 (not yet measured) keeps the
        // full bitmap height.
        if (height > 0 && h > height) {
            h = height;
        }

        Bitmap bmpGrayScale = c_2.b(VshowApplication.getInstance5()).a().a(w / 2, h / 2, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayScale);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // Each of red, green and blue is scaled by 0.8 with no mixing between channels, and alpha
        // is kept as is. The effect is a 20% darkening, not a grey conversion. For example, a
        // channel value of 200 becomes 160.
        float[] matrixColor = {0.8f, 0, 0, 0, 0, 0, 0.8f, 0, 0, 0, 0, 0, 0.8f, 0, 0, 0, 0, 0, 1.0f, 0};
        ColorMatrix colorMatrix = new ColorMatrix(matrixColor);

        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorMatrixFilter);
        c.drawBitmap(bitmap, 0, 0, paint);
        return bmpGrayScale;
    }


    /**
     * Only on API 28 (Android P) and only for URLs ending exactly in ".jpg" or ".jpeg" does the
     * builder get the alternate settings. The check is case-sensitive, and a URL with a query
     * string after the extension takes the default branch.
     */
    private static <T> com.bumptech.glide.j<T> builderDecorator(com.bumptech.glide.j<T> builder, String url) {

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P
                && url != null && (url.endsWith(".jpg") || url.endsWith(".jpeg"))) {
            builder = builder.a(j.c)
                    .a(com.bumptech.glide.load.b_2.c);
        } else {
            builder = builder.a(j.a);
        }
        return builder;
    }

    /**
     * Returns null instead of throwing when building the request fails, for example when the
     * view's context can no longer start a load. Every caller must check for null.
     */
    private static com.bumptech.glide.j<Bitmap> getBitmapBuilder(View view, String url) {
        try {
            com.bumptech.glide.j<Bitmap> builder = c_2.c(view.getContext())
                    .e()
                    .a(url);
            builder = builderDecorator(builder, url);
            return builder;
        } catch (Exception e) {
            LannetroLog.logException(e);
        }
        return null;
    }

    /**
     * Same null-on-failure contract as getBitmapBuilder, but the request goes through GlideWith
     * and yields a Drawable.
     */
    private static com.bumptech.glide.j<Drawable> getDrawableBuilder(View view, String url) {
        try {
            com.bumptech.glide.j<Drawable> builder = GlideWith.with(view.getContext())
                    .b(url);
            builder = builderDecorator(builder, url);
            return builder;
        } catch (Exception e) {
            LannetroLog.logException(e);
        }
        return null;
    }

    public static void loadQuick(Fragment fragment, ImageView iv, String url) {

        try {
            com.bumptech.glide.j<Drawable> builder = c_2.a(fragment)
                    .a(url);
            builder = builderDecorator(builder, url);

            builder.a(g_2.HIGH)
                    .j()
                    .a(iv);
        } catch (Exception e) {
            LannetroLog.logException(e);
        }
    }

    public static void loadQuick(final ImageView iv, final String url, final int placeholderId) {
        loadQuick(iv, url, placeholderId, false, null);
    }

    /**
     * The URL is marked loading before the builder is made, so a null builder can still be
     * recorded as failed and the state never stays stuck in loading.
     */
    public static void loadQuick(final ImageView iv, final String url, final int placeholderId, final boolean needLog,
                                 final com.bumptech.glide.f.g_2<Drawable> loadListener) {
        if (needLog) {
            UrlStateCache.INSTANCE.markLoading(url);
        }

        final com.bumptech.glide.j<Drawable> builder = getDrawableBuilder(iv, url);
        if (builder == null) {
            if (needLog) {
                UrlStateCache.INSTANCE.markFailed(url);
            }
            return;
        }


        builder
                .a(g_2.HIGH)
                .a(placeholderId)
                .a(j.a)
                .l()
                .a(new com.bumptech.glide.f.g_2<Drawable>() {
                    @Override
                    public boolean onLoadFailed(q e, Object model, k<Drawable> target, boolean isFirstResource) {
                        if (needLog) {
                            UrlStateCache.INSTANCE.markFailed(url);
                        }
                        builder.a(j.b);
                        if (loadListener != null) {
                            loadListener.onLoadFailed(e, model, target, isFirstResource);
                        }
                        // Returning false keeps the library's own failure handling for the target.
                        // The caller's listener is still told first.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, k<Drawable> target, com.bumptech.glide.load.a_2 dataSource, boolean isFirstResource) {
                        if (needLog) {
                            UrlStateCache.INSTANCE.markLoaded(url);
                        }
                        // The drawable is set here as well as by the target, so it shows even if
                        // the target's own handling is skipped. Returning false keeps that default
                        // handling.
                        iv.setImageDrawable(resource);
                        if (loadListener != null) {
                            loadListener.onResourceReady(resource, model, target, dataSource, isFirstResource);
                        }
                        return false;
                    }
                })
                .j()
                .a(iv);
    }


    public static k load(ImageView iv, String url, int placeholderId) {
        com.bumptech.glide.j<Drawable> builder = getDrawableBuilder(iv, url);
        if (builder == null) {
            return null;
        }
        return builder.a(placeholderId)
                .h()
                .a(iv);
    }

    public static k load(ImageView iv, String url, int placeholderId, final boolean needLog,
                          final com.bumptech.glide.f.g_2<Drawable> loadListener) {
        com.bumptech.glide.j<Drawable> builder = getDrawableBuilder(iv, url);
        if (builder == null) {
            if (needLog) {
                UrlStateCache.INSTANCE.markFailed(url);
            }
            return null;
        }
        return builder.a(placeholderId)
                .h()
                .a(loadListener)
                .a(iv);
    }

    public static k load(final ImageView iv, final String url, Drawable placeHolderDrawable) {
        com.bumptech.glide.j<Drawable> builder = getDrawableBuilder(iv, url);
        if (builder == null) {
            return null;
        }
        return builder.b(placeHolderDrawable)
                .h()
                .a(iv);
    }

    public static k loadMusic(final ImageView iv, final String url, final int placeholderId) {

        com.bumptech.glide.j<Drawable> builder = getDrawableBuilder(iv, url);
        if (builder == null) {
            return null;
        }
        return builder.a(placeholderId)
                .j()
                .a(iv);
    }


    /**
     * 加载MV封面
     */
    public static void loadMvCover(final ImageView iv, final String url, final int placeholderId, final boolean needLog) {
        // On success the ImageView's background is cleared, so a background used as a placeholder
        // does not show behind the cover.
        loadMvCover(iv, url, placeholderId, needLog, new com.bumptech.glide.f.g_2<Drawable>() {
            @Override
            public boolean onLoadFailed(q e, Object model, k<Drawable> target, boolean isFirstResource) {
                if (needLog) {
                    UrlStateCache.INSTANCE.markFailed(url);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource,
                                           Object model,
                                           k<Drawable> target,
                                           com.bumptech.glide.load.a_2 dataSource,
                                           boolean isFirstResource) {
                if (needLog) {
                    UrlStateCache.INSTANCE.markLoaded(url);
                }
                iv.setBackground(null);
                return false;
            }
        });
    }

    public static void loadMvCover(final ImageView iv, final String url, final int placeholderId, final boolean needLog,
                                   com.bumptech.glide.f.g_2<Drawable> loadListener) {
        // Mirrors loadQuick: the URL is marked loading before the builder is created, so a null
        // builder is recorded as failed.
        if (needLog) {
            UrlStateCache.INSTANCE.markLoading(url);
        }
        com.bumptech.glide.j<Drawable> builder = getDrawableBuilder(iv, url);
        if (builder == null) {
            if (needLog) {
                UrlStateCache.INSTANCE.markFailed(url);
            }
            return;
        }
        builder.a(placeholderId)
                .b(true)
                .h()
                .a(loadListener)
                .a(iv);
    }

    public static void loadCover(final ImageView iv, final String url, final int placeholderId, com.bumptech.glide.f.g_2<Drawable> loadListener) {
        com.bumptech.glide.j<Drawable> builder = getDrawableBuilder(iv, url);
        if (builder == null) {
            return;
        }
        builder.a(placeholderId)
                .b(true)
                .h()
                .a(loadListener)
                .a(iv);
    }

    public static void loadCoverFitCenter(final ImageView iv, final String url, final int placeholderId,
                                          com.bumptech.glide.f.g_2<Drawable> loadListener) {
        com.bumptech.glide.j<Drawable> builder = getDrawableBuilder(iv, url);
        if (builder == null) {
            return;
        }
        builder.a(placeholderId)
                .b(true)
                .j()
                .a(loadListener)
                .a(iv);
    }

    public static void showNotification(final Context context,
                                        final String url, final int placeholderId,
                                        com.bumptech.glide.f.a.h_2 target, com.bumptech.glide.f.g_2<Bitmap> listener) {
        com.bumptech.glide.j<Bitmap> builder = c_2.c(context)
                .e()
                .a(url);
        builder = builderDecorator(builder, url);

        builder.a(placeholderId)
                .b(placeholderId)
                .h()
                .a(listener)
                .a(target);
    }

    public static void getNotificationCover(Context context, String url, BitmapCallback mGlideCallBack) {
        com.bumptech.glide.j<Bitmap> builder = c_2.c(context)
                .e()
                .a(url);
        builder = builderDecorator(builder, url);
        builder
                .h()
                .a(new com.bumptech.glide.f.g_2<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(q e, Object model, k<Bitmap> target, boolean isFirstResource) {
                        // Failures reach the callback through this listener. Success is delivered
                        // by the target below, so this method returns false without acting.
                        mGlideCallBack.onFailed();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, k<Bitmap> target, com.bumptech.glide.load.a_2 dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .a(new com.bumptech.glide.f.a.c_2<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.f.b.d_2<? super Bitmap> transition) {
                        // A null bitmap is reported as a failure rather than as a success.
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
     * A null url is treated as an empty string, so the later string checks cannot throw.
     */
    public static boolean loadAvatar(ImageView iv, String url, final Drawable placeHolderDrawable, final com.bumptech.glide.f.g_2<Drawable> loadListener) {

        if (url == null)
            url = "";

        try {
            // The id is the text between "asid=" and "&height". For example,
            // "...asid=123&height=50" gives "123", and the URL is replaced by the Graph picture
            // URL for that id. If "&height" comes before "asid=", substring throws, the exception
            // is swallowed and the URL is left unchanged.
            if (url.contains("asid=") && url.contains("&height")) {
                String asId = url.substring(url.indexOf("asid=") + 5, url.indexOf("&height"));
                if (!TextUtils.isEmpty(asId))
                    url = "http://graph.facebook.com/" + asId + "/picture?type=large";
            }
        } catch (Exception ignored) {
        }
        com.bumptech.glide.j<Drawable> builder1 = getDrawableBuilder(iv, url);
        if (builder1 == null) {
            return false;
        }
        if (loadListener != null) {
            builder1 = builder1.a(loadListener);
        }
        boolean oval = false;
        builder1.b(placeHolderDrawable)
                .l()
                .j()
                .a(iv);
        // The return value does not report whether the image loaded. It is true only for a
        // non-empty URL when oval avatars are enabled, and it is decided after the load has been
        // started.
        if (!TextUtils.isEmpty(url)
                && CommonUtils.isOvalAvatarEnabled(iv.getContext())) {
            oval = true;
        }
        return oval;
    }

    public static void loadAvatar(ImageView iv, String url) {
        loadAvatar(iv, url, null);
    }

    /**
     * The image already shown is reused as the placeholder so a reload does not flash. The default
     * avatar is used when nothing is shown yet or the URL is empty.
     */
    public static boolean loadAvatar(ImageView iv, String url, com.bumptech.glide.f.g_2<Drawable> loadListener) {
        Drawable drawable = iv.getDrawable();
        if (drawable == null || TextUtils.isEmpty(url)) {
            drawable = DrawableCache.getInstance().getDrawable2(iv.getContext(), R.drawable.icon_default_avatar);

        }
        return loadAvatar(iv, url, drawable, loadListener);
    }

    public static void loadFile(ImageView iv, String filePath, int placeholderId) {
        c_2.c(iv.getContext()).
                a(new File(filePath))
                .a(placeholderId)
                .a(iv);
    }

    public static void loadRoundCornerWithCenterCrop(ImageView iv, String imgUrl, int placeholder, int radius) {
        aa transformation = new aa(radius);
        c_2.c(iv.getContext())
                .a(imgUrl)
                .a(new n[]{new i_2(), transformation})
                .a(placeholder)
                .a(iv);
    }

    public static void loadTopRoundCorner(ImageView iv, String imgUrl, int placeholder, int radius) {
        s transformation = new s(radius, radius, 0, 0);
        c_2.c(iv.getContext())
                .a(imgUrl)
                .a(new n[]{new i_2(), transformation})
                .a(placeholder)
                .a(iv);
    }


    public static void loadBitmapRoundCornerLeft(ImageView iv, Bitmap bitmap, int placeholder, int radius) {
        s transformation = new s(radius, 0, 0, radius);
        c_2.c(iv.getContext())
                .a(bitmap)
                .a(new n[]{new i_2(), transformation})
                .a(placeholder)
                .a(iv);
    }

    public static void loadBitmapRoundCornerRight(ImageView iv, Bitmap bitmap, int placeholder, int radius) {
        s transformation = new s(0, radius, radius, 0);
        c_2.c(iv.getContext())
                .a(bitmap)
                .a(new n[]{new i_2(), transformation})
                .a(placeholder)
                .a(iv);
    }

    public static void loadBitmap(ImageView iv, Bitmap bitmap, int placeholder) {
        c_2.c(iv.getContext())
                .a(bitmap)
                .a(new i_2())
                .a(placeholder)
                .a(iv);
    }


    public static void loadFileRoundCornerLeft(ImageView iv, File file, int placeholder, int radius) {
        s transformation = new s(radius, 0, 0, radius);
        c_2.c(iv.getContext())
                .a(file)
                .a(new n[]{new i_2(), transformation})
                .a(placeholder)
                .a(iv);
    }

    public static void loadFileRoundCornerRight(ImageView iv, File file, int placeholder, int radius) {
        s transformation = new s(0, radius, radius, 0);
        c_2.c(iv.getContext())
                .a(file)
                .a(new n[]{new i_2(), transformation})
                .a(placeholder)
                .a(iv);
    }

    public static void loadFile(ImageView iv, File file, int placeholder) {
        c_2.c(iv.getContext())
                .a(file)
                .a(new i_2())
                .a(placeholder)
                .a(iv);
    }

    public static void loadDim(ImageView iv, String imgUrl, int placeholder) {
        c_2.c(iv.getContext())
                .a(imgUrl)
                .a(j.a)
                .l()
                .a(new DimTransformation(iv.getContext(), 0xB21A1D2F))
                .a(iv);
    }

    public static void loadBadge(final TextView targetView, String url) {
        c_2.c(targetView.getContext())
                .a(url)
                .a(j.e)
                .l()
                .a(new d_2<TextView, Drawable>(targetView) {
                    @Override
                    public void onResourceReady(Drawable drawable, com.bumptech.glide.f.b.d_2<? super Drawable> transition) {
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

    public static void load(final CircularImageView targetView, String url) {
        c_2.c(targetView.getContext())
                .e()
                .a(url)
                .a(j.a)
                .l()
                .a(new d_2<CircularImageView, Bitmap>(targetView) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.f.b.d_2<? super Bitmap> transition) {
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
     * Integer.MIN_VALUE for both sizes asks for the original image dimensions, so the downloaded
     * file is not resized.
     */
    public static com.bumptech.glide.f.c_2<File> download(Context context, String url, com.bumptech.glide.f.g_2<File> listener) {
        com.bumptech.glide.f.c_2<File> target = c_2.c(context)
                .a(File.class)
                .a(DOWNLOAD_IMAGE_OPTIONS)
                .a(url)
                .a(listener)
                .a(Integer.MIN_VALUE, Integer.MIN_VALUE);

        return target;
    }

    public static com.bumptech.glide.f.c_2<Bitmap> load(Context context, String url, com.bumptech.glide.f.g_2<Bitmap> listener) {
        com.bumptech.glide.f.c_2<Bitmap> target = c_2.c(context)
                .e()
                .a(url)
                .a(listener)
                .b();

        return target;
    }


    public static void preload(Context context, String url) {
        c_2.c(context)
                .a(url)
                .c();
    }


    /**
     * The drawable cache is cleared even when context is null or the library trim throws, since
     * that exception is swallowed.
     */
    public static void trimMemory(Context context, int level) {
        try {
            if (context != null) {
                c_2.b(context).a(level);
            }
        } catch (Exception ignored) {
        }
        DrawableCache.getInstance().clear();
    }

    public static void load(Context context, Uri uri, ImageView targetView) {
        c_2.c(context)
                .a(uri)
                .a(targetView);
    }

    public static void load(final ImageView iv, final String url) {
        c_2.c(iv.getContext())
                .a(url)
                .h()
                .a(iv);
    }

    public static void LoadImageAndBackground(String url, ImageView targetView, View backgroundView) {
        LoadImageAndBackground(url, targetView, backgroundView, false);
    }

    public static void LoadImageAndBackground(String url, ImageView targetView, View backgroundView, boolean needLog) {
        LoadImageAndBackground(url, targetView, backgroundView, needLog, null);
    }

    /**
     * The URL is marked loading first, then marked loaded or failed from the target callbacks.
     */
    public static void LoadImageAndBackground(final String url, final ImageView iv, final View bgTarget,
                                              final boolean needLog,
                                              final d_2<ImageView, Bitmap> loadListener) {
        if (needLog) {
            UrlStateCache.INSTANCE.markLoading(url);
        }
        c_2.c(iv.getContext())
                .e()
                .a(url)
                .a(0)
                .l()
                .h()
                .a(new d_2<ImageView, Bitmap>(iv) {
                    @Override
                    protected void onResourceCleared(Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.f.b.d_2<? super Bitmap> transition) {
                        if (needLog) {
                            UrlStateCache.INSTANCE.markLoaded(url);
                        }
                        if (loadListener != null) {
                            // The caller's listener is notified before the bitmap is placed in the
                            // view.
                            loadListener.onResourceReady(resource, transition);
                        }
                        iv.setImageDrawable(new BitmapDrawable(iv.getResources(), resource));
                        // tint the background with a colour picked from the loaded image
                        androidx.j.a.b_2.a(resource)
                                .a((palette) -> {
                                    androidx.j.a.b_2.d_2 swatch = CommonUtils.getPreferredIconEntry(palette);
                                    if (swatch != null) {
                                        bgTarget.setBackgroundColor(swatch.a());
                                    }
                                });

                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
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
     * Reads the disk LRU cache through private fields named engine, diskCacheProvider and
     * diskLruCache, and returns its size when the object has the expected type.
     */
    public static long getDiskCacheSize(Context context) {
        c_2 instance = c_2.b(context);
        Class<? extends c_2> clazz = instance.getClass();
        try {
            Field enginField = clazz.getDeclaredField("engine");
            enginField.setAccessible(true);
            com.bumptech.glide.load.b.k engine = (com.bumptech.glide.load.b.k) enginField.get(c_2.b(context));

            Field diskCacheFactoryField = engine.getClass().getDeclaredField("diskCacheProvider");
            diskCacheFactoryField.setAccessible(true);
            Object diskCacheProvider = diskCacheFactoryField.get(engine);

            Method getDiskCacheMethod = diskCacheProvider.getClass().getDeclaredMethod("getDiskCache");
            getDiskCacheMethod.setAccessible(true);
            Object diskCache = getDiskCacheMethod.invoke(diskCacheProvider);

            Field mDiskLruCacheFactoryField = diskCache.getClass().getDeclaredField("diskLruCache");
            mDiskLruCacheFactoryField.setAccessible(true);
            Object diskLruCache = mDiskLruCacheFactoryField.get(diskCache);

            if (diskLruCache instanceof com.bumptech.glide.a.a_2) {
                return ((com.bumptech.glide.a.a_2) diskLruCache).a();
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
        // If reflection fails or the cache has an unexpected type, the result is the summed length
        // of every file in the cache directory.
        return FileUtils2
                .sumFileLength(com.bumptech.glide.c_2.a(context), (FilenameFilter) null);

    }

    /**
     * Runs the library's cache clearing off the main thread. It returns false when no context, or
     * only a null one, is passed.
     */
    public static class RecycleAsyncTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context[] params) {
            if (params == null || params.length <= 0) {
                return false;
            }
            Context context = params[0];
            if (context == null) {
                return false;
            }

            c_2.b(context).g();
            return true;
        }

        /**
         * Uses the thread-pool executor so this task does not wait behind other AsyncTasks on the
         * default serial executor.
         */
        AsyncTask<Context, Void, Boolean> executeTask(Context... contexts) {
            return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contexts);
        }
    }
}
