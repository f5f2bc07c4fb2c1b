/*
 * Keeps drawables loaded from resource ids in one process-wide LRU cache capped at about 3 MB.
 * getDrawable looks an id up, and on a miss loads it through getDrawable2 and stores any non-null
 * result; clear empties the cache. Entries are weighed in kilobytes by calculateSize, so the limit
 * of 3 * 1024 units means 3072 KB, and the least recently used entries are evicted once the total
 * would pass it.
 */
package com.talriza.chat.base.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.LruCache;

import com.talriza.chat.base.app.BaseApplication;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.DeviceUtils;

/**
 * Drawable 内存缓存
 */
public class DrawableCache {

    private static DrawableCache instance;
    // 3M
    private final LruCache<Integer, Drawable> cache = new LruCache<Integer, Drawable>(3 * 1024) {

        /**
         * Measure item size in kilobytes rather than units which is more
         * practical for a bitmap cache
         */
        @Override
        protected int sizeOf(Integer resId, Drawable drawable) {
            return calculateSize(resId, drawable);
        }

        // Weighs a drawable in KB: bitmap drawables by their pixel memory, colour drawables and
        // any other type as 1, and layer drawables as 1 plus each layer's weight. For example,
        // layers holding bitmaps of 40 KB and 10 KB plus one colour layer weigh 1 + 40 + 10 + 1 =
        // 52.
        protected int calculateSize(Integer resId, Drawable drawable) {
            if (drawable instanceof BitmapDrawable) {
                return getBitmapSize((BitmapDrawable) drawable);
            }
            if (drawable instanceof ColorDrawable) {
                return 1;
            }

            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                int size = 1;
                int count = layerDrawable.getNumberOfLayers();
                for (int i = 0; i < count; i++) {
                    Drawable d = layerDrawable.getDrawable(i);
                    if (d instanceof BitmapDrawable) {
                        size += getBitmapSize((BitmapDrawable) d);
                    } else {
                        size += 1;
                    }
                }

                return size;
            }
            return 1;
        }
    };

    /**
     * Creates the single instance on first use; the second null check inside the lock stops two
     * threads that both saw null from building two caches.
     */
    public static DrawableCache getInstance() {
        if (instance == null) {
            synchronized (DrawableCache.class) {
                if (instance == null) {
                    instance = new DrawableCache();
                }
            }
        }
        return instance;
    }

    private DrawableCache() {
    }

    public void clear() {
        if (cache != null) {
            cache.evictAll();
            LannetroLog.logDebug("Memory cache cleared");
        }
    }

    /**
     * Converts the byte count to whole KB, rounding down but never below 1, so a null bitmap or
     * one under 1024 bytes still weighs 1; e.g. a 100x100 ARGB_8888 bitmap is 40000 bytes, giving
     * 39.
     */
    @TargetApi(19)
    private int getBitmapSize(BitmapDrawable value) {
        Bitmap bitmap = value.getBitmap();
        // From KitKat onward use getAllocationByteCount() as allocated bytes can
        // potentially be bigger than bitmap byte count.
        int size;
        if (bitmap != null) {
            if (DeviceUtils.isKitKatOrLater()) {
                size = bitmap.getAllocationByteCount();
            } else {
                if (DeviceUtils.isHoneycombOrLater()) {
                    size = bitmap.getByteCount();
                } else {
                    size = bitmap.getRowBytes() * bitmap.getHeight();
                }
            }
        } else {
            size = 0;
        }
        int result = size / 1024;
        return result == 0 ? 1 : result;
    }

    /** The drawable of imgresId from the cache, loaded (and cached) on first use. */
    public Drawable getDrawable(Context context, int imgresId) {
        // Keyed by resource id, so callers asking for the same id share one Drawable object while
        // it stays cached.
        Drawable drawable = cache.get(imgresId);
        if (drawable == null) {
            drawable = getDrawable2(context, imgresId);
            if (drawable != null) {
                cache.put(imgresId, drawable);
            }
        }
        return drawable;
    }

    @SuppressWarnings("deprecation")
    public Drawable getDrawable2(Context context, int imgresId) {
        // A null context falls back to the application instance; if that is also null, null is
        // returned and getDrawable stores nothing.
        if (context == null) {
            context = BaseApplication.getInstance();
        }
        if (context == null) {
            return null;
        }
        return context.getResources().getDrawable(imgresId);
    }
}
