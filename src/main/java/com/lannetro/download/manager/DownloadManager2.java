/*
 * Declares the download manager contract: queue sources, move them into running slots through
 * scheduleNext, cancel work, build target directories, and report status changes to registered
 * listeners.
 */
package com.lannetro.download.manager;

import com.lannetro.download.bean.DownloadSource;
import com.lannetro.download.bean.DownloadStatus;

import java.util.Collection;
import java.util.List;

public interface DownloadManager2 {

    /**
     * 下载源
     */
    void enqueueAll(Collection<? extends DownloadSource> sources);

    /**
     * 下载
     */
    void enqueue(DownloadSource source);

    /**
     * 取消所有
     */
    void cancelAll();

    /**
     * 调度下一次
     */
    void scheduleNext();

    /**
     * Hook applied to each status before it is handled; by default it passes the status through
     * unchanged.
     */
    default DownloadStatus filterStatus(DownloadStatus status) {
        return status;
    }

    String buildFilePath(String dirName, DownloadSource source);

    /**
     * 添加下载listener
     */
    void addListener(DownloadStatusListener listener);

    /**
     * 移出下载listener
     */
    void removeListener(DownloadStatusListener listener);

    boolean hasActiveTasks();

    List<DownloadSource> getQueuedTasks();
}
