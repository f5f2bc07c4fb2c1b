/*
 * Ties the download engine to the history table. download builds a task from a StatusHistory and
 * keeps the pair in running; the engine's callback finds the record there and, on success, saves
 * it and stamps the task with the new id. saveHistory and download call each other for unfinished
 * records, so a record is inserted first and downloaded afterwards. The engine is built lazily on
 * first use, with this object registered as its listener. Database access always goes through
 * dao(), which falls back to the application instance when init has not run.
 */
package com.lannetro.downloadstatus.simple.download.protocol.friends;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lannetro.download.bean.DownloadConfig;
import com.lannetro.download.bean.DownloadSource;
import com.lannetro.download.bean.DownloadStatus;
import com.lannetro.download.manager.DownloadManager2;
import com.lannetro.download.manager.DownloadStatusListener;
import com.lannetro.download.manager.impl.DownloadManagerImpl;
import com.lannetro.download.util.DownloadPaths;
import com.lannetro.downloadstatus.simple.bean.StatusHistoryGroup;
import com.lannetro.downloadstatus.simple.bean.notification.AppBadgeList;
import com.lannetro.downloadstatus.simple.dao.IStatusHistoryDao;
import com.lannetro.downloadstatus.simple.dao.StatusHistory;
import com.lannetro.downloadstatus.simple.download.StatusDownloadTask;
import com.lannetro.downloadstatus.simple.download.protocol.IStatusDownloadService;
import com.lannetro.downloadstatus.simple.room.AppDatabaseHolder;
import com.lannetro.downloadstatus.simple.util.FileTypeUtils;
import com.talriza.chat.base.app.BaseApplication;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;

/**
 * Downloads of linked statuses and the saved download history. A file goes to
 * Download/vstatus/&lt;yyyyMMdd&gt;/&lt;App&gt;/ and its record is saved once the engine reports it done
 * (downStatus 3); failed tasks wait in getTasks until the download view queues them again.
 * History queries: historyObservable(cTime) is one day's group, historyPage(sourceType, cTime) that
 * group for one app, historyPageByType(sourceType, offset, size) one app's rows by page.
 */
@Route(path = "/status/download_service")
public class StatusDownloadServiceImpl implements IStatusDownloadService, DownloadStatusListener {
    /** Folder per source type: 1 WhatsApp, 2 Instagram, 3 Facebook, 4 Twitter. */
    private static final String[] APP_DIRS = {"Other", "Whatsapp", "Instagram", "Facebook", "Twitter"};
    /**
     * Holds the tasks the engine reported with downStatus 5. It is copy-on-write so getTasks
     * callers can iterate while the listener appends, and only clearPending empties it.
     */
    private final List<DownloadSource> failedTasks = new CopyOnWriteArrayList<>();
    /**
     * Maps each task started by download to the record it will save. Lookups depend on
     * DownloadSource equality, and an entry leaves only when downStatus 3 arrives.
     */
    private final Map<DownloadSource, StatusHistory> running = new ConcurrentHashMap<>();
    private DownloadManager2 engine;
    private Context context;

    @Override
    public void init(Context context) {
        // Keeps the application context, so the service never holds an activity beyond its life.
        this.context = context.getApplicationContext();
    }

    private IStatusHistoryDao dao() {
        // Falls back to the BaseApplication instance so that queries also work before init.
        Context ctx = context != null ? context : BaseApplication.getInstance();
        return AppDatabaseHolder.Companion.getInstance().getDatabase(ctx).statusHistoryDao();
    }

    @Override
    public List<DownloadSource> getTasks() {
        // Returns the live list, not a copy, so later failures and clearPending show up in what
        // callers hold.
        return failedTasks;
    }

    @Override
    public synchronized DownloadManager2 getDownloadEngine() {
        if (engine == null) {
            Context ctx = context != null ? context : BaseApplication.getInstance();
            engine = new DownloadManagerImpl(ctx, new DownloadConfig(new OkHttpClient(), 2, "status"));
            // Every status this engine reports reaches onDownloadStatusChange. Tasks not started
            // through download find no record there and are ignored.
            engine.addListener(this);
        }
        return engine;
    }

    @Override
    public void download(StatusHistory history) {
        int type = history.getSourceType();
        String url = history.getSourcePath();
        StatusDownloadTask task = new StatusDownloadTask(url);
        String name = FileTypeUtils.getFileName(url);
        task.setFileName(name);
        // A source type out of range falls back to index 0, "Other": type 2 gives "/Instagram/",
        // while 7 or -1 gives "/Other/". buildDatedPath adds the day folder, and the file name is
        // appended last.
        task.setLocalPath(DownloadPaths.INSTANCE.buildDatedPath("/" + APP_DIRS[type >= 0 && type < APP_DIRS.length ? type : 0] + "/") + name);
        task.setTitle(history.getUserName());
        task.setPages(history.getMediaType());
        // Put in running before enqueue, so a status change that arrives at once still finds the
        // record.
        running.put(task, history);
        DownloadManager2 dm = getDownloadEngine();
        dm.enqueue(task);
        // Asks the engine to start the next queued task right after this one joins the queue.
        dm.scheduleNext();
    }

