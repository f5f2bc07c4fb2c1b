/*
 * Builds cache file paths by hashing a URL and placing the hash under one subdirectory of the
 * application's external files directory. When external storage is unavailable, the internal cache
 * directory is used instead.
 */
package com.talriza.chat.cache;

import android.text.TextUtils;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.net.UseOkHttp;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

/**
 * Maps each URL to a file named by its MD5 hash inside a "lannetroVideo" directory.
 */
public class CacheFiles {
    /**
     * Computed on first use and then reused for every later call.
     */
    private static String cacheDir;

    public static File getFile(DataSpec dataSpec) {
        // Only the URI feeds the key, so specs for different ranges of the same URI share one
        // file.
        String key = hashKey(dataSpec.uri.toString());
        return new File(getCacheDir() + File.separator + key);
    }

    public static File getFile(String url) {
        String key = hashKey(url);
        return new File(getCacheDir() + File.separator + key);
    }

    public static String hashKey(String url) {
        return UseOkHttp.getStringMD5(url);
    }

    public static String getCacheDir() {
        if (TextUtils.isEmpty(cacheDir)) {
            // getExternalFilesDir returns null when external storage is unavailable, hence the
            // fallback below.
            File dir = VshowApplication.getInstance().getExternalFilesDir(null);
            if (dir == null) {
                dir = VshowApplication.getInstance().getCacheDir();
            }
            cacheDir = Objects.requireNonNull(dir).getAbsolutePath() +
                    File.separator + "lannetroVideo";
        }
        return cacheDir;
    }

    /**
     * mkdir creates only the last directory level. createNewFile leaves an existing file
     * untouched, and IO failures are only printed.
     */
    public static void ensureFile(File file) {
        try {
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdir();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
