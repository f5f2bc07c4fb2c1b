package com.talriza.chat.data;

import android.os.AsyncTask;

import java.io.File;

/**
 * Progress and result of a FileDownloadManager download. Every method has an empty default, so a
 * listener overrides only what it needs.
 */
public interface TransferCallback {
    /** The task now running the download, so it can be cancelled. */
    default void onTaskUpdate(AsyncTask task) {
    }

    default void onProgress(long current, long total, long speed) {
    }

    default void onFile(File file) {
    }

    default void onFileNamed(File file, String url) {
    }

    default void onCodeMessage(int code, String message) {
    }

    /** Failure code: 5 cancelled, 6 and 7 refused before start, others from the transfer. */
    default void onCode(int code) {
    }
}
