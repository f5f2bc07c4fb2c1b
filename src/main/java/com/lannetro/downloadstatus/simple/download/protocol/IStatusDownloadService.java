package com.lannetro.downloadstatus.simple.download.protocol;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.lannetro.download.bean.DownloadSource;
import com.lannetro.download.manager.DownloadManager2;
import com.lannetro.downloadstatus.simple.bean.StatusHistoryGroup;
import com.lannetro.downloadstatus.simple.bean.notification.AppBadgeList;
import com.lannetro.downloadstatus.simple.dao.StatusHistory;

import io.reactivex.Observable;
import io.reactivex.Single;
import java.util.List;

/**
 * ARouter provider giving access to download tasks, the download engine and saved history.
 */
public interface IStatusDownloadService extends IProvider {

    List<DownloadSource> getTasks();

    DownloadManager2 getDownloadEngine();

    /**
     * Queues the file of the record on the download engine; the record is saved once it is
     * downloaded.
     */
    void download(StatusHistory history);

    /**
     * Forgets the tasks getTasks returned, before they are queued again.
     */
    void clearPending();

    /**
     * Stream of a count for subscribers to observe; StatusDataServiceImpl exposes it as the status
     * flow.
     */
    Single<Integer> countObservable();

    Single<List<StatusHistory>> historyObservable(int cTime);

    /**
     * Paged history query filtered by type; page and size are passed through unchanged.
     */
    Single<List<StatusHistory>> historyPageByType(int type, int page, int size);

    Single<List<StatusHistory>> historyPage(int sourceType, int cTime);

    void clearHistory();

    /**
     * StatusInsServiceImpl uses the saved history's id afterwards, so saving is expected to fill
     * it in.
     */
    void saveHistory(StatusHistory history);

    Observable<List<StatusHistoryGroup>> loadHistoryGroups(Context context);

    AppBadgeList getBadgeList();
}
