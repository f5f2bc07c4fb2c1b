package com.galviza.lannetro;

/**
 * Progress and result of composing (exporting) a video.
 */
public interface ComposeCallBack {
    void onComposeStart(String path);

    void onComposeError(String msg, int code);

    /** progress in percent, 0..100 */
    void onComposeProgress(int progress);

    void onComposeCompleted();
}
