/*
 * Downloads video bytes into one cache file per url, one download at a time, and resumes from what
 * is already on disk with HTTP Range requests. requestDownload decides whether a url may start;
 * startDownload takes the single downloading flag and runs doDownload on the RxJava io scheduler.
 * doDownload builds the request, checks the response and passes the body to writeToFile. The
 * emitted integers come back to handleResult and onError, which retry, request the playing url
 * again or move on to the next preload. Per-url integer states in stateMap, guarded by stateLock,
 * are shared by all of these: pauseAll and forced requests write a stop value, and claimTask,
 * polled before each step and on every read chunk, turns that value into cancellation.
 */
package com.talriza.chat.cache;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;


import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.player.MediaDownloadManager;
import com.talriza.chat.player.VideoDownConnectionPool;
import com.talriza.chat.util2.FileUtil2;
import com.talriza.chat.util2.UserPreferences;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Process-wide singleton; every caller shares its stateMap, urlMap and downloading flag.
 */
public class VideoCacheDownloader {
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile VideoCacheDownloader instance;
    /**
     * Names of the response headers that collectHeaders copies into download reports.
     */
    private static final String[] contentRangeHeaders = new String[]{
            "Content-Range"
    };
    private static final Object instanceLock = new Object();
    /**
     * True while a startDownload run holds the single download slot; startDownload sets it with
     * compareAndSet, and reset or a forced request clears it.
     */
    private AtomicBoolean downloading = new AtomicBoolean(false);
    /**
     * Static lock around every check-then-put on stateMap, because ConcurrentHashMap alone does
     * not make those read-and-update pairs atomic.
     */
    private static final Object stateLock = new Object();
    /**
     * Holds the playing url and the url now being downloaded under the two fixed keys from
     * playUrlKey and downUrlKey; created lazily on first write.
     */
    private ConcurrentHashMap<String, String> urlMap;
    /**
     * Url to state value. 0, 1 and 5 count as active in requestDownload and pauseAll, and
     * claimTask stops on 2, 3, 4 or a missing entry. Created lazily by startDownload, so the
     * methods that read it first check for null.
     */
    private ConcurrentHashMap<String, Integer> stateMap;

    private VideoCacheDownloader() {}

