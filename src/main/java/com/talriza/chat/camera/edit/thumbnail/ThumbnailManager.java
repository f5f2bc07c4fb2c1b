/*
 * Produces thumbnail bitmaps for video clips, one task at a time. enqueueThumbnails records a
 * listener for the clip, opens a MediaMetadataRetriever for its file and queues a ThumbnailTask.
 * startTask runs the queue head: generateFrames extracts frames on an IO thread into ThumbnailPool
 * and emits their indices, and a main-thread observer forwards them to the clip's listeners. When
 * a task ends, the retriever is released unless a queued task needs it, and finishCurrentTask
 * starts the next task.
 */
package com.talriza.chat.camera.edit.thumbnail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import com.google.android.exoplayer2.util.Log;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 缩略图获取
 * 1.内部维护一个队列和一个缓存池用来顺序取；
 * 2.单线程执行，监听队列完成状态，完成之后从队列中取，另外主线程监听任务
 */
public class ThumbnailManager {

    /**
     * Two independent, lazily built managers, each with its own queue, retrievers and pool; which
     * one a caller uses decides which cache it fills and reads.
     */
    private static volatile ThumbnailManager instance;
    private static volatile ThumbnailManager secondaryInstance;
    private BitmapCallback bitmapCallback;
    private AtomicBoolean running = new AtomicBoolean(false);

    public void setPreferSyncFrames(boolean preferSyncFrames) {
        this.preferSyncFrames = preferSyncFrames;
    }

    /**
     * When set, every frame is taken at the nearest sync frame instead of the exact time, as is
     * always done for clips longer than 60 seconds.
     */
    private volatile boolean preferSyncFrames = false;

    private volatile ThumbnailTask currentTask = null;
    private int thumbWidth = 80;
    private int thumbHeight = 90;
    private volatile boolean paused = false;
    private final Object pauseLock = new Object();
    /**
     * Null means no list was given. startTask then lets tasks through, but generateFrames ends at
     * its first frame, so frames come only for clips in a non-null list.
     */
    private volatile List<VideoClip> allowedClips;


    /**
     * One request: frames startPosition up to count-1 of a clip, timeSpace apart, with offset
     * shifting the first frame time as worked out in generateFrames.
     */
    public static class ThumbnailTask {
        private VideoClip clip;
        private int startPosition;
        private int count;
        private long offset;
        private int timeSpace;

        ThumbnailTask(VideoClip videoInfo, int startPosition, int count, long offset, int timespace) {
            this.clip = videoInfo;
            this.startPosition = startPosition;
            this.count = count;
            this.offset = offset;
            this.timeSpace = timespace;

        }

        public VideoClip getClip() {
            return clip;
        }

        public int getStartPosition() {
            return startPosition;
        }

        public int getCount() {
            return count;
        }

        public long getOffset() {
            return offset;
        }

        public int getTimeSpace() {
            return timeSpace;
        }

        @Override
        public String toString() {
            return "mVideoInfo:" + clip.toString() + " mStartPosition:" + startPosition + " mCount:" + count + " mOffset:" + offset + " mTimeSpace : " + timeSpace;
        }
    }

    /**
     * One open retriever per clip, shared by every queued task for it. Listeners are appended per
     * clip and not removed in this class.
     */
    private Map<VideoClip, MediaMetadataRetriever> retrievers = new ConcurrentHashMap<>();
    private Map<VideoClip, List<ThumbnailListener>> callbacksByClip = new ConcurrentHashMap<>();

    private CompositeDisposable disposables = new CompositeDisposable();

    private Queue<ThumbnailTask> pendingTasks = new ArrayDeque<>();

    private volatile ThumbnailPool pool = new ThumbnailPool();

    private ThumbnailManager() {
    }

    public static ThumbnailManager getInstance() {
        if (instance == null) {
            synchronized (ThumbnailManager.class) {
                if (instance == null) {
                    instance = new ThumbnailManager();
                }
            }
        }
        return instance;
    }

    public static ThumbnailManager getSecondaryInstance() {
        if (secondaryInstance == null) {
            synchronized (ThumbnailManager.class) {
                if (secondaryInstance == null) {
                    secondaryInstance = new ThumbnailManager();
                }
            }
        }
        return secondaryInstance;
    }

    public void setThumbSize(int width, int height) {
        this.thumbWidth = width;
        this.thumbHeight = height;
    }