    @Override
    public void onDownloadStatusChange(DownloadStatus status) {
        DownloadSource task = status.getInfo();
        // Statuses for unknown or already finished tasks find no record and are dropped here.
        StatusHistory history = task == null ? null : running.get(task);
        if (history == null) return;
        if (status.getDownStatus() == 3) {
            // The entry is removed first, so a repeated done report for the same task finds
            // nothing and cannot save the record twice.
            running.remove(task);
            // Copies the engine's final path onto the record, so the history points at the written
            // file.
            history.setLocalPath(task.getLocalPath());
            // Status 3 must be set before saveHistory, because saveHistory starts a new download
            // for any record not marked 3.
            history.setDownloadStatus(3);
            saveHistory(history);
            // The status saver reads the saved record back by this id (StatusHistoryViewModel.loadSource).
            task.setDownloaded(history.getId());
        } else if (status.getDownStatus() == 5) {
            // A failure keeps its running entry and only joins failedTasks; any downStatus other
            // than 3 and 5 is ignored.
            failedTasks.add(task);
        }
    }

    @Override
    public void clearPending() {
        // Empties the shared list in place, so lists already returned by getTasks become empty
        // too.
        failedTasks.clear();
    }

    @Override
    public Single<Integer> countObservable() {
        return dao().allCountASyn();
    }

    @Override
    public Single<List<StatusHistory>> historyObservable(int cTime) {
        // The query runs when the Single is subscribed, on the subscriber's thread, because no
        // scheduler is set here; the same holds for the two page queries below.
        return Single.fromCallable(() -> dao().queryDownloadSuccessByCTime(cTime));
    }

    @Override
    public Single<List<StatusHistory>> historyPageByType(int type, int page, int size) {
        // The arguments pass to the DAO exactly as given.
        return Single.fromCallable(() -> dao().queryBySourceTypeAndPage(type, page, size));
    }

    @Override
    public Single<List<StatusHistory>> historyPage(int sourceType, int cTime) {
        return Single.fromCallable(() -> dao().queryBySourceTypeAndCTime(sourceType, cTime));
    }

    @Override
    public void clearHistory() {
        IStatusHistoryDao dao = dao();
        // Reads all rows and then deletes them as one chain on the io scheduler, so clearHistory
        // returns before the rows are gone.
        Single.fromCallable(dao::allSyn).flatMapCompletable(dao::delete).subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    public void saveHistory(StatusHistory history) {
        // Inserts on the calling thread and stores the returned id on the record. download later
        // keeps that record in running, and onDownloadStatusChange hands the id to the task.
        history.setId(dao().insertSyn(history));
        // Only unfinished records start a download. A record saved from onDownloadStatusChange
        // already carries 3, so the two methods do not loop.
        if (history.getDownloadStatus() != 3) download(history);
    }

    @Override
    public Observable<List<StatusHistoryGroup>> loadHistoryGroups(Context context) {
        // The DAO is fetched once and reused inside map, which runs for each result of queryCTime.
        IStatusHistoryDao dao = dao();
        return dao.queryCTime().map(times -> {
            List<StatusHistoryGroup> groups = new ArrayList<>();
            // LinkedHashSet drops repeated day codes and keeps their first order: times [7, 7, 5]
            // give two groups, 7 and then 5.
            for (Integer cTime : new LinkedHashSet<>(times)) {   // one group per day
                StatusHistoryGroup group = new StatusHistoryGroup();
                group.setCTime(cTime);
                // Runs one count query per day inside map. updateTime is never set here and stays
                // 0.
                group.setItemCount(dao.queryCountBy(cTime));
                groups.add(group);
            }
            return groups;
        }).toObservable();
    }

    @Override
    public AppBadgeList getBadgeList() {
        IStatusHistoryDao dao = dao();
        // AppBadgeList receives counts in the source-type order 1, 3, 2, 4, which is WhatsApp,
        // Facebook, Instagram, Twitter by APP_DIRS. Each count loads the full list and takes its
        // size, all on the calling thread.
        return new AppBadgeList(dao.queryDownloadSuccessBySourceType(1).size(), dao.queryDownloadSuccessBySourceType(3).size(),
                dao.queryDownloadSuccessBySourceType(2).size(), dao.queryDownloadSuccessBySourceType(4).size());
    }
}
