/*
 * Replaces a folder under the app's external files directory with a fresh copy of a named asset,
 * on a background thread. Success is returned as a Boolean, which AsyncTask hands to onPostExecute
 * on the main thread.
 */
package com.galviza.lannetro.effect.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.galviza.lannetro.effect.utils.FileUtils;

import java.io.File;

public class UnzipTask extends AsyncTask<String, Void, Boolean> {

    @SuppressLint("StaticFieldLeak")
    private final Context mContext;
    public UnzipTask(Context context) {
        mContext = context;
    }

    /**
     * params[0] is the asset name. It also names the destination inside the app's "lannetro" external
     * files folder.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        try {
            String resZipName = params[0];
            File externalFilesDir = mContext.getExternalFilesDir("lannetro");
            // getExternalFilesDir returns null when shared storage is unavailable, and that counts
            // as failure before any file is touched.
            if(externalFilesDir != null){
                File dstFile = new File(externalFilesDir, resZipName);
                // Old contents are removed first so files from an earlier copy are not left mixed
                // with the new ones.
                FileUtils.clearDir(dstFile);
                AssetManager assetManager = mContext.getAssets();
                FileUtils.copyAssets(assetManager, resZipName, externalFilesDir.getAbsolutePath());
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