    /**
     * Double-checked locking: the unlocked null check skips the lock once the instance exists, and
     * the second check inside the lock stops two threads from both creating one.
     */
    public static VideoCacheDownloader getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new VideoCacheDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Writes the stream into the cache file.
     * Returns 0 when finished, -1 when cancelled or failed, 1 when the cached data does not fit the range.
     */
    public int writeToFile(CacheRequest config, File file, boolean append, BufferedInputStream inputStream, long crStart, long crEnd) {
        int result = 0;
        BufferedOutputStream fos = null;
        int moreLen;
        // Bytes already on disk; the number of leading body bytes to discard is worked out from
        // this.
        long downBytes = file.length();
        // With no Content-Range start, the body starts at byte 0, so the bytes already in an
        // appended file are skipped.
        if (crStart < 0) {
            moreLen = append ? (int) downBytes : 0;
        } else {
            // With a Content-Range start, the overlap is the file length minus that start, e.g.
            // file 300000 and crStart 200000 gives 100000 bytes to skip.
            moreLen = (int) (downBytes - crStart);
        }
        try {
            // A negative overlap means the server started past the end of the file (file 100000,
            // crStart 200000 gives -100000), which would leave a gap, so the file is dropped and 1
            // is returned; the finally block still runs.
            if (moreLen < 0) {
                LannetroLog.logWarn("SkyDevVideoCache", "method:write, moreBytes = " + moreLen + ", downBytes = " + downBytes + ", crStart = " + crStart + ", crEnd = " + crEnd);
                EventReporter.reportRangeError(config, file, moreLen, downBytes, crStart, crEnd);
                deleteCacheFile(config.getUrl());
                return 1;
            }
            fos = new BufferedOutputStream(new FileOutputStream(file, append), 8 * 1024);
            byte[] buffer = new byte[8 * 1024];
            long sum = 0;
            int len;
            int count = 0;
            // read returns -1 at end of stream, which ends the loop; a 0 would also end it.
            while ((len = inputStream.read(buffer)) > 0) {
                // skip the bytes that are already in the file
                if (moreLen > 0) {
                    // Skipping across a chunk boundary: moreLen 3000 and len 8192 writes
                    // buffer[3000..8191], 5192 bytes, and moreLen becomes -5192, so every later
                    // chunk is written whole.
                    if (moreLen < len) {
                        fos.write(buffer, moreLen, len - moreLen);
                    }
                    moreLen -= len;
                } else {
                    fos.write(buffer, 0, len);
                }
                count += len;
                sum += len;
                // claimTask is polled on every chunk, so a state of 3 written by pauseAll or a
                // forced request stops this loop within one read; it also marks the url as 2.
                // Reading stops after 1 GiB (1073741824 bytes), counting skipped bytes too.
                if (claimTask(config.getUrl())  || sum > 1073741824L) {
                    Log.w("SkyDevVideoCache", "force cancel read..........");
                    result = -1;
                    break;
                }
                // Flushes about every 10240 bytes counted, skipped bytes included; a failed
                // intermediate flush is ignored, and the final flush after the loop can still
                // throw.
                if (count >= (512 * 20)) {
                    try { fos.flush(); } catch (IOException e) { }
                    count = 0;
                }
            }
            fos.flush();
        } catch (FileNotFoundException e) {
            LannetroLog.logErrorWithTag("SkyDevVideoCache", "SkyDevVideoCachewrite err: FileNotFoundException " + e);
            Log.w("SkyDevVideoCache", "Failed to find file to write to disk cache", e);
            result = -1;
        } catch (InterruptedIOException e) {
            LannetroLog.logErrorWithTag("SkyDevVideoCache", "SkyDevVideoCachewrite err: InterruptedIOException " + e);
            Log.w("SkyDevVideoCache", "InterruptedIOException", e);
            result = -1;
        } catch (IOException e) {
            LannetroLog.logErrorWithTag("SkyDevVideoCache", "SkyDevVideoCachewrite err: IOException " + e);
            e.printStackTrace();
            result = -1;
        } finally {
            FileUtils2.closeQuietly(fos);
            // Runs on every return, including the range-error return, so the cache is trimmed
            // after each write attempt.
            CacheManager.getInstance().trimCache();
        }
        return result;
    }

    /**
     * 删除缓存文件
     */
    private void deleteCacheFile(String cacheKey) {
        File file = CacheFiles.getFile(cacheKey);
        // The preference entry keyed "cl:" plus the file name is removed only when the file was
        // actually deleted.
        if (FileUtil2.deleteFile(file)) {
            String fp = "cl:" + file.getName();
            UserPreferences.getInstance().removeVshowKey(fp);
        }
    }

    /**
     * Range start is cacheLength and length is the byte count wanted; HttpUrl.get returns null for
     * a url that is not http or https, which becomes an IOException here.
     */
    private Request buildRequest(URL source, long cacheLength, long length) throws IOException {
        HttpUrl httpUrl = HttpUrl.get(source);
        if (httpUrl == null) {
            throw new IOException("Malformed URL");
        }
        try {
            // The reporting call is wrapped so that any failure in it cannot stop the request from
            // being built.
            com.talriza.analytics.EventReporter.reportDuration(httpUrl.toString(), cacheLength, length);
        } catch (Exception e){
        }
        Request.Builder builder = new Request.Builder().url(httpUrl);
        StringBuilder rangeSb;
        // No Range header only for a fresh start with unknown length (0 and -1); every other case
        // sends one.
        if (cacheLength != 0 || length != -1) {
            rangeSb = new StringBuilder("bytes=");
            rangeSb.append(cacheLength).append("-");
            // A length of 1 or less leaves the range open-ended, e.g. "bytes=500000-".
            if (length <= 1) {
            } else {
                // Inclusive end: cacheLength 0 and length 614400 give "bytes=0-614399".
                long end = cacheLength + length - 1;
                rangeSb.append(end);
            }
            builder.header("Range", rangeSb.toString());
        }
        String ua = getUserAgent();
        builder.header("User-Agent", ua);
        // Asks for an uncompressed body so the received bytes line up with the Range offsets and
        // the file length; OkHttp adds gzip only when no Accept-Encoding header is set.
        builder.header("Accept-Encoding", "identity");
        builder.method("GET", null);
        return builder.build();
    }

