/*
 * Copies each picked image Uri into a new cache file off the main thread, then hands the
 * Uri-to-File map to a callback on the main thread. The fragment is held only weakly. Its Context
 * is read once at the start of doInBackground, and the result is delivered only if the fragment is
 * still reachable in onPostExecute. Uris that fail are logged and left out of the map, so the map
 * may hold fewer entries than the input, or none.
 */
package com.talriza.chat.me.setting.common;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.network.callback.DataCallback2;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.camera.recorder.common.util.BitmapSaver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Convert a list of files to Webp format.
 */
public class WebpImageTask extends AsyncTask<Uri, Void, Map<Uri, File>> {

    /**
     * Weak, so a running task does not keep a closed fragment alive.
     */
    private WeakReference<Fragment> fragmentRef;
    private DataCallback2<Map<Uri, File>> callback;

    public WebpImageTask(Fragment fragment, DataCallback2<Map<Uri, File>> callback) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.callback = callback;
    }

    @Override
    protected Map<Uri, File> doInBackground(Uri... uris) {

        // Sized to the input count; each Uri maps to at most one file.
        Map<Uri, File> files = new HashMap<>(uris.length);
        Context context;

        Fragment fragment = fragmentRef.get();

        if (fragment == null) {
            LannetroLog.logErrorWithTag("WebpImageTask", "fragment is none");
            // Returns an empty map, not null, when the fragment or its context is gone.
            return files;
        }

        context = fragment.getContext();

        if (context == null) {
            LannetroLog.logErrorWithTag("WebpImageTask", "context is none");
            return files;
        }

        for (Uri uri : uris) {

            // Checked before each Uri, so cancel(true) stops the loop between images while entries
            // already converted stay in the map.
            if (isCancelled()) {
                LannetroLog.logErrorWithTag("WebpImageTask", "task is cancelled.");
                break;
            }

            File file = compressUri(context, uri);
            if (file != null) {
                files.put(uri, file);
            } else {
                LannetroLog.logErrorWithTag("WebpImageTask", "none compress file");
            }
        }

        return files;
    }

    private File compressUri(Context context, Uri uri) {
        File file;
        try {
            // Each call creates a uniquely named temp file in the cache directory with the
            // feedback prefix and .webp suffix; if creation fails, the Uri is skipped.
            file = File.createTempFile("feedback", ".webp", context.getCacheDir());
        } catch (IOException e) {
            LannetroLog.logException(e);
            return null;
        }

        String scheme = uri.getScheme();


        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            LannetroLog.logWarn("WebpImageTask", "can not resolve Uri " + uri.toString());
            return file;
        // Content
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme) ||
                ContentResolver.SCHEME_FILE.equals(scheme)) {
            // content: and file: Uris are both opened through the ContentResolver and streamed
            // into the temp file.
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                BitmapSaver.saveStream(inputStream, file);

                return file;
            } catch (Exception e) {
                LannetroLog.logException(e);
                return null;
            } finally {
                // The stream is closed here whether saving succeeded or failed; a close failure is
                // only logged.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ioe) {
                        Log.w("WebpImageTask",
                                "Unable to close content: " + uri, ioe);
                    }
                }
            }
        }

        try {
            // Any other scheme goes to BitmapSaver as the Uri string, and errors on this path
            // return null without logging.
            BitmapSaver.saveFromUri(uri.toString(), file);
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(Map<Uri, File> result) {
        super.onCancelled(result);
    }

    /**
     * A cancelled task goes to onCancelled instead of here, so the callback is not invoked for it.
     */
    @Override
    protected void onPostExecute(Map<Uri, File> files) {
        super.onPostExecute(files);

        Fragment fragment = fragmentRef.get();
        // Results are dropped if the fragment has been collected, so the callback never runs for a
        // screen that no longer exists.
        if (fragment == null) {
            LannetroLog.logErrorWithTag("WebpImageTask", "fragment is none");
            return;
        }

        if (callback != null) {
            callback.onDone(files);
        }
    }
}
