package com.galviza.lannetro.media.listener;

import com.galviza.lannetro.media.recoder.MediaType;
import com.galviza.lannetro.media.recoder.RecordInfo;

/**
 * Recording callbacks that also report which media type is recorded.
 */
public interface MediaRecorderListener {
    /**
     * Note:在开始录制时的回调
     *
     * @param mediaType
     */
    void onStartRecord(MediaType mediaType);

    /**
     *
     * Note: 录制过程中的时长回调
     *
     * @Param timeMillis
     */
    void onRecording(MediaType mediaType, long timeMillis);

    /**
     * Note: 停止录制的回调
     *
     * @Param recordInfo
     */
    void onStopRecord(RecordInfo recordInfo);
}
