/*
 * Receives the outcome of a file download: the saved local path on success, or only the URL on
 * failure.
 */
package com.talriza.chat.webview;

public interface DownloadCallback {
    /**
     * Called when download file successful
     *
     * @param url      file url
     * @param filePath file saved path
     */
    void onSuccess(String url, String filePath);

    /**
     * Called when download failed
     *
     * @param url file url
     */
    void onFailure(String url);
}