    /**
     * The listener is registered before anything else, so it stays registered even when this call
     * returns early. A missing file returns without queueing anything. A retriever that fails to
     * open is not stored, so the queued task fails in generateFrames and the queue moves on.
     */
    public synchronized void enqueueThumbnails(VideoClip clip, int start, int count, long offset, int timeSpace, ThumbnailListener callback) {
        if (!callbacksByClip.containsKey(clip) || callbacksByClip.get(clip) == null) {
            List<ThumbnailListener> callbackList = new ArrayList<>();
            callbackList.add(callback);
            callbacksByClip.put(clip, callbackList);
        } else {
            List<ThumbnailListener> listeners = callbacksByClip.get(clip);
            if (listeners != null) {
                listeners.add(callback);
            }
        }
        //register retriever
        if (!retrievers.containsKey(clip)) {
            try {
                File tempFile = new File(clip.getPath());
                if (!tempFile.exists()) {
                    Log.e("ThumbnailManager", "file not exist : " + clip.getPath());
                    return;
                }
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(clip.getPath());
                retrievers.put(clip, retriever);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ThumbnailManager", "mediaMetadataRetriever set Source Error : " + clip.getPath());
            }
        }
        ThumbnailTask task = new ThumbnailTask(clip, start, count, offset, timeSpace);
        enqueue(task);
    }


    /**
     * Only when nothing is running does this start a task, and poll takes the queue head, which
     * may be an older task than the one just offered.
     */
    private void enqueue(ThumbnailTask task) {
        pendingTasks.offer(task);
        if (!running.get()) {
            startTask(pendingTasks.poll());
        }
    }

    /**
     * Marks the manager busy before any check, so a task skipped for a clip outside allowedClips
     * still goes through finishCurrentTask, which clears the flag and starts the next one.
     * Extraction is subscribed on the IO scheduler and observed on the main thread, so listener
     * callbacks and finishCurrentTask run there.
     */
    private synchronized void startTask(ThumbnailTask task) {
        // no pending task
        if (task == null) {
            return;
        }
        running.set(true);

        if (allowedClips != null && !allowedClips.contains(task.getClip())) {
            releaseRetriever(task.getClip());
            finishCurrentTask();
            return;
        }
        Observable.create(
                (ObservableOnSubscribe<Object>) emitter -> ThumbnailManager.this.generateFrames(task, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer() {
                    private Disposable mSubscription;

                    @Override
                    public void onNext(Object index) {
                        onIndexEmitted((Integer) index);
                    }

                    @Override
                    public void onSubscribe(Disposable subscription) {
                        this.mSubscription = subscription;
                        ThumbnailManager.this.disposables.add(subscription);
                        currentTask = task;
                    }

                    public void onIndexEmitted(Integer index) {
                        //用于销毁时停止消费
                        if (mSubscription.isDisposed()) {
                            return;
                        }
                        notifyThumbnailGenerated(task.getClip(), index.intValue());
                    }

                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                        releaseRetriever(task.getClip());
                        finishCurrentTask();
                    }

                    @Override
                    public void onComplete() {
                        // The retriever is released after a task unless another queued task still
                        // needs it for the same clip.
                        notifyClipCompleted(task.getClip());
                        if (!hasPendingTask(task.getClip())) {
                            releaseRetriever(task.getClip());
                        }
                        finishCurrentTask();
                    }
                });

    }

    private boolean isClipAllowed(VideoClip clip) {
        return allowedClips != null && allowedClips.contains(clip);
    }

