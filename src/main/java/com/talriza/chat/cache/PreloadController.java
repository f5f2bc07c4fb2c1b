/*
 * Drives ahead-of-playback caching for a play list of URLs. setUrls turns the list into
 * CacheRequest items, and selectUrl or setSelectedIndex marks the playing item and calls
 * preloadNext. preloadNext advances a shared counter past the selection, skips cached items, and
 * hands the next item to VideoCacheDownloader while nothing is pending. At the end of the list it
 * rewinds once to the selection with pendingSwitch set, which also suspends the quality URL swap
 * in pickItem. getCacheFile serves the player: it checks the file against the stored length, asks
 * for a download when needed, and blocks until enough bytes exist.
 */
package com.talriza.chat.cache;

import android.text.TextUtils;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.base.config.MonkeyUtils;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.recommend.quality.service.QualityManagerImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PreloadController {

    /**
     * Preload queue built by setUrls; it is replaced as a whole and never edited in place.
     */
    private List<CacheRequest> items = null;
    /**
     * Requests handed out and not yet finished, kept through addPending and removePending;
     * preloadNext does nothing while this holds any.
     */
    private List<CacheRequest> pendingItems = null;

    /**
     * Set by start and cleared by cancel. While true, getCacheFile issues no first download and
     * its ten-second retry throws instead.
     */
    private boolean loading;

    private int selectedIndex = -1;

    /**
     * Index of the item being preloaded; it is set from the selection and moved forward by one on
     * each preloadNext.
     */
    private final AtomicInteger counter = new AtomicInteger(0);

    private static PreloadController instance;
    private static final Object instanceLock = new Object();

    public static PreloadController getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                instance = new PreloadController();
            }
        }
        return instance;
    }

    private boolean isBlocked() {
        return MonkeyUtils.isMonkey();
    }

    /**
     * When the URL is not found, i ends at items.size(), past the list; when items is null, i is
     * 0.
     */
    public void selectUrl(String url) {
        if (isBlocked()) {
            return;
        }

        int i = 0;
        if (items != null) {
            for (CacheRequest item : items) {
                if (TextUtils.equals(url, item.getUrl())) {
                    break;
                }
                i++;
            }
        }

        setSelectedIndex(i);
    }

    /**
     * preloadNext increments before picking, so the first item preloaded is the one after the
     * selection (index 2 starts with 3). Clearing pendingSwitch re-enables the quality swap.
     */
    public void setSelectedIndex(int index) {
        if (isBlocked()) {
            return;
        }
        selectedIndex = index;
        counter.set(selectedIndex);
        if (pendingSwitch) {
            pendingSwitch = false;
        }
        preloadNext();
    }

    @SuppressWarnings("unused")
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Held while pickItem indexes items and while setUrls or reset replace it.
     */
    private final static Object indexLock = new Object();

    /**
     * Returns the item at the counter, or null when the counter is outside the list. The
     * quality-picked URL is written back into the item, so later picks and downloads use it.
     */
    private CacheRequest pickItem() {
        if (items == null) {
            return null;
        }
        synchronized (indexLock) {
            int idx = counter.get();
            if (idx < 0 || idx >= (items == null ? 0 : items.size())) {
                return null;
            }
            CacheRequest item = items.get(idx);
            if (!pendingSwitch) {
                String picked = null;
                Quality quality = QualityManagerImpl.getInstance().getPreloadQuality();

                int definitionType = -1;
                if (quality != null) {
                    definitionType = quality.getDefinitionType();
                }
                if (definitionType != -1) {
                    picked = QualityManagerImpl.getInstance().pickVideoUrl(item.getExtras(), item.getUrl(),
                            definitionType, false);
                }

                if (picked != null) {
                    item.setUrl(picked);
                }
            }

            return item;
        }
    }

    public void incrementCounter() {
        counter.incrementAndGet();
    }

    void preloadNext() {
        final int pendingSize = pendingItems != null ? pendingItems.size() : 0;
        // Any pending request ends the chain here.
        if (pendingSize >= 1) return;

        // With a negative threshold or no selection, isThresholdReached returns false and this
        // branch is skipped.
        if (isThresholdReached()) {
            resetToSelected();
            return;
        }

        incrementCounter();

        final CacheRequest item = pickItem();
        if (item == null || TextUtils.isEmpty(item.getUrl())) {
            // At the list end, rewind once to the selection. If a rewind is already active, step
            // the counter back so it rests on the last valid index tried.
            if (!resetToSelected()) {
                counter.decrementAndGet();
            }
            return;
        }

        if (pendingItems != null && pendingItems.contains(item)) {
            return;
        }

        // Cached items are skipped by recursing; each call advances the counter, so recursion
        // stops at the list end.
        if (CacheManager.getInstance().isCached(item.getUrl())) {
            preloadNext();
            return;
        }

        // Preloads use 3 and false, where the playback path in getCacheFile uses 15 and true.
        VideoCacheDownloader.getInstance()
                .requestDownload(item, 3, false);
    }

    private boolean isThresholdReached() {
        if (selectedIndex < 0 || threshold < 0) {
            return false;
        }
        // Example: selection 4 and threshold 3 are reached when the counter hits 7.
        return counter.get() - selectedIndex >= threshold;
    }

    private volatile boolean pendingSwitch;

    /**
     * Returns false without acting while a rewind is active, which keeps preloadNext from looping.
     * Otherwise it restarts from the item after the selection.
     */
    private boolean resetToSelected() {
        if (pendingSwitch) {
            return false;
        }

        counter.set(selectedIndex);
        pendingSwitch = true;
        preloadNext();
        return true;
    }

    /**
     * The list is created on first use; adds and removes are done under pendingLock.
     */
    void addPending(CacheRequest item) {
        if (pendingItems == null) {
            pendingItems = Collections.synchronizedList(new ArrayList<>());
        }
        synchronized (pendingLock) {
            pendingItems.add(item);
        }
    }

    private final static Object pendingLock = new Object();

    void removePending(CacheRequest item) {
        if (pendingItems != null) {
            synchronized (pendingLock) {
                pendingItems.remove(item);
            }
        }
    }

    /**
     * Marks loading and asks VideoCacheDownloader, on the app executor, to pause all downloads;
     * nothing happens while isBlocked is true.
     */
    public void start() {
        if (isBlocked()) {
            return;
        }
        try {
            this.loading = true;
            ExecutorManager.getInstance().getAppExecutor().submit(PreloadController::runCleanup);
        } catch (Exception ignored) {

        }
    }

    private static void runCleanup() {
        VideoCacheDownloader.getInstance().pauseAll();
    }

    public void stop() {
        cancel(true);
    }

    /**
     * Acts only when start ran since the last cancel. The counter goes one before the selection,
     * so the next preloadNext picks the selected item itself (selection 3 sets 2, and 3 is
     * preloaded). autoSkip restarts the chain on the app executor.
     */
    public void cancel(boolean autoSkip) {
        if (isBlocked()) {
            return;
        }
        try {
            if (loading) {
                this.loading = false;
                if (selectedIndex > 0) {
                    counter.set(selectedIndex - 1);
                } else {
                    counter.set(-1);
                }

                if (autoSkip) {
                    ExecutorManager.getInstance().getAppExecutor()
                            .submit(this::preloadNext);
                }
            }
        } catch (Exception ignored) {

        }
    }

    private final static Object cleanupLock = new Object();

    /**
     * Records the URL as playing and reconciles the file with the stored full length. A missing
     * file clears the length, and a file larger than a stored length above 1000 bytes is deleted
     * and its length cleared.
     */
    public File getCacheFile(DataSpec dataSpec, long positionOffset) throws IOException {
        currentUrl = dataSpec.uri.toString();
        VideoCacheDownloader.getInstance().setPlayUrl(currentUrl);
        File mCacheFile = CacheFiles.getFile(dataSpec);

        long mCacheLength = CacheManager.getInstance().getFileLength(dataSpec);

        long maybeCacheLength = CacheManager.getInstance().getCachedLength(dataSpec);

        if (!mCacheFile.exists()) {
            CacheManager.getInstance().setCachedLength(dataSpec, -1);
        }
        if (mCacheLength > maybeCacheLength && maybeCacheLength > 1000
                && mCacheFile.delete()) {
            CacheManager.getInstance().setCachedLength(dataSpec, -1);
        }
        // Complete only when the size equals a stored length above 1000 bytes. Otherwise, if
        // preloading is stopped and the URL is in the current list, a download is requested.
        boolean maybeCache = mCacheLength == maybeCacheLength && maybeCacheLength > 1000;
        if ((!mCacheFile.exists() || !maybeCache) && !loading &&
                containsUrl(dataSpec.uri.toString(), currentUrls())) {
            VideoCacheDownloader.getInstance().requestDownload(new CacheRequest(dataSpec),
                    15, true);
        }

        // Wait until enough of the file has been downloaded for the requested position
        long start = System.currentTimeMillis();
        // Loops until the file reaches the position plus bufferSize, or the stored full length.
        // For example, position 100000 for a registered video waits for 165536 bytes.
        while (!mCacheFile.exists() || mCacheFile.length() < (dataSpec.position + bufferSize(dataSpec))) {
            if (maybeCacheLength > 1000 && mCacheFile.length() >= maybeCacheLength) {
                break;
            }
            // Switching the current URLs away from this one aborts the wait.
            if (!containsUrl(dataSpec.uri.toString(), currentUrls())) {
                throw new IOException("break change url");
            }

            long now = System.currentTimeMillis();
            // After each 10 seconds of waiting, it throws if preloading is on; otherwise it
            // requests the download again and restarts the timer.
            if (now - start > 10 * 1000) {
                if (loading || !containsUrl(dataSpec.uri.toString(), currentUrls())) {
                    throw new IOException("break change url stop:" + loading);
                }
                VideoCacheDownloader.getInstance().requestDownload(new CacheRequest(dataSpec),
                        15, true);

                start = System.currentTimeMillis();
            }
        }
        return mCacheFile;
    }

    private final static Object urlLock = new Object();
    private List<String> urlList;

    private List<String> currentUrls() {
        synchronized (urlLock) {
            // Falls back to the selected item's URL when setUrls was never called; this reads
            // items only when they are set.
            if (urlList == null && items != null && selectedIndex >=0 && selectedIndex < items.size()) {
                CacheRequest request = items.get(selectedIndex);
                if (request != null) {
                    urlList = new ArrayList<>();
                    urlList.add(request.url);
                }
            }
            // Returns a copy, not the shared list, so later setUrls calls do not change what the
            // caller holds.
            return urlList == null ? null : new ArrayList<>(urlList);
        }
    }

    @SuppressWarnings("unused")
    public boolean isCurrentUrl(String url) {
        return containsUrl(url, currentUrls());
    }

    private boolean containsUrl(String url, List<String> urls) {
        if (urls == null || url == null) {
            return false;
        }

        return urls.contains(url);
    }

    /**
     * 1024 bytes normally, or 64 KB when reading from past position 0 of a URL registered through
     * registerVideo.
     */
    private int bufferSize(DataSpec dataSpec) {
        int bufferSize = 1024;
        if (dataSpec.position > 0 && isHighBuffer(dataSpec)) {
            bufferSize = 1024 * 64;
        }
        return bufferSize;
    }

    private boolean isHighBuffer(DataSpec dataSpec) {
        if (bufferFlags != null && dataSpec != null) {
            Integer flag = bufferFlags.get(dataSpec.uri.toString());
            // registerVideo stores only the value 1, so any registered URL counts here.
            return flag != null && flag == 1;
        }
        return false;
    }

    // Cleared once it holds more than two URLs
    private ConcurrentHashMap<String, Integer> bufferFlags;

    /**
     * An URL already present keeps its entry. The map is cleared before adding once it is larger
     * than two.
     */
    public void registerVideo(AfVideoInfo videoInfo) {
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.getUrl())) {
            return;
        }

        if (videoInfo.getUrl() == null) {
            return;
        }

        if (bufferFlags == null) {
            bufferFlags = new ConcurrentHashMap<>();
        } else if (bufferFlags.size() > 2) {
            bufferFlags.clear();
        }

        if (!bufferFlags.containsKey(videoInfo.getUrl())) {
            bufferFlags.put(videoInfo.getUrl(), 1);
        }
    }

    public void setUrls(List<String> list) {
        synchronized (urlLock) {
            urlList = list;
        }
        // The play list is also the preload queue: each url after the selected one is fetched
        // ahead up to the preload size.
        List<CacheRequest> requests = null;
        if (list != null) {
            requests = new ArrayList<>();
            for (String url : list) {
                CacheRequest request = new CacheRequest(url);
                request.preloadSize = PRELOAD_SIZE;
                requests.add(request);
            }
        }
        // The counter and the selected index are not reset here, so they may point past a shorter
        // new list.
        synchronized (indexLock) {
            items = requests;
        }
    }

    /** Off while the foreground source loads; on again lets the queue continue. */
    public void setPreloadEnabled(boolean enabled) {
        if (enabled) {
            start();
        } else {
            // Without autoSkip the counter is rewound, but no preload is submitted.
            cancel(false);
        }
    }

    /**
     * Clears the queue, the selection, the counter and the rewind flag. urlList and pendingItems
     * are left as they are.
     */
    public void reset() {
        synchronized (indexLock) {
            items = null;
        }
        selectedIndex = -1;
        counter.set(0);
        pendingSwitch = false;
    }

    /**
     * 614400 = 600 * 1024 bytes, set on each request built by setUrls.
     */
    private static final long PRELOAD_SIZE = 614400L;

    private volatile String currentUrl;
    /**
     * A negative value turns off the check in isThresholdReached.
     */
    private int threshold = -1;

    @SuppressWarnings("unused")
    public Map<String, List<String>> getUrlMap() {
        return null;
    }
}
