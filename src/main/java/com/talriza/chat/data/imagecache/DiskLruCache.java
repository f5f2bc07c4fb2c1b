package com.talriza.chat.data.imagecache;

import android.util.Log;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;
import java.io.IOException;

/**
 * Disk cache of downloaded files keyed by Glide keys, on top of Glide's DiskLruCache; each key is
 * stored under its SHA-256 name. Failures are logged and read as a miss.
 */
public class DiskLruCache implements DiskCache {
    private static final String TAG = "DiskLruCache";
    private static final int APP_VERSION = 1;
    private static final int VALUE_COUNT = 1;

    private final File directory;
    private final long maxSize;
    private final KeyDigester keyDigester = new KeyDigester();
    private com.bumptech.glide.disklrucache.DiskLruCache diskLruCache;

    private DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, long maxSize) {
        return new DiskLruCache(directory, maxSize);
    }

    private synchronized com.bumptech.glide.disklrucache.DiskLruCache getDiskCache() throws IOException {
        if (diskLruCache == null) {
            diskLruCache = com.bumptech.glide.disklrucache.DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, maxSize);
        }
        return diskLruCache;
    }

    @Override
    public File get(Key key) {
        String safeKey = keyDigester.getSafeKey(key);
        try {
            com.bumptech.glide.disklrucache.DiskLruCache.Value value = getDiskCache().get(safeKey);
            return value != null ? value.getFile(0) : null;
        } catch (IOException e) {
            Log.w(TAG, "Unable to get from disk cache", e);
            return null;
        }
    }

    @Override
    public void put(Key key, Writer writer) {
        String safeKey = keyDigester.getSafeKey(key);
        try {
            com.bumptech.glide.disklrucache.DiskLruCache cache = getDiskCache();
            com.bumptech.glide.disklrucache.DiskLruCache.Editor editor = cache.edit(safeKey);
            if (editor == null) {
                return;
            }
            try {
                File file = editor.getFile(0);
                if (writer.write(file)) {
                    editor.commit();
                }
            } finally {
                editor.abortUnlessCommitted();
            }
        } catch (IOException e) {
            Log.w(TAG, "Unable to put to disk cache", e);
        }
    }

    @Override
    public void delete(Key key) {
        try {
            getDiskCache().remove(keyDigester.getSafeKey(key));
        } catch (IOException e) {
            Log.w(TAG, "Unable to delete from disk cache", e);
        }
    }

    @Override
    public synchronized void clear() {
        try {
            getDiskCache().delete();
        } catch (IOException e) {
            Log.w(TAG, "Unable to clear disk cache", e);
        } finally {
            diskLruCache = null;
        }
    }

    /** Bytes currently stored. */
    public long getSize() {
        try {
            return getDiskCache().size();
        } catch (IOException e) {
            return 0;
        }
    }
}