    /**
     * Scans only waiting tasks; the running task was already polled off the queue.
     */
    private synchronized boolean hasPendingTask(VideoClip clip) {
        for (ThumbnailTask pending : pendingTasks) {
            if (pending.getClip().equals(clip)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the IO thread. A start not below count is an error, so a zero count fails the task.
     * Each step holds pauseLock, waits while paused, and ends the task early once the clip leaves
     * allowedClips.
     */
    private void generateFrames(ThumbnailTask task, ObservableEmitter emitter) throws Exception {
        MediaMetadataRetriever retriever = retrievers.get(task.getClip());
        if (retriever == null) {
            emitter.onError(new Exception("retriever not init"));
            return;
        }
        boolean isTooLongVideo = task.getClip().getDuration() > 60 * 1000L;
        if (task.getStartPosition() >= task.getCount()) {
            emitter.onError(new Exception("task.getStartPosition() >= task.getCount()"));
            return;
        }
        int index = task.getStartPosition();

        while (index < task.getCount()) {
            synchronized (pauseLock) {
                if (paused) {
                    //noinspection WaitNotInLoop
                    pauseLock.wait();
                }
                if (!isClipAllowed(task.getClip())) {
                    emitter.onComplete();
                    return;
                }
                // Milliseconds scaled to microseconds. Take timeSpace 1000, speed 1 and startTime
                // 0: a first clip (offset 1000) gives 0, 1000000 and 2000000 for indices 0 to 2. A
                // clip whose predecessor left offset 500 gives 500000, then 1500000.
                // ThumbnailProvider builds its keys with the same formula, so its lookups find
                // these entries.
                long timeUs = ((long) (task.getTimeSpace() * index * task.getClip().getPlaySpeed()) + (task.getTimeSpace() - task.getOffset() + task.getClip().getStartTime())) * 1000L;

                String key = buildFrameKey(task.getClip(), timeUs);
                Bitmap cached = pool.getFrame(key);
                // Frames already cached are reported without extracting again, so a re-queued clip
                // only fills its gaps.
                if (cached != null) {
                    emitter.onNext(Integer.valueOf(index));
                    index++;
                    continue;
                }

                // extract raw frame
                Bitmap result = null;
                try {
                    result = retriever.getFrameAtTime(timeUs, isTooLongVideo || preferSyncFrames ? MediaMetadataRetriever.OPTION_CLOSEST_SYNC : MediaMetadataRetriever.OPTION_CLOSEST);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Fallback order: the first option, then CLOSEST_SYNC, then PREVIOUS_SYNC; only
                // exceptions from the first call are caught.
                if (result == null) {
                    result = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (result == null) {
                        // at last try OPTION_PREVIOUS_SYNC
                        result = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                    }
                }
                // Walks back in timeSpace steps down to time 0 and keeps the last non-recycled
                // cached frame it meets. Starting from 3000000 with steps of 1000000, it checks
                // 3000000, 2000000, 1000000 and 0, and ends on the earliest cached one.
                if (result == null) {
                    for (long tempUs = timeUs; tempUs >= 0; tempUs -= (long) (task.getTimeSpace() * 1000)) {
                        String tempKey = buildFrameKey(task.getClip(), tempUs);
                        Bitmap tempResult = pool.getFrame(tempKey);
                        if (tempResult != null && ! tempResult.isRecycled()) {
                            result = tempResult;
                        }
                    }
                }

                // extract thumbnail
                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(result, thumbWidth, thumbHeight);
                // The alias drops the offset: it is (timeSpace*index*speed + timeSpace + startTime
                // - 1000) ms in microseconds. With offset 1000 it equals key; with offset 500 and
                // index 0 it is 0 instead of 500000.
                String aliasKey = buildFrameKey(task.getClip().getPath(), (timeUs + (task.getOffset() - 1000) * 1000));
                // save in memory pool
                pool.putFrame(key, aliasKey, thumbnail);
                if (bitmapCallback != null) {
                    bitmapCallback.onBitmapReady(aliasKey, thumbnail);
                }

                emitter.onNext(Integer.valueOf(index));
                index++;
            }
        }
        emitter.onComplete();
    }

    /**
     * Iterates a copy, so listeners added during a callback do not disturb the loop.
     */
    private void notifyThumbnailGenerated(VideoClip clip, int index) {
        synchronized (ThumbnailManager.class) {
            List<ThumbnailListener> thumbnailListeners = callbacksByClip.get(clip);
            if (thumbnailListeners != null) {
                List<ThumbnailListener> tempList = new ArrayList<>(thumbnailListeners);
                for (ThumbnailListener listener : tempList) {
                    listener.onThumbnailGenerated(clip, index);
                }
            }
        }
    }

    private void notifyClipCompleted(VideoClip clip) {
        synchronized (ThumbnailManager.class) {
            List<ThumbnailListener> thumbnailListeners = callbacksByClip.get(clip);
            if (thumbnailListeners != null) {
                List<ThumbnailListener> tempList = new ArrayList<>(thumbnailListeners);
                for (ThumbnailListener listener : tempList) {
                    listener.onClipCompleted(clip);
                }
            }
        }
    }

    /**
     * Runs on the main thread when a task ends, or on the caller's thread when startTask skips a
     * task. Clearing running first lets enqueue start tasks directly again once the queue is
     * empty.
     */
    private void finishCurrentTask() {
        currentTask = null;
        running.set(false);
        ThumbnailTask task = pendingTasks.peek();
        if (task != null) {
            startTask(pendingTasks.poll());
        }
    }

    public int countCachedFrames(VideoClip clip, long frameDuration, long startPosition) {
        return pool.countFrames(clip, frameDuration, startPosition);
    }

    /**
     * Keys depend only on the path and the time in microseconds, so clip objects with equal paths
     * share entries, and both overloads give the same key for a clip and its path.
     */
    public static String buildFrameKey(VideoClip clip, long timeUs) {
        return "Thumbnail_" + (527L + clip.getPath().hashCode()) + "_" + timeUs;
    }

    public static String buildFrameKey(String path, long timeUs) {
        return "Thumbnail_" + (527L + path.hashCode()) + "_" + timeUs;
    }

    public ThumbnailPool getPool() {
        return pool;
    }

    /**
     * Removed before release, so a later enqueueThumbnails for the clip opens a fresh retriever.
     * IOException from release is ignored.
     */
    public synchronized void releaseRetriever(VideoClip clip) {
        MediaMetadataRetriever retriever = retrievers.get(clip);
        if (retriever != null) {
            retrievers.remove(clip);
            try { retriever.release(); } catch (java.io.IOException ignored) { }
        }
    }

    /**
     * Keeps the list itself, not a copy; ThumbnailProvider passes its own clips list, so later
     * edits to that list change which clips run.
     */
    public void setAllowedClips(List<VideoClip> clips) {
        this.allowedClips = clips;
    }
}
