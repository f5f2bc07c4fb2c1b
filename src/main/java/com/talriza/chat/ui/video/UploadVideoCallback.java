package com.talriza.chat.ui.video;

import com.lannetro.common.video.AfUploadVideoInfo;

/**
 * Notified of an upload's progress; the same info object is passed to every stage.
 */
public interface UploadVideoCallback {

    void onUploadStart(AfUploadVideoInfo infoObj);

    void onUploadFinish(AfUploadVideoInfo infoObj);

    void onUploadCancel(AfUploadVideoInfo infoObj);
}
