/*
 * Contract for an ARouter provider that starts uploading a video described by AfUploadVideoInfo
 * from a given Context, with an isPictureVideo flag.
 */
package com.lannetro.common.main.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.lannetro.common.video.AfUploadVideoInfo;

public interface IUploadVideoService extends IProvider {
    /**
     * 开始上传视频
     * @param context 当前context
     * @param videoInfo
     */
    void uploadVideo(Context context, AfUploadVideoInfo videoInfo, boolean isPictureVideo);
}
