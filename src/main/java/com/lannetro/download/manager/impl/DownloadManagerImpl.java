/*
 * Runs downloads on a bounded number of concurrent DownloadWorker instances. enqueue and
 * enqueueAll only queue sources; each scheduleNext call that wins a free slot starts one worker.
 * Every worker reports through one callback to handleStatus. handleStatus restarts retryable
 * failures, and on terminal statuses it frees the slot, requests a media scan and schedules the
 * next source before forwarding the status to listeners. cancelTasks and scheduleNext are
 * synchronized on the manager.
 */
package com.lannetro.download.manager.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lannetro.download.DownloadWorker;
import com.lannetro.download.bean.DownloadConfig;
import com.lannetro.download.bean.DownloadSource;
import com.lannetro.download.bean.DownloadStatus;
import com.lannetro.download.manager.DownloadManager2;
import com.lannetro.download.manager.DownloadStatusListener;
import com.lannetro.download.util.DownloadPaths;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.base.util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads wait in pendingTasks and move to runningTasks when started. activeCount tracks the
 * slots taken, capped at config.getThreadCount().
 */
public class DownloadManagerImpl implements DownloadManager2 {

    private final String tag = getClass().getSimpleName();

    private DownloadConfig config;


    private ConcurrentLinkedQueue<DownloadSource> pendingTasks = new ConcurrentLinkedQueue<>();
    private ConcurrentHashMap<DownloadSource, DownloadWorker> runningTasks = new ConcurrentHashMap<>();
    private CopyOnWriteArrayList<DownloadStatusListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The same callback goes to every worker, so all worker statuses pass through handleStatus.
     */
    private DownloadStatusListener statusCallback = this::handleStatus;

    private AtomicInteger activeCount = new AtomicInteger(0);
    private Context context;

    public DownloadManagerImpl(Context context, DownloadConfig config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public void enqueueAll(Collection<? extends DownloadSource> sources) {
        if (null != sources) {
            // Nothing starts here; scheduleNext must be called for queued sources to run.
            pendingTasks.addAll(sources);
        }
    }

    @Override
    public void enqueue(DownloadSource source) {
        if (null != source) {
            pendingTasks.add(source);
        }
    }

    @Override
    public void cancelAll() {
        cancelTasks(null);
    }

    /**
     * Clears the queue and cancels running tasks; running tasks for the same url as
     * {@code compareSource} (other than itself) are kept and returned.
     */
    public synchronized List<DownloadSource> cancelTasks(DownloadSource compareSource) {
        List<DownloadSource> sames = new ArrayList<>();
        pendingTasks.clear();
        Iterator<Map.Entry<DownloadSource, DownloadWorker>> iterator = runningTasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<DownloadSource, DownloadWorker> next = iterator.next();
            DownloadSource key = next.getKey();
            // A null compareSource cancels and removes every running task. Otherwise only the
            // other running entries with the same source path survive and are returned.
            if (compareSource != null
                    && key != compareSource
                    && TextUtils.equals(key.getSourcePath(), compareSource.getSourcePath())) {
                sames.add(key);
            } else {
                next.getValue().cancel();
                iterator.remove();
            }
        }
        return sames;
    }

    @Override
    public synchronized void scheduleNext() {
        // A slot is reserved by incrementing first and given back when over the limit or when the
        // queue is empty. Example: threadCount 2 with 2 active makes the count 3, which is over 2,
        // so it drops back to 2 and nothing starts. Each call starts at most one task.
        if (activeCount.incrementAndGet() <= config.getThreadCount()) {
            DownloadSource source = pendingTasks.poll();
            if (null != source) {
                startTask(source);
            } else {
                activeCount.decrementAndGet();
            }
        } else {
            activeCount.decrementAndGet();
        }

    }

    @Override
    public String buildFilePath(String dirName, DownloadSource source) {
        // source is not used. The returned directory ends with a separator, so startTask can
        // append a file name directly.
        String dir = DownloadPaths.INSTANCE.getAppCacheDir(context,dirName);
        return dir;
    }


    @Override
    public void addListener(DownloadStatusListener listener) {
        // Duplicate registrations are skipped, so a listener is notified once per status.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(DownloadStatusListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean hasActiveTasks() {
        return activeCount.get() > 0;
    }

    @Override
    public List<DownloadSource> getQueuedTasks() {
        // Returns a snapshot copy; changing it does not affect the queue.
        return new ArrayList<>(pendingTasks);
    }

    private void startTask(DownloadSource source) {
        // Without a local path, the file goes into the cache subdirectory named by
        // config.getTag(). It is named after the md5, or after FileUtils2.md5String of the source
        // path when md5 is empty.
        if (TextUtils.isEmpty(source.getLocalPath())) {
            source.setLocalPath(buildFilePath(config.getTag(), source)
                    + (TextUtils.isEmpty(source.getMd5()) ? FileUtils2.md5String(source.getSourcePath()) : source.getMd5()));
        }
        // The unzip target uses the same name with an "unzip_" prefix in the same directory.
        if (source.isUnzip() && TextUtils.isEmpty(source.getUnzipPath())) {
            source.setUnzipPath(buildFilePath(config.getTag(), source)
                    + "unzip_"
                    + (TextUtils.isEmpty(source.getMd5()) ? FileUtils2.md5String(source.getSourcePath()) : source.getMd5()));
        }
        // Set only when still 0, so a retried task keeps its original start time.
        if (source.getStartTime() == 0) {
            source.setStartTime(SystemClock.elapsedRealtime());
        }
        DownloadWorker worker = new DownloadWorker(context, config.getClient(), source);
        worker.setStatusListener(statusCallback);
        // The worker is registered before start so its status callbacks find the entry.
        runningTasks.put(source, worker);
        worker.start();
    }

    private void handleStatus(DownloadStatus status) {
        status = filterStatus(status);
        DownloadSource source = status.getInfo();
        // status 5 is restarted while the network is available and retries remain
        if (status.getDownStatus() == 5 && NetworkUtils.isNetworkAvailable(context)) {
            source = status.getInfo();
            // Example: retryCount 2 becomes 1 and the task restarts. At 0 it becomes -1, no
            // restart happens, and status 5 then falls through to the terminal branch below.
            int retryTime = source.getRetryCount() - 1;
            source.setRetryCount(retryTime);
            if (retryTime >= 0) {
                // The old worker entry is replaced by the new one that startTask registers.
                // activeCount is unchanged, so the retry keeps its slot.
                runningTasks.remove(source);
                startTask(source);
                return;
            }
        }
        // statuses from 3 upward finish the task and free a slot
        if (status.getDownStatus() >= 3) {
            runningTasks.remove(source);
            // The slot is freed before scheduleNext so that call can start the next queued source.
            activeCount.decrementAndGet();
            scanMediaFile(status.getInfo().getLocalPath());
            scheduleNext();
        }
        // Reached for every status except one that triggered a retry, which returns above.
        notifyListeners(status);
    }

    private void scanMediaFile(String path) {
        // Broadcast asking the system media scanner to index the finished file.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    private void notifyListeners(DownloadStatus status) {
        Iterator<DownloadStatusListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            DownloadStatusListener next = iterator.next();
            // Null entries are skipped rather than called.
            if (null != next) {
                next.onDownloadStatusChange(status);
            }
        }
    }
}
