/*
 * Downloads images through the cache library and groups several downloads into one callback.
 * loadBitmap fetches a single URL with caching and 10-second timeouts and reports back through
 * BitmapCallback, with null in place of the bitmap on failure. loadBitmaps starts one loadBitmap
 * per URL, collects the results into a map keyed by URL and fires BitmapsCallback once the shared
 * counter reaches zero.
 */
package com.transsion.push.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.transsion.core.AppContextHolder;
import com.transsion.cache.CacheFactory;
import com.transsion.image.callback.ImageLoadCallback;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class ImageLoader {

    interface BitmapCallback {
        void onBitmapLoaded(String url, Bitmap bitmap);
    }

    interface BitmapsCallback {
        void onAllLoaded(HashMap<String, Bitmap> bmps);
    }

    private static void loadBitmap(final int type, final String url, final BitmapCallback callback) {
        Context context = null;
        try {
            context = AppContextHolder.getContext();
        } catch (Exception e) {
            // Without an application context the load is skipped, but the caller still gets its
            // callback with a null bitmap, so a waiting counter still decrements.
            if (callback != null) callback.onBitmapLoaded(url, null);
            return;
        }
        CacheFactory.create(context)
                .useCache(true)
                .debug(AppContextHolder.isDebug())
                .connectTimeout(10 * 1000)
                .readTimeout(10 * 1000)
                .url(url)
                .build()
                .fetch(new ImageLoadCallback() {
            @Override
            public void onSuccess(int loadState, Bitmap bitmap) {
                PushLogUtils.LOG.i("image download complete, url:" + url);
                if (callback != null) {
                    // Type 3 bitmaps are passed through BitmapUtils.scaleToScreen; if that throws,
                    // the caller receives null rather than the unscaled image.
                    if (type == 3) {
                        try {
                            Context appContext = AppContextHolder.getContext();
                            callback.onBitmapLoaded(url, BitmapUtils.scaleToScreen(appContext, bitmap));
                        } catch (Exception e) {
                            callback.onBitmapLoaded(url, null);
                        }
                    } else {
                        callback.onBitmapLoaded(url, bitmap);
                    }
                }
            }

            @Override
            public void onFailure(int loadState, Bitmap bitmap, Throwable t) {
                PushLogUtils.LOG.e("image download fail, url:" + url);
                if (callback != null) callback.onBitmapLoaded(url, null);
            }
        });
    }

    public static void loadBitmaps(final int type, final List<String> urls, final BitmapsCallback callback) {
        // Failed loads are stored as null values. Duplicate URLs share one key, so two identical
        // URLs give a map of one entry while the counter still counts both.
        final HashMap <String, Bitmap> bitmaps = new HashMap<>();
        // The counter starts at the full list size; an empty URL counts as done without a load.
        // With an empty list, onAllLoaded is never called.
        final AtomicInteger count = new AtomicInteger(urls.size());
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                if (count.decrementAndGet() == 0) {
                    callback.onAllLoaded(bitmaps);
                }
                continue;
            }
            loadBitmap(type, url, new BitmapCallback() {
                @Override
                public void onBitmapLoaded(String url, Bitmap bitmap) {
                    bitmaps.put(url, bitmap);
                    // Whichever callback brings the count to zero fires onAllLoaded; with three
                    // URLs, the third completion in any order sees 0.
                    int curCount = count.decrementAndGet();
                    if (curCount == 0) {
                        callback.onAllLoaded(bitmaps);
                    }
                }
            });
        }
    }

}
