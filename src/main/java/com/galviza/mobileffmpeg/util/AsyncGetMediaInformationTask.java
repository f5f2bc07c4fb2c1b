/*
 * Looks up media information for a single path on a background thread and delivers the result to
 * an optional callback on the UI thread.
 */
package com.galviza.mobileffmpeg.util;

import android.os.AsyncTask;

import com.galviza.mobileffmpeg.FFmpeg;
import com.galviza.mobileffmpeg.MediaInformation;

public class AsyncGetMediaInformationTask extends AsyncTask<String, MediaInformation, MediaInformation> {

    private final GetMediaInformationCallback getMediaInformationCallback;

    public AsyncGetMediaInformationTask(GetMediaInformationCallback getMediaInformationCallback) {
        this.getMediaInformationCallback = getMediaInformationCallback;
    }

    @Override
    protected MediaInformation doInBackground(String... arguments) {
        // Only the first argument is used, so calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException.
        return FFmpeg.getMediaInformation(arguments[0]);
    }

    @Override
    protected void onPostExecute(MediaInformation mediaInformation) {
        // Without a callback, the result is discarded.
        if (getMediaInformationCallback != null) {
            getMediaInformationCallback.apply(mediaInformation);
        }
    }
}
