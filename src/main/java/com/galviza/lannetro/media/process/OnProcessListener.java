/*
 * Callback for the merge: progress in percent, then either the output path on success or an
 * integer failure code.
 */
package com.galviza.lannetro.media.process;

/**
 * Progress and result of the offline duet merge.
 */
public interface OnProcessListener {
    /** progress in percent */
    void onProgress(int progress);

    void onFinished(String path);

    void onFailed(int code);
}
