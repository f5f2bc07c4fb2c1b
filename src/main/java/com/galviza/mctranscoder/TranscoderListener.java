/*
 * Callbacks that report transcoding progress and whether the job completed, was canceled or
 * failed.
 */
package com.galviza.mctranscoder;

public interface TranscoderListener {
    void onTranscodeProgress(double progress);

    void onTranscodeCompleted(int code);

    void onTranscodeCanceled();

    void onTranscodeFailed(Throwable exception);
}
