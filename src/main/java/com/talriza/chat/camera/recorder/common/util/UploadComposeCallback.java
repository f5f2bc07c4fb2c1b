/*
 * Forwards the compose events of one video to the upload manager. Start hands over the output
 * path, errors and progress are reported against the video, and completion builds the upload data
 * and then starts the upload.
 */
package com.talriza.chat.camera.recorder.common.util;

import com.galviza.lannetro.ComposeCallBack;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.data.UploadVideoManager;

public final class UploadComposeCallback implements ComposeCallBack {

    private final AfUploadVideoInfo uploadingVideo;

    public UploadComposeCallback(AfUploadVideoInfo info) {
        uploadingVideo = info;
    }

    @Override
    public void onComposeStart(String videoFile) {
        // The path reaches the manager when composing starts, before the file is finished.
        UploadVideoManager.getInstance().onComposeFinished(uploadingVideo, videoFile);
    }

    @Override
    public void onComposeError(String msg, int errorCode) {
        UploadVideoManager.getInstance().reportCompositingError(errorCode, msg, uploadingVideo);
    }

    @Override
    public void onComposeProgress(int progress) {
        // The raw compose percent is mapped through the video's own getComposePress before it
        // reaches the manager.
        int p = uploadingVideo.getComposePress(progress);
        UploadVideoManager.getInstance().updateProgress(p, uploadingVideo);
    }

    @Override
    public void onComposeCompleted() {
        // 合成完了生成上传数据，然后触发上传
        uploadingVideo.buildUploadInfo();
        // buildUploadInfo runs first so that the upload sees the finished data.
        UploadVideoManager.getInstance().uploadVideo(VshowApplication
                .getInstance(), uploadingVideo, true);
    }
}
