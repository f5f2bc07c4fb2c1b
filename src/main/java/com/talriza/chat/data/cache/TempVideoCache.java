/*
 * Keeps a process-wide map from a video URL to the local paths of its downloaded video and its
 * watermarked copy, plus the time the entry was made, and mirrors that map as JSON in a key-value
 * store so it survives restarts. The single instance is built lazily on the first getInstance
 * call, and its constructor starts an asynchronous load that merges the stored JSON into the map
 * and then sweeps out entries older than one day, deleting their files. Each write through
 * putVideo or setWaterMarkPath rewrites the whole map on an io thread and then runs the same
 * sweep. Lookups read the in-memory map directly, so a lookup made before the load finishes can
 * miss stored entries.
 */
package com.talriza.chat.data.cache;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.util2.KeyValueStore;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存临时视频及水印视频的路径，超过一天的记录及文件会被清理
 */
public final class TempVideoCache {
    public static final Companion companion;

    /**
     * SYNCHRONIZED mode means concurrent first calls to getInstance build only one TempVideoCache.
     */
    private static final Lazy instanceLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, TempVideoCache.InstanceFactory.INSTANCE);

    private final String cacheKey;
    private KeyValueStore cache;
    /**
     * Keyed by video URL; ConcurrentHashMap lets lookups on the caller's thread run while
     * io-thread loads, writes and sweeps change it.
     */
    private final ConcurrentHashMap<String, TempVideoInfo> entries;
    /**
     * Held by each persist write, so a JSON snapshot and the sweep that follows it do not
     * interleave with another persist.
     */
    private final Object lock;

    private TempVideoCache() {
        this.cacheKey = "videoCache";
        this.entries = new ConcurrentHashMap<>();
        this.lock = new Object();
        // The store is named temp_video_cache, and the map is saved under cacheKey inside it.
        KeyValueStore store = KeyValueStore.get(VshowApplication.getApplication(), "temp_video_cache");
        Intrinsics.checkNotNullExpressionValue(store, "ACache.get(VshowApplicat\u2026tion(), TEMP_VIDEO_CACHE)");
        this.cache = store;
        // Runs last so the map, lock and store exist before the io thread touches them; the
        // constructor returns before the load completes.
        this.loadFromDisk();
    }
    /**
     * Supplies the instance that instanceLazy builds on first access.
     */
    static final class InstanceFactory extends Lambda implements kotlin.jvm.functions.Function0 {
        public static final TempVideoCache.InstanceFactory INSTANCE = new TempVideoCache.InstanceFactory();

        @Override
        public Object invoke() {
            return this.create();
        }

        public final TempVideoCache create() {
            return new TempVideoCache();
        }

        InstanceFactory() {
            super(0);
        }
    }
    /**
     * Value stored per URL and serialized to JSON through JsonUtils; saveTime is the creation time
     * in epoch milliseconds and drives expiry, and because it is final, changing the watermark
     * path never extends an entry's life.
     */
    public static final class TempVideoInfo implements Serializable {
        private String videoPath;
        private String waterMarkPath;
        private final long saveTime;

        public final String getVideoPath() {
            return this.videoPath;
        }

        public final void setWaterMarkPath(String waterMarkPath) {
            this.waterMarkPath = waterMarkPath;
        }

        public final String getWaterMarkPath() {
            return this.waterMarkPath;
        }

        public final long getSaveTime() {
            return this.saveTime;
        }

        public TempVideoInfo(String videoPath, String waterMarkPath, long saveTime) {
            this.videoPath = videoPath;
            this.waterMarkPath = waterMarkPath;
            this.saveTime = saveTime;
        }

        public TempVideoInfo(String videoPath, long saveTime) {
            this(videoPath, null, saveTime);
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof TempVideoInfo) {
                    TempVideoInfo other = (TempVideoInfo) o;
                    if (Intrinsics.areEqual(this.videoPath, other.videoPath) && Intrinsics.areEqual(this.waterMarkPath, other.waterMarkPath) && this.saveTime == other.saveTime) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            String videoPath = this.videoPath;
            // Combines fields as (h(videoPath)*31 + h(waterMarkPath))*31 + h(saveTime), with null
            // counting as 0; for example, both paths null and saveTime 5 give 5.
            int result = (videoPath != null ? videoPath.hashCode() : 0) * 31;
            String waterMarkPath = this.waterMarkPath;
            return (result + (waterMarkPath != null ? waterMarkPath.hashCode() : 0)) * 31 + Long.hashCode(this.saveTime);
        }

        @Override
        public String toString() {
            return "TempVideoInfo(videoPath=" + this.videoPath + ", waterMarkPath=" + this.waterMarkPath + ", saveTime=" + this.saveTime + ")";
        }
    }
    public static final class Companion {
        static final kotlin.reflect.KProperty[] $$delegatedProperties = new kotlin.reflect.KProperty[]{(kotlin.reflect.KProperty) Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TempVideoCache.Companion.class), "instance", "getInstance()Lcom/talriza/chat/data/cache/TempVideoCacheManager;"))};

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * The first call runs the constructor, which starts the load from disk; later calls return
         * the same object.
         */
        public final TempVideoCache getInstance() {
            Lazy lazy = TempVideoCache.instanceLazy;
            TempVideoCache.Companion self = TempVideoCache.companion;
            kotlin.reflect.KProperty property = $$delegatedProperties[0];
            return (TempVideoCache) lazy.getValue();
        }
    }

    /**
     * A null URL is ignored; otherwise any earlier entry for the URL is replaced, which drops its
     * watermark path and restarts its one-day clock.
     */
    public final void putVideo(String videoPath, String videoUrl) {
        Intrinsics.checkNotNullParameter(videoPath, "videoPath");
        if (videoUrl != null) {
            this.entries.put(videoUrl, new TempVideoInfo(videoPath, System.currentTimeMillis()));
            this.persist(true);
        }

    }

    public final String getVideoPath(String videoUrl) {
        String path;
        if (videoUrl != null) {
            TempVideoInfo info = this.entries.get(videoUrl);
            path = info != null ? info.getVideoPath() : null;
        } else {
            path = null;
        }

        return path;
    }

    public final String getWaterMarkPath(String videoUrl) {
        String path;
        if (videoUrl != null) {
            TempVideoInfo info = this.entries.get(videoUrl);
            path = info != null ? info.getWaterMarkPath() : null;
        } else {
            path = null;
        }

        return path;
    }

    /**
     * Does nothing for a null or unknown URL; the entry is changed in place and keeps its original
     * saveTime.
     */
    public final void setWaterMarkPath(String videoUrl, String waterVideo) {
        Intrinsics.checkNotNullParameter(waterVideo, "waterVideo");
        if (videoUrl != null && this.entries.containsKey(videoUrl)) {
            TempVideoInfo info = this.entries.get(videoUrl);
            if (info != null) {
                info.setWaterMarkPath(waterVideo);
            }

            this.persist(true);
        }

    }

    /**
     * Writes a JSON snapshot of the whole map on an io thread, replacing the stored string each
     * time. With isRemoveExpired set, the sweep runs inside the same lock after the write; the
     * sweep itself calls persist(false), which writes the pruned map again without sweeping, so
     * the chain stops after one extra write.
     */
    private void persist(boolean isRemoveExpired) {
        io.reactivex.Observable.just(this.entries).map((Function) (new Function() {
            @Override
            public Object apply(Object value) {
                this.writeEntries((ConcurrentHashMap) value);
                return Unit.INSTANCE;
            }

            public final void writeEntries(ConcurrentHashMap it) {
                Intrinsics.checkNotNullParameter(it, "it");
                synchronized (TempVideoCache.this.lock) {
                    TempVideoCache.this.cache.put(TempVideoCache.this.cacheKey, JsonUtils.toJson(it));
                    if (isRemoveExpired) {
                        TempVideoCache.this.removeExpired(it);
                    }

                    Unit unit = Unit.INSTANCE;
                }
            }
        })).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe((io.reactivex.Observer) (new io.reactivex.Observer() {
            @Override
            public void onNext(Object o) {
                this.onNext((Unit) o);
            }

            public void onNext(Unit t) {
                Intrinsics.checkNotNullParameter(t, "t");
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                Intrinsics.checkNotNullParameter(disposable, "d");
            }

            @Override
            public void onComplete() {
            }

            // Failures in the write or sweep arrive here and are dropped after the null check, so
            // callers never learn that a save failed.
            @Override
            public void onError(Throwable e) {
                Intrinsics.checkNotNullParameter(e, "e");
            }
        }));
    }

    private void loadFromDisk() {
        io.reactivex.Observable.just(this.entries).map((Function) (new Function() {
            @Override
            public Object apply(Object value) {
                this.readEntries((ConcurrentHashMap) value);
                return Unit.INSTANCE;
            }

            public final void readEntries(ConcurrentHashMap it) {
                Intrinsics.checkNotNullParameter(it, "it");
                // putAll merges stored entries into the live map, so a stored entry overwrites one
                // that putVideo added for the same URL before the load ended.
                TempVideoCache.this.entries.putAll((Map) JsonUtils.fromJson(TempVideoCache.this.cache.getAsString(TempVideoCache.this.cacheKey), (new com.google.gson.reflect.TypeToken<ConcurrentHashMap<String, TempVideoCache.TempVideoInfo>>() {
                }).getType()));
                // it is this.entries passed through just(), so the sweep prunes the merged live
                // map and then saves it.
                TempVideoCache.this.removeExpired(it);
            }
        })).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe((io.reactivex.Observer) (new io.reactivex.Observer() {
            @Override
            public void onNext(Object o) {
                this.onNext((Unit) o);
            }

            public void onNext(Unit t) {
                Intrinsics.checkNotNullParameter(t, "t");
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                Intrinsics.checkNotNullParameter(disposable, "d");
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                Intrinsics.checkNotNullParameter(e, "e");
            }
        }));
    }

    // 删除保存超过一天的记录及其文件
    private void removeExpired(ConcurrentHashMap<String, TempVideoInfo> map) {
        Set entrySet = ((Map) map).entrySet();
        Iterator iterator = entrySet.iterator();

        while (iterator.hasNext()) {
            Entry entry = (Entry) iterator.next();
            // 86400000 ms is 24 hours; the test is strict, so an entry saved at time 0 is kept at
            // 86400000 and removed at 86400001.
            if (System.currentTimeMillis() - ((TempVideoInfo) entry.getValue()).getSaveTime() > 86400000L) {
                File existing;
                // A file is deleted only when its path is set and the file exists; the delete
                // result is not checked, and the record is removed either way.
                if (((TempVideoInfo) entry.getValue()).getVideoPath() != null) {
                    File videoFile = new File(((TempVideoInfo) entry.getValue()).getVideoPath());
                    existing = videoFile.exists() ? videoFile : null;
                    if (existing != null) {
                        existing.delete();
                    }
                }

                if (((TempVideoInfo) entry.getValue()).getWaterMarkPath() != null) {
                    File waterMarkFile = new File(((TempVideoInfo) entry.getValue()).getWaterMarkPath());
                    existing = waterMarkFile.exists() ? waterMarkFile : null;
                    if (existing != null) {
                        existing.delete();
                    }
                }

                // Removing through the map while iterating is allowed because ConcurrentHashMap
                // iterators are weakly consistent and do not throw
                // ConcurrentModificationException.
                map.remove(entry.getKey());
            }
        }

        // Runs even when nothing expired, so every sweep is followed by one more save of the map.
        this.persist(false);
    }

    static {
        companion = new Companion((DefaultConstructorMarker) null);
    }
}
