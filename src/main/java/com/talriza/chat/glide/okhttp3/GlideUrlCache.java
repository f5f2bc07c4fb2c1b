/*
 * Tracks which URLs are being downloaded so that later Glide loads for the same URL can wait on
 * that download instead of starting their own. addDownloading marks a URL as in flight.
 * isDownloading checks the URL and, if it is in flight, parks the caller's callback. onDataReady
 * or onFailure then notifies every callback parked for that URL, and cleanup or cancel forgets the
 * URL. onFailure only notifies, so removal after a failure is left to cleanup or cancel. All queue
 * and map access in these methods is done while holding queueLOCK.
 */
package com.talriza.chat.glide.okhttp3;

import android.text.TextUtils;

import com.bumptech.glide.load.data.DataFetcher;
import com.talriza.chat.base.log.LannetroLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class GlideUrlCache {
    /**
     * Volatile so that double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile GlideUrlCache mInstance;
    private static final String TAG = "GlideUrlCache";
    private static final Object LOCK = new Object();
    private static final Object queueLOCK = new Object();
    /**
     * Created on first addDownloading. It may hold duplicates, and queue.remove drops only one
     * copy: adding "a" twice and cleaning up once leaves "a" still marked as downloading.
     */
    private Queue<String> queue = null;
    /**
     * Keyed by callback, so one callback waits on at most one URL, and registering it again for
     * another URL replaces the earlier URL.
     */
    private ConcurrentHashMap<DataFetcher.DataCallback<? super InputStream>, String> mapCallback;

    private GlideUrlCache() {

    }

    public static GlideUrlCache getInstance() {
        if (mInstance == null) {
            synchronized (LOCK) {
                if (mInstance == null) {
                    mInstance = new GlideUrlCache();
                }
            }
        }
        return mInstance;
    }

    /**
     * The check and the registration happen under the same lock that onDataReady holds while it
     * notifies. A callback therefore either joins before the fan-out or finds the URL already gone
     * and returns false.
     */
    public boolean isDownloading(String url, final DataFetcher.DataCallback<? super InputStream> callback) {
        synchronized (queueLOCK) {
            final boolean contains = queue != null && queue.contains(url);
            if (contains) {
                addCallback(url, callback);
            }
            return contains;
        }
    }

    /**
     * Callers must already hold queueLOCK, because the lazy creation of the map is not otherwise
     * guarded.
     */
    private void addCallback(String url, final DataFetcher.DataCallback<? super InputStream> callback) {
        if (mapCallback == null) {
            mapCallback = new ConcurrentHashMap<>();
        }
        mapCallback.put(callback, url);
    }

    public void onFailure(String url, IOException e) {
        synchronized (queueLOCK) {
            LannetroLog.logErrorWithTag(TAG, "GlideUrlCache" + "url:" + url + " e:" + e);
            if (mapCallback == null) {
                return;
            }
            for (Map.Entry<DataFetcher.DataCallback<? super InputStream>, String> entry : mapCallback.entrySet()) {
                if (TextUtils.equals(entry.getValue(), url)) {
                    // Each callback is guarded separately, so one that throws does not stop the
                    // others from being told.
                    try {
                        entry.getKey().onLoadFailed(e);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    public void onDataReady(String url, InputStream stream) {
        synchronized (queueLOCK) {
            if (mapCallback == null) {
                cleanup(url);
                return;
            }
            for (Map.Entry<DataFetcher.DataCallback<? super InputStream>, String> entry : mapCallback.entrySet()) {
                if (TextUtils.equals(entry.getValue(), url)) {
                    try {
                        // Every matching callback receives the same stream instance.
                        entry.getKey().onDataReady(stream);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // cleanup takes queueLOCK again, which works because the current thread already holds
            // it and Java monitors are reentrant.
            cleanup(url);
        }
    }

    public void cancel(String url) {
        cleanup(url);
    }

    public void cleanup(String url) {
        synchronized (queueLOCK) {
            if (queue != null) {
                queue.remove(url);
            }
            if (mapCallback == null) {
                return;
            }
            List<DataFetcher.DataCallback<? super InputStream>> cb = new ArrayList<>();
            for (Map.Entry<DataFetcher.DataCallback<? super InputStream>, String> entry : mapCallback.entrySet()) {
                if (TextUtils.equals(entry.getValue(), url)) {
                    cb.add(entry.getKey());
                }
            }
            for (DataFetcher.DataCallback<? super InputStream> callback : cb) {
                mapCallback.remove(callback);
            }
        }
    }

    /**
     * Must be called before other loads can find the URL through isDownloading.
     */
    public void addDownloading(String url) {
        synchronized (queueLOCK) {
            if (queue == null) {
                queue = new ArrayDeque<>();
            }
            queue.add(url);
        }
    }
}
