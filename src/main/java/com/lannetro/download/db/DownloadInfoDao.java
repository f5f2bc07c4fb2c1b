package com.lannetro.download.db;

import java.util.Collection;
import java.util.List;

public interface DownloadInfoDao {

    void insert(DownloadInfo info);

    void deleteAll(Collection<DownloadInfo> info);

    void update(DownloadInfo info);

    List<DownloadInfo> findBySourcePath(String sourcePath);

    /**
     * Inserts the record, or only updates the length of the first record stored for the same source path.
     */
    default void save(DownloadInfo task) {
        // Only the first match is updated. Any other rows for the same path are left as they are.
        List<DownloadInfo> all = findBySourcePath(task.getSourcePath());
        if (all.isEmpty()) {
            insert(task);
        } else {
            DownloadInfo downloadInfo = all.get(0);
            // Only the length is refreshed. The md5 and localPath of the stored row stay
            // unchanged.
            downloadInfo.setLength(task.getLength());
            update(downloadInfo);
        }
    }
}