    /**
     * Marks every active url (0, 1 or 5) as 3; a running download stops at its next claimTask
     * check.
     */
    public void pauseAll() {
        if (this.stateMap != null) {
            synchronized (stateLock) {
                for (Map.Entry<String, Integer> entry : this.stateMap.entrySet()) {
                    Integer value = entry.getValue();
                    if (value != null && (value == 0
                            || value == 1
                            || value == 5))
                    {
                        this.stateMap.put(entry.getKey(), 3);
                    }
                }
            }
        }
    }

    /**
     * Entry point for starting a url; force also stops every other active url first.
     */
    void requestDownload(final CacheRequest config, final int retryTimes, boolean force) {
        // The url being downloaded right now is never started a second time.
        if (TextUtils.equals(getDownUrl(), config.getUrl())) {
            return;
        }
        // A url already at 0, 1 or 5 is left as it is.
        if (this.stateMap != null) {
            synchronized (stateLock) {
                Integer value = this.stateMap.get(config.getUrl());
                if (value != null && (value == 0
                        || value == 1
                        || value == 5))
                {
                    return;
                }
            }
        }
        if (force) {
            if (this.stateMap != null) {
                synchronized (stateLock) {
                    // Other active urls get 3, so whatever is running for them stops at its next
                    // claimTask.
                    for (Map.Entry<String, Integer> entry : this.stateMap.entrySet()) {
                        if (!TextUtils.equals(entry.getKey(), config.getUrl())) {
                            Integer value = entry.getValue();
                            if (value != null && (value == 0
                                    || value == 1
                                    || value == 5))
                            {
                                this.stateMap.put(entry.getKey(), 3);
                            }
                        }
                    }
                    Integer value = this.stateMap.get(config.getUrl());
                    // A url still at 3 while its earlier run is winding down becomes 5 instead of
                    // starting again. claimTask does not stop on 5, so a run that has not yet
                    // polled keeps going.
                    if (value != null && (value == 3)) {
                        this.stateMap.put(config.getUrl(), 5);
                        return;
                    }
                }
            }
            // Frees the slot even when another download still holds it, so startDownload below can
            // win the compareAndSet; the run that was marked 3 stops by itself.
            downloading.compareAndSet(true, false);
            startDownload(config, retryTimes);
        } else {
            if (this.stateMap != null) {
                synchronized (stateLock) {
                    Integer value = this.stateMap.get(config.getUrl());
                    // Same 3-to-5 handover as the forced branch, without touching other urls.
                    if (value != null && (value == 3)) {
                        this.stateMap.put(config.getUrl(), 5);
                        return;
                    }
                }
            }
            // If another download holds the slot, startDownload returns without doing anything.
            startDownload(config, retryTimes);
        }
    }

    /**
     * retryCount is how many more attempts onError may make after this one fails.
     */
    private void startDownload(final CacheRequest config, final int retryCount) {
        if (config == null) {
            return;
        }
        // Only one download runs at a time; a second caller returns here without queuing.
        if (!downloading.compareAndSet(false, true)) {
            return;
        }
        String adjustedUrl = config.getUrl();
        synchronized (stateLock) {
            if (this.stateMap == null) {
                this.stateMap = new ConcurrentHashMap<>();
            }
            // Clears any leftover state so updateState can set the fresh 0; setState does nothing
            // while stateMap is null, which is why the map is created first.
            this.stateMap.remove(adjustedUrl);
        }
        updateState(config, 0);
        PreloadController.getInstance().addPending(config);
        // doDownload runs on an io thread and emits 0 for success or -1 for a cancel. Its null
        // emissions become errors, because RxJava 2 turns a null onNext into a
        // NullPointerException, so they reach onError and its retry path.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> subscribeDownload(config, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(Object o) {
                handleResult((Integer) o);
            }

