/*
 * Memory cache of thumbnails keyed by ThumbnailManager.buildFrameKey strings, capped at an eighth
 * of the maximum heap, measured in bitmap bytes. Bitmaps leaving the cache are recycled, so a
 * bitmap read earlier can become unusable, and callers check isRecycled.
 */
package com.talriza.chat.camera.edit.thumbnail;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThumbnailPool {
    private CopyOnWriteArrayList<String> keyOrder = new CopyOnWriteArrayList<>();
    private Map<String, String> aliases = new ConcurrentHashMap<>();
    private volatile androidx.collection.LruCache<String, Bitmap> pool;


    public ThumbnailPool() {
        // init memory pool
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // use memory max size as 1/8.
        final int memoryCacheSize = maxMemory / 8;
        pool = new androidx.collection.LruCache<String, Bitmap>(memoryCacheSize) {
            // 计算出要缓存的每张图片的大小
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);

                if (oldValue != null) {
                    oldValue.recycle();
                }
                Log.e("ThumbnailPool", " removed  " + key);
            }
        };
    }


    /**
     * A null key or bitmap is ignored. Putting an existing key replaces and recycles the old
     * bitmap, and keyOrder gets the key appended each time, duplicates included.
     */
    public synchronized void putFrame(String key, String aliasKey, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        pool.put(key, bitmap);
        keyOrder.add(key);
        aliases.put(aliasKey, key);
        Log.e("ThumbnailPool", " put  " + key);
    }

    public Bitmap getFrame(String key) {
        return pool.get(key);
    }


    /**
     * Counts consecutive cached frames from startPosition in microseconds, stepping frameDuration
     * ms, up to the clip duration, and stops at the first miss. Duration 3000, step 1000 and start
     * 0 checks 0, 1000000, 2000000 and 3000000.
     */
    public int countFrames(VideoClip clip, long frameDuration, long startPosition) {
        int counter = 0;
        long position = startPosition;
        while (position <=  ((long) clip.getDuration()) * 1000) {
            String key = ThumbnailManager.buildFrameKey(clip.getPath(), position);
            Bitmap cached = pool.get(key);
            if (cached != null  && ! cached.isRecycled()) {
                counter++;
            } else {
                break;
            }
            position += 1000 * frameDuration;
        }
        return counter;
    }
}
