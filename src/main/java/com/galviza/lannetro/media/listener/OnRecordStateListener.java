/*
 * Declares the callbacks a recorder uses to report that recording started, its running duration in
 * milliseconds, and the finished recording's info.
 */
package com.galviza.lannetro.media.listener;

import com.galviza.lannetro.media.recoder.RecordInfo;

public interface OnRecordStateListener {
    /**
     * Note:在开始录制时的回调
     */
    void onRecordStart();

    /**
     *
     * Note: 录制过程中的时长回调
     *
     * @Param timeMillis
     */
    void onRecording(long timeMillis);

    /**
     * Note: 停止录制的回调
     *
     */
    void onRecordFinish(RecordInfo recordInfo);
}