            public void handleResult(Integer o) {
                // Both branches free the pending entry, the url state and the download slot before
                // anything new starts; only a success goes on to choose the next download.
                if (o == -1) {
                    PreloadController.getInstance().removePending(config);
                    updateState(config, 2);
                    reset();
                } else {
                    PreloadController.getInstance().removePending(config);
                    updateState(config, 2);
                    reset();
                    long newcl = CacheManager.getInstance().getFileLength(config.getUrl());
                    long newcll = CacheManager.getInstance().getCachedLength(config.getUrl());
                    // The playing url is requested again with force and 15 retries while its file
                    // is shorter than the known total or the total is 1000 bytes or less; any
                    // other url moves the preload queue on.
                    if (TextUtils.equals(getPlayUrl(), config.getUrl()) && (newcl < newcll || newcll <= 1000)) {
                        VideoCacheDownloader.getInstance().requestDownload(config, 15, true);
                    } else {
                        PreloadController.getInstance().preloadNext();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                PreloadController.getInstance().removePending(config);
                updateState(config, 2);
                reset();
                // A retry calls startDownload directly, skipping the state checks in
                // requestDownload; reset just freed the slot for it.
                if (retryCount > 0) {
                    startDownload(config, retryCount - 1);
                } else {
                    PreloadController.getInstance().preloadNext();
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }

    private void subscribeDownload(final CacheRequest config, ObservableEmitter emitter) throws Exception {
        doDownload(config, emitter);
    }

    /**
     * Emits 0 for complete, -1 for a cancel, or null for a failure. Whatever the path, the finally
     * block completes the emitter if it is still open, closes the response and stream, and clears
     * the url state.
     */
    private void doDownload(CacheRequest config, ObservableEmitter<Integer> emitter) {
        Response response = null;
        BufferedInputStream bis = null;
        try {
            // File length on disk against the total the cache recorded; the total is treated as
            // unknown when it is -1 or 1000 or less.
            long cacheLength = CacheManager.getInstance().getFileLength(config.getUrl());
            long contentLength = CacheManager.getInstance().getCachedLength(config.getUrl());
            // Non-http urls are reported as done straight away, with no network call.
            if (!config.getUrl().startsWith("http")) {
                emitter.onNext(0);
                return;
            }
            // already fully cached
            if (cacheLength == contentLength && contentLength > 1000) {
                emitter.onNext(0);
                return;
            }
            long crStart = -1;
            long crEnd;
            boolean useCache;
            // The file is resumed only if it is not longer than the recorded total, or if the
            // total is unknown or small.
            if (cacheLength <= contentLength || contentLength <= 1000) {
                useCache = true;
            } else {
                LannetroLog.logWarn("SkyDevVideoCache", "cacheLength > contentLength, cacheLength = " + cacheLength + ", contentLength = " + contentLength);
                LannetroLog.logWarn("SkyDevVideoCache", "cacheLength > contentLength, cacheLength = " + cacheLength + ", contentLength = " + contentLength);
                // A file longer than its total cannot be resumed, so it is deleted and the lengths
                // are forced to 0 and -1, which starts the download from byte 0.
                deleteCacheFile(config.getUrl());

                cacheLength = CacheManager.getInstance().getFileLength(config.getUrl());
                contentLength = CacheManager.getInstance().getCachedLength(config.getUrl());
                if (cacheLength != 0) {
                    LannetroLog.logWarn("SkyDevVideoCache", "cacheLength > contentLength, new cacheLength = " + cacheLength );
                    cacheLength = 0;
                }
                if (contentLength != -1) {
                    LannetroLog.logWarn("SkyDevVideoCache", "cacheLength > contentLength, new contentLength = " + contentLength );
                    contentLength = -1;
                }
                useCache = false;
            }
            // From here requestDownload refuses this url, and its state moves to 1.
            setDownUrl(config.getUrl());
            updateState(config, 1);
            // Cancel check before any network work; a pause or missing state ends the run with -1.
            if (claimTask(config.getUrl())) {
                emitFailure(emitter);
                return;
            }
            String url = config.getUrl();
            String remoteVideoHost = HttpTimeOutConfig.getInstance().remoteVideoHost();
            // A configured replacement host without a scheme replaces the first match of the url's
            // host; a value with a scheme is ignored. The cache file is still keyed by
            // config.getUrl().
            if (!TextUtils.isEmpty(remoteVideoHost)
                    && (!remoteVideoHost.startsWith("http") && !remoteVideoHost.startsWith("HTTP"))) {
                HttpUrl httpUrl = HttpUrl.get(new URL(url));
                String host = httpUrl == null ? null : httpUrl.host();
                if (host != null && host.length() > 0) {
                    url = url.replaceFirst(host, remoteVideoHost);
                }
            }
            File downloadFile = CacheFiles.getFile(config.getUrl());
            if (!downloadFile.exists()) {
                CacheFiles.ensureFile(downloadFile);
            }
            long cl;
            // cl, the starting file size, is used only in reports; a file that is not being
            // resumed counts as 0.
            if (useCache) {
                cl = downloadFile.length();
            } else {
                cl = 0;
            }
            long t0 = SystemClock.elapsedRealtime();
            String networkType = NetworkUtils.getNetworkType(VshowApplication.getInstance().getApplicationContext());
            URL sourceUrl = new URL(url);
            String host = sourceUrl.getHost();
            // Example: cacheLength 500000 and total 2000000 give length 1500000, so the Range is
            // "bytes=500000-1999999".
            Request request = buildRequest(sourceUrl, cacheLength, computeRangeLength(config, cacheLength, contentLength));
            if (claimTask(config.getUrl())) {
                emitFailure(emitter);
                // The downloaded-bytes argument on each early exit is cl minus a step number that
                // differs for each exit, 1 through 8 in this method.
                EventReporter.reportDownload(config.videoId, url, "", cl - 1, cl,
                        SystemClock.elapsedRealtime(), t0, null, networkType, config.type);
                return;
            }
            OkHttpClient client = VideoDownConnectionPool.INSTANCE.getClient(sourceUrl);
            List<InetAddress> addressList;
            try {
                response = VideoDownConnectionPool.INSTANCE.newCallPrefetched(client, request).execute();
                response = VideoDownConnectionPool.INSTANCE.filterResponse(response, client, request);
                // Looks up the host's addresses after the call; an IOException here is logged and
                // rethrown to the outer catch, which calls onError.
                addressList = client.dns().lookup(host);
            } catch (IOException e) {
                LannetroLog.logErrorWithTag("SkyDevVideoCache", "SkyDevVideoCachedown: IOException " + e);
                throw e;
            }
            String cdnIp = "";
            if (addressList != null) {
                for (InetAddress address : addressList) {
                    // The first address whose host name equals the request host becomes cdnIp;
                    // otherwise it stays empty.
                    if (TextUtils.equals(host, address.getHostName())) {
                        cdnIp = address.getHostAddress();
                        break;
                    }
                }
            }
            if (claimTask(config.getUrl())) {
                emitFailure(emitter);
                EventReporter.reportDownload(config.videoId, url, cdnIp, cl - 2, cl,
                        SystemClock.elapsedRealtime(), t0,
                        collectHeaders(response == null ? null : response.headers()), networkType, config.type);
                return;
            }
            if (response == null) {
                // A missing response goes out as a null emission, so it ends in onError.
                emitter.onNext(null);
                EventReporter.reportDownload(config.videoId, url, cdnIp, cl - 3, cl,
                        SystemClock.elapsedRealtime(), t0, null, networkType, config.type);
                return;
            }
            int responseCode = response.code();
            String contentType = response.header("Content-Type");
            if (responseCode >= 200 && responseCode <= 299) {
                // A 2xx with a Content-Type naming neither video nor mp4 is treated as failed and
                // reported as event 200003. A missing Content-Type is accepted.
                if (contentType != null && !(contentType.contains("video") || contentType.contains("mp4") || contentType.contains("VIDEO") || contentType.contains("MP4"))) {
                    LannetroLog.logErrorWithTag("SkyDevVideoCache", "SkyDevVideoCachedown: type not correct =" + contentType);
                    emitter.onNext(null);
                    String range = request.header("Range");
                    Event1Min min = EventReporter.getInstance().createEvent(200003);
                    min.video_id = config.videoId;
                    min.item_type = contentType;
                    min.buffer_count = responseCode;
                    min.item_id = url;
                    // Only when URLUtil.isAssetUrl is true is the host from getRightHost stored;
                    // otherwise the full url is stored.
                    min.cdn_host = URLUtil.isAssetUrl(url)
                            ? HttpUtils.getInstance().getRightHost(url, 4) : url;
                    min.extra_1 = range;
                    if (contentType != null) {
                        try {
                            // attach a sampled part of an HTML error page
                            if ((contentType.contains("text/html") || contentType.contains("TEXT/HTML"))
                                    && new Random().nextInt(10) == 9) {
                                ResponseBody body = response.body();
                                if (body != null) {
                                    String html = body.string();
                                    if (html != null) {
                                        // Only the first 1024 characters of the page are kept.
                                        if (html.length() > 1024) {
                                            min.extra = html.substring(0, 1024);
                                        } else {
                                            min.extra = html;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    EventReporter.getInstance().onEventStubFlag(min, false);
                    return;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    LannetroLog.logErrorWithTag("SkyDevVideoCache", "SkyDevVideoCachedown: responseBody is null.");
                    emitter.onNext(null);
                    EventReporter.reportDownload(config.videoId, url, cdnIp, cl - 4, cl,
                            SystemClock.elapsedRealtime(), t0, collectHeaders(response.headers()), networkType, config.type);
                    return;
                }
                // warmUp is called once the body is known to exist, and again after a cancelled
                // write.
                VideoDownConnectionPool.INSTANCE.warmUp(sourceUrl);
                if (claimTask(config.getUrl())) {
                    emitFailure(emitter);
                    EventReporter.reportDownload(config.videoId, url, cdnIp, cl - 5, cl,
                            SystemClock.elapsedRealtime(), t0, collectHeaders(response.headers()), networkType, config.type);
                    return;
                }
                InputStream responseBody = body.byteStream();
                if (claimTask(config.getUrl())) {
                    emitFailure(emitter);
                    EventReporter.reportDownload(config.videoId, url, cdnIp, cl - 6, cl,
                            SystemClock.elapsedRealtime(), t0, collectHeaders(response.headers()), networkType, config.type);
                    return;
                }
                if (responseBody == null) {
                    LannetroLog.logErrorWithTag("SkyDevVideoCache", "SkyDevVideoCachedown: responseByteStream is null.");
                    emitter.onNext(null);
                    EventReporter.reportDownload(config.videoId, url, cdnIp, cl - 7, cl,
                            SystemClock.elapsedRealtime(), t0, collectHeaders(response.headers()), networkType, config.type);
                    return;
                }
                bis = new BufferedInputStream(responseBody, 8 * 1024);
                String contentRange = response.header("Content-Range");
                // The total is saved only when none is known yet: from Content-Length when
                // preloadSize is -1, otherwise from the part after "/" in Content-Range, e.g.
                // "bytes 0-614399/5000000" gives 5000000. A non-numeric total throws and ends in
                // onError.
                if (contentLength <= 0) {
                    if (config.preloadSize == -1) {
                        String lengthHeader = response.header("content-length", "-1");
                        String totalLength = lengthHeader == null ? "-1" : lengthHeader;
                        CacheManager.getInstance().setCachedLength(config.getUrl(), Long.parseLong(totalLength));
                    } else if (contentRange != null && contentRange.contains("/")) {
                        long total = Long.parseLong(contentRange.split("/")[1]);
                        CacheManager.getInstance().setCachedLength(config.getUrl(), total);
                    }
                }
                // Only the part before "/" is parsed; with no usable range, crStart stays -1 and
                // writeToFile treats the body as starting at byte 0.
                long[] ranges = parseContentRange(contentRange == null ? null : contentRange.split("/")[0]);
                if (ranges != null && ranges.length == 2) {
                    crStart = ranges[0];
                    crEnd = ranges[1];
                } else {
                    crEnd = -1;
                }
                if (claimTask(config.getUrl())) {
                    emitFailure(emitter);
                    EventReporter.reportDownload(config.videoId, url, cdnIp, cl - 8, cl,
                            SystemClock.elapsedRealtime(), t0, collectHeaders(response.headers()), networkType, config.type);
                    return;
                }
                // The file is appended to only when it is being resumed; when it is not resumed,
                // FileOutputStream truncates it.
                int result = writeToFile(config, downloadFile, useCache, bis, crStart, crEnd);
                if (result == -1) {
                    VideoDownConnectionPool.INSTANCE.warmUp(sourceUrl);
                }
                boolean completed = result == 0;
                long downloaded = downloadFile.length();
                long t1 = SystemClock.elapsedRealtime();
                // Speed and download reports are sent only when networkResponse() is null and the
                // range check did not fail.
                if (response.networkResponse() == null && result != 1) {
                    EventReporter.reportDownloadSpeed(config.videoId, url, cdnIp, downloaded, cl,
                            t1, t0, collectHeaders(response.headers()), networkType, config.type);
                    EventReporter.reportDownload(config.videoId, url, cdnIp, downloaded, cl,
                            t1, t0, collectHeaders(response.headers()), networkType, config.type);
                }
                // claimTask is checked again so that a stop requested during the write wins over a
                // finished write. When writeToFile was cancelled it had already marked the url 2,
                // so this check sends -1.
                if (completed && !claimTask(config.getUrl())) {
                    emitter.onNext(0);
                } else if (!completed && !claimTask(config.getUrl())) {
                    emitter.onNext(null);
                } else {
                    emitFailure(emitter);
                }
                return;
            }
            LannetroLog.logErrorWithTag("SkyDevVideoCache", "SkyDevVideoCachedown: code=" + responseCode);
            emitter.onNext(null);
            String range = request.header("Range");
            Event1Min min = EventReporter.getInstance().createEvent(200003);
            min.video_id = config.videoId;
            min.item_type = contentType;
            min.buffer_count = responseCode;
            min.item_id = url;
            if (URLUtil.isAssetUrl(url)) {
                url = HttpUtils.getInstance().getRightHost(url, 4);
            }
            min.cdn_host = url;
            min.extra_1 = range;
            EventReporter.getInstance().onEventStubFlag(min, false);
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        } finally {
            // After onError or emitFailure the emitter is already disposed, so completion is
            // signalled only once.
            if (!emitter.isDisposed()) {
                emitter.onComplete();
            }
            FileUtils2.closeQuietly(response);
            // Removes the url from stateMap, so a later claimTask for it returns true.
            updateState(config, 2);
            Log.i("SkyDevVideoCache", "urlConnection disconnect..........");
            FileUtils2.closeQuietly(bis);
        }
    }

    /**
     * -1 tells handleResult to clean up without retrying or choosing the next download.
     */
    private void emitFailure(ObservableEmitter<Integer> emitter) {
        if (!emitter.isDisposed()) {
            emitter.onNext(-1);
            emitter.onComplete();
        }
    }

    /**
     * Returns {start, end} for input like "bytes 0-614399", or null when the text is empty or has
     * no "bytes" or no "-".
     */
    private long[] parseContentRange(String contentRange) {
        if (TextUtils.isEmpty(contentRange)) {
            return null;
        }
        contentRange = contentRange.toLowerCase();
        long[] ranges = null;
        int index = contentRange.indexOf("bytes");
        if (index >= 0) {
            // "bytes "
            contentRange = contentRange.substring(index + 5).trim();
            if (contentRange.contains("-")) {
                // Parts that fail to parse stay 0, and "5-" yields a one-element array, which the
                // caller's length check rejects.
                String[] array = contentRange.split("-");
                ranges = new long[array.length];
                for (int i=0; i<array.length; i++) {
                    try {
                        ranges[i] = Long.parseLong(array[i]);
                    } catch(NumberFormatException ignored) {}
                }
            }
        }
        return ranges;
    }

    /**
     * Builds a string like "{Content-Range:bytes 0-614399/5000000}"; a missing header comes out as
     * "null", because StringBuilder appends null that way.
     */
    private String collectHeaders(Headers headers) {
        if (headers == null) {
            return null;
        }
        StringBuilder sb = null;
        for (String header : contentRangeHeaders) {
            if (sb == null) {
                sb = new StringBuilder("{");
            } else {
                sb.append(",");
            }
            sb.append(header).append(":").append(headers.get(header));
        }
        if (sb != null) {
            sb.append("}");
        }
        return sb != null ? sb.toString() : null;
    }

    /**
     * Length of the range to request; videos that are not playing are limited to the first 614400 bytes.
     */
    private long computeRangeLength(CacheRequest config, long start, long end) {
        if (config.preloadSize == 614400L
                && start < 614400L
                && (end > 614400L || end == -1)
                && !TextUtils.equals(getPlayUrl(), config.getUrl())) {
            // Example: start 100000 gives 514400, so the request ends at byte 614399 and the first
            // 614400 bytes are cached.
            return 614400L - start;
        }
        // With a known total the rest of the file is requested; otherwise preloadSize is used, and
        // -1 with start 0 means no Range header at all.
        return end > 0 ? end - start : config.preloadSize;
    }

    /**
     * Returns true when the task for the url should stop, and marks it as stopped.
     */
    private boolean claimTask(String url) {
        // Before startDownload creates the map, nothing counts as cancelled.
        if (this.stateMap == null) {return false;}
        synchronized (stateLock) {
            Integer state = this.stateMap.get(url);
            boolean result = false;
            // 0, 1 and 5 let the task go on; 2, 3, 4 or a missing entry stop it.
            if (state == null || state == 3 || state == 2 || state == 4) {
                result = true;
            }
            if (result) {
                // The url is marked 2 so that every later claimTask for it also returns true until
                // its state is set again.
                this.stateMap.put(url, 2);
            }
            return result;
        }
    }

    /**
     * Null until setPlayUrl has been called.
     */
    private String getPlayUrl() {
        if (this.urlMap == null) {return null;}
        return this.urlMap.get(playUrlKey());
    }

    private String getDownUrl() {
        if (this.urlMap == null) {return null;}
        return this.urlMap.get(downUrlKey());
    }

    private void setDownUrl(String url) {
        if (this.urlMap == null) {
            this.urlMap = new ConcurrentHashMap<>();
        }
        this.urlMap.put(downUrlKey(), url);
    }

    private void updateState(CacheRequest config, int newState) {
        setState(config.getUrl(), newState);
    }

    /**
     * Does nothing until startDownload has created stateMap.
     */
    private void setState(String url, int newState) {
        if (this.stateMap != null) {
            synchronized (stateLock) {
                this.stateMap.put(url, newState);
                // 2 is never kept by this method: the entry is removed, and claimTask treats a
                // missing entry as stopped.
                if (newState == 2) {
                    this.stateMap.remove(url);
                }
            }

        }
    }

    /**
     * An empty download url lets requestDownload accept the same url again, and clearing the flag
     * frees the slot for the next startDownload.
     */
    private void reset() {
        setDownUrl("");
        downloading.compareAndSet(true, false);
    }

    private String getUserAgent() {
        return MediaDownloadManager.getInstance().getUserAgent(VshowApplication.getInstance());
    }

    /**
     * 当前加载的视频URL
     */
    public void setPlayUrl(String url) {
        // urlMap is created here or in setDownUrl, whichever runs first.
        if (this.urlMap == null) {
            this.urlMap = new ConcurrentHashMap<>();
        }
        this.urlMap.put(playUrlKey(), url);
    }

    private String playUrlKey() {
        return "plurl";
    }

    private String downUrlKey() {
        return "downurl";
    }


}
