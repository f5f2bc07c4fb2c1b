/*
 * Listener for the stages and progress of a recording, the output path on completion, mixed-video
 * setup and camera geometry; DefaultImpls gives onMixVideoInit an empty body.
 */
package com.galviza.lannetro.duet;

import kotlin.Metadata;

@Metadata
public interface IRecordCallback {
    void onStartRecord();

    void onProgress(float progress);

    void onRecordDown();

    void onRecordEnd();

    void onRecordCancel();

    void onComplete(String path);

    void onFinish();

    void onMixVideoInit();

    void onCameraCallback(int width, int height, float scale, int orientation);

    @Metadata
    public static final class DefaultImpls {
        public static void onMixVideoInit(IRecordCallback callback) {
        }
    }
}
