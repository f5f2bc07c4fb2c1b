/*
 * Callbacks a recorder reports on start, stop, time progress, and adding or deleting progress
 * segments.
 */
package com.galviza.lannetro.camera.listener;

public interface OnRecodeListener {
    void onStartRecord();

    void onProgress(float time);

    void addProgressSegment(float progress);

    void deleteProgressSegment();

    void onStopRecord();
}
