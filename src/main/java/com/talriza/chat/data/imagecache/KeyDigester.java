/*
 * Turns Glide cache keys into SHA-256 hex strings usable as file names, remembering up to 1000
 * results in an LRU cache.
 */
package com.talriza.chat.data.imagecache;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.LruCache;
import com.bumptech.glide.util.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class KeyDigester {
    private final LruCache<Key, String> digestCache =
            new LruCache<>(1000L);

    public String getSafeKey(Key key) {
        String safeKey;
        synchronized (digestCache) {
            safeKey = digestCache.get(key);
        }
        // Two threads that miss together may both hash the same key and store the same string. If
        // SHA-256 is unavailable, safeKey stays null and is both stored and returned.
        if (safeKey == null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                key.updateDiskCacheKey(messageDigest);
                safeKey = Util.sha256BytesToHex(messageDigest.digest());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            synchronized (digestCache) {
                digestCache.put(key, safeKey);
            }
        }
        return safeKey;
    }
}
