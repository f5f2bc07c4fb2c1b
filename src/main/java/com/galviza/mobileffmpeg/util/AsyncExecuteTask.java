/*
 * Runs an FFmpeg command on a background thread, then passes the return code and the last command
 * output to an optional callback on the UI thread.
 */
package com.galviza.mobileffmpeg.util;

import android.os.AsyncTask;

import com.galviza.mobileffmpeg.FFmpeg;

public class AsyncExecuteTask extends AsyncTask<String, Integer, Integer> {

    private final ExecuteCallback executeCallback;

    public AsyncExecuteTask(ExecuteCallback executeCallback) {
        this.executeCallback = executeCallback;
    }

    @Override
    protected Integer doInBackground(String... arguments) {
        return FFmpeg.execute(arguments);
    }

    @Override
    protected void onPostExecute(Integer returnCode) {
        // The callback may be null; the result is then dropped.
        if (executeCallback != null) {
            executeCallback.apply(returnCode, FFmpeg.getLastCommandOutput());
        }
    }
}
