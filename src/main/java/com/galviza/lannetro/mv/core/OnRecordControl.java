package com.galviza.lannetro.mv.core;

/**
 * Description:This is provide some method extra for MvPreview's recording.
 */
public interface OnRecordControl {

    /**
     * Resumes playback and lets later surface recreation start it again.
     */
    void onStartPlay();

    void onPausePlay();

    void onStartRecord();

    /**
     * Ignored while a recording is in progress.
     */
    void onStartRecord(boolean pausePlayback);

    void onStopRecord();
}
