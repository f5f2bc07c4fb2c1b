package com.talriza.chat.ui.video;

import com.lannetro.common.video.AfUploadVideoInfo;

/**
 * Notified of the actions on a row of the upload list; each gets that row's info object.
 */
public interface UploadVideoCallback {

    void onDeleteUpload(AfUploadVideoInfo infoObj);

    void onStartUpload(AfUploadVideoInfo infoObj);

    void onRowTapped(AfUploadVideoInfo infoObj);
}
