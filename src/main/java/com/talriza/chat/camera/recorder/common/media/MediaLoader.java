package com.talriza.chat.camera.recorder.common.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.galviza.utils.JSONSupport;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.me.common.listener.CountChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Reads the phone's videos and/or photos from MediaStore on a background thread, newest first,
 * and hands them to the listeners on the main thread in batches.
 * Media types: {@link #TYPE_VIDEO} 0 videos, {@link #TYPE_PHOTO} 1 photos, 2 both.
 */
public class MediaLoader {
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_ALL = 2;
    private static final int BATCH_SIZE = 30;

    public interface OnCompleteListener {
        void onComplete();
    }

    public interface OnLoadListener {
        void onLoad(List<MediaInfo> list);
    }

    public interface OnLoadStartCallback {
        void onLoadStart();
    }

    public interface OnListCallback {
        void onList(List<MediaInfo> list);
    }

    public interface OnEmptyCallback {
        void onEmpty();
    }

    private final Context context;
    private final JSONSupport jsonSupport;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int mediaType = TYPE_ALL;
    private long minDuration = 0;
    private long maxDuration = Long.MAX_VALUE;
    private OnCompleteListener onCompleteListener;
    private OnLoadListener onLoadListener;
    private CountChangeListener countChangeListener;
    private OnLoadStartCallback loadStartCallback;
    private OnListCallback listCallback;
    private OnEmptyCallback emptyCallback;
    private volatile boolean cancelled;
    private volatile int generation;
    private final ThreadLocal<Integer> runGeneration = new ThreadLocal<>();
    private Future<?> task;

    public MediaLoader(Context context, JSONSupport jsonSupport) {
        this.context = context.getApplicationContext();
        this.jsonSupport = jsonSupport;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /** Videos shorter than min or longer than max (ms) are left out. */
    public void setDurationRange(long min, long max) {
        this.minDuration = min;
        this.maxDuration = max;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    public void setOnCountChangeListener(CountChangeListener listener) {
        this.countChangeListener = listener;
    }

    public void setOnLoadStartCallback(OnLoadStartCallback callback) {
        this.loadStartCallback = callback;
    }

    public void setOnListCallback(OnListCallback callback) {
        this.listCallback = callback;
    }

    public void setOnEmptyCallback(OnEmptyCallback callback) {
        this.emptyCallback = callback;
    }

    /** Starts reading; a read already running is left to finish. */
    public synchronized void load() {
        if (task != null && !task.isDone()) {
            return;
        }
        cancelled = false;
        final int gen = ++generation;
        task = ExecutorManager.getInstance().getBackgroundExecutor().submit(() -> {
            runGeneration.set(gen);
            readAll();
        });
    }

    /** Stops a running read; nothing more is delivered. */
    public synchronized void stop() {
        cancelled = true;
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    public void release() {
        stop();
        onCompleteListener = null;
        onLoadListener = null;
        countChangeListener = null;
        loadStartCallback = null;
        listCallback = null;
        emptyCallback = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void readAll() {
        post(() -> {
            if (loadStartCallback != null) loadStartCallback.onLoadStart();
        });
        List<MediaInfo> all = new ArrayList<>();
        try {
            if (mediaType == TYPE_VIDEO || mediaType == TYPE_ALL) {
                all.addAll(query(true));
            }
            if (mediaType == TYPE_PHOTO || mediaType == TYPE_ALL) {
                all.addAll(query(false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isCancelled()) {
            return;
        }
        if (mediaType == TYPE_ALL) {
            // newest first across both kinds
            Collections.sort(all, (a, b) -> Long.compare(b.startTime, a.startTime));
        }
        for (int i = 0; i < all.size(); i++) {
            all.get(i).index = i;
        }
        for (int start = 0; start < all.size(); start += BATCH_SIZE) {
            final List<MediaInfo> batch = new ArrayList<>(all.subList(start, Math.min(all.size(), start + BATCH_SIZE)));
            final int count = Math.min(all.size(), start + BATCH_SIZE);
            post(() -> {
                if (onLoadListener != null) onLoadListener.onLoad(batch);
                if (countChangeListener != null) countChangeListener.update(count);
            });
        }
        final List<MediaInfo> result = all;
        post(() -> {
            if (listCallback != null) listCallback.onList(result);
            if (result.isEmpty() && emptyCallback != null) emptyCallback.onEmpty();
            if (onCompleteListener != null) onCompleteListener.onComplete();
        });
    }

    private void post(Runnable runnable) {
        if (!isCancelled()) {
            final int gen = runGeneration.get();
            mainHandler.post(() -> {
                if (!cancelled && gen == generation) runnable.run();
            });
        }
    }

    private boolean isCancelled() {
        Integer gen = runGeneration.get();
        return cancelled || gen == null || gen != generation;
    }

    private List<MediaInfo> query(boolean video) {
        List<MediaInfo> list = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATE_ADDED};
        String selection = MediaStore.MediaColumns.SIZE + ">0";
        try (Cursor cursor = resolver.query(uri, projection, selection, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext() && !isCancelled()) {
                MediaInfo info = new MediaInfo();
                info.id = cursor.getInt(0);
                info.filePath = cursor.getString(1);
                info.mimeType = cursor.getString(2);
                info.title = cursor.getString(3);
                info.startTime = cursor.getLong(4) * 1000L;
                info.type = video ? TYPE_VIDEO : TYPE_PHOTO;
                if (video) {
                    info.duration = cursor.getInt(5);
                    if (info.duration < minDuration || info.duration > maxDuration) {
                        continue;
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && info.filePath == null) {
                    info.filePath = ContentUris.withAppendedId(uri, info.id).toString();
                }
                list.add(info);
            }
        }
        return list;
    }
}
