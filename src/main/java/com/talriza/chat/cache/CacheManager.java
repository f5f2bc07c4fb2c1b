/*
 * Tracks, per URL, the expected full length of its cache file in UserPreferences under a "cl:"
 * key, and compares it with the file on disk to judge whether a download is complete. Lengths are
 * written only under the hashed key, while reads try the raw URL key first and fall back to the
 * hashed one. trimCache deletes files by age and removes their preference entries, whose keys
 * match because the file names are the same hashes.
 */
package com.talriza.chat.cache;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.talriza.chat.util2.FileUtil2;
import com.talriza.chat.util2.UserPreferences;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CacheManager {
    private static CacheManager instance;
    private static final Object lock = new Object();

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                instance = new CacheManager();
            }
        }
        return instance;
    }

    private CacheManager() {

    }

    /**
     * True only when a stored length exists and equals the current file size. For example, a
     * stored length of 5000 with a 4096-byte file gives false, and a missing file has length 0.
     */
    boolean isCached(final String url) {
        long maybeCacheLength = UserPreferences.getInstance().getVshowLong(rawKey(url), -1);
        if (maybeCacheLength == -1) {
            maybeCacheLength = UserPreferences.getInstance().getVshowLong(hashedKey(url), -1);
        }

        long length = getFileLength(url);
        return maybeCacheLength != -1 && maybeCacheLength == length;
    }

    private String hashedKey(String url) {
        return "cl:" + CacheFiles.hashKey(url);
    }

    private String rawKey(String url) {
        return "cl:" + url;
    }

    @SuppressWarnings("unused")
    public long getCachedLength(DataSpec dataSpec) {
        return getCachedLength(dataSpec.uri.toString());
    }

    public long getCachedLength(String url) {
        long maybeCacheLength = UserPreferences.getInstance().getVshowLong(rawKey(url), -1);
        if (maybeCacheLength == -1) {
            maybeCacheLength = UserPreferences.getInstance().getVshowLong(hashedKey(url), -1);
        }
        return maybeCacheLength;
    }

    /**
     * Storing -1 marks the length as unknown, which getCachedLength reads back the same as a
     * missing key.
     */
    synchronized void setCachedLength(DataSpec dataSpec, long length) {
        UserPreferences.getInstance().setVshowLong(hashedKey(dataSpec.uri.toString()), length);
    }

    synchronized void setCachedLength(String url, long length) {
        UserPreferences.getInstance().setVshowLong(hashedKey(url), length);
    }

    long getFileLength(DataSpec dataSpec) {
        File file = CacheFiles.getFile(dataSpec);
        // File.length gives 0 for a file that does not exist.
        return file.length();
    }

    public long getFileLength(String url) {
        File file = CacheFiles.getFile(url);
        return file.length();
    }

    // Deletes the oldest cached files while the cache holds more than 50 MB
    void trimCache() {
        String dirPath = CacheFiles.getCacheDir();
        File dir = new File(dirPath);
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }

        File[] files = dir.listFiles();
        // With ten or fewer entries nothing is trimmed, whatever their total size.
        if (files == null || files.length <= 10) {
            return;
        }

        TreeMap<Long, File> sortedFileMap = new TreeMap<>();
        long totalSize = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                FileUtil2.deleteDirectory(file);
            }

            totalSize += file.length();
            // Keyed by modification time, so iteration runs oldest first; entries with equal
            // timestamps keep only the last file put.
            sortedFileMap.put(file.lastModified(), file);
        }

        Set<Map.Entry<Long, File>> entrySet = sortedFileMap.entrySet();
        for (Map.Entry<Long, File> entry : entrySet) {
            // 50 * 1024 * 1024 = 52,428,800 bytes; stopping as soon as the total fits leaves the
            // newest files in place.
            if (totalSize <= 50 * 1024 * 1024) {
                return;
            }
            File file = entry.getValue();
            long length = file.length();
            // The size is subtracted only after a successful delete. The key is built from the
            // file name, which is the URL hash, so it matches hashedKey.
            if (FileUtil2.deleteFile(file)) {
                totalSize -= length;
                UserPreferences.getInstance().removeVshowKey("cl:" + file.getName());
            }
        }
    }
}
