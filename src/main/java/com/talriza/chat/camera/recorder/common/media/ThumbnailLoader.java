package com.talriza.chat.camera.recorder.common.media;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;


import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes thumbnails of gallery media (by MediaStore id) on a worker thread and hands them back on
 * the main thread together with the media's key, so a late result can be matched to its item.
 */
public class ThumbnailLoader {

    public interface ThumbnailCallback {
        void onThumbnail(int key, Bitmap bitmap);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public ThumbnailLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Key of one media item: its kind ({@link MediaLoader#TYPE_VIDEO} or {@link MediaLoader#TYPE_PHOTO})
     * and its MediaStore id.
     */
    public static int getThumbnailId(int type, int id) {
        return (id << 1) | (type & 1);
    }

    /**
     * Loads the thumbnail of one item; sizeIndex 0 is the mini kind, anything else the micro kind.
     */
    public void loadThumbnail(int type, int id, int sizeIndex, ThumbnailCallback callback) {
        ExecutorService service = executor;
        if (service == null || service.isShutdown()) {
            return;
        }
        final int key = getThumbnailId(type, id);
        final int kind = sizeIndex == 0 ? MediaStore.Images.Thumbnails.MINI_KIND : MediaStore.Images.Thumbnails.MICRO_KIND;
        service.submit(() -> {
            Bitmap bitmap = null;
            try {
                ContentResolver resolver = context.getContentResolver();
                if (type == MediaLoader.TYPE_VIDEO) {
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, id, kind, null);
                } else {
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, id, kind, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap result = bitmap;
            if (result != null && callback != null) {
                mainHandler.post(() -> callback.onThumbnail(key, result));
            }
        });
    }

    /** Stops the worker; later requests are ignored. */
    public void release() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
    }
}
