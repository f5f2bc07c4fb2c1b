/*
 * Callback that receives each download status change the manager reports.
 */
package com.lannetro.download.manager;

import com.lannetro.download.bean.DownloadStatus;

public interface DownloadStatusListener {

    void onDownloadStatusChange(DownloadStatus status);

}
