package com.talriza.chat.data.imagecache;

import com.bumptech.glide.h.g_2;
import com.bumptech.glide.h.k;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class KeyDigester {
    private final g_2<com.bumptech.glide.load.g_2, String> digestCache =
            new g_2<>(1000L);

    public String getSafeKey(com.bumptech.glide.load.g_2 key) {
        String safeKey;
        // The cache is locked only around the lookup and the store, so two threads can both miss
        // and compute the same digest; both results are identical, so the duplicate work is
        // harmless.
        synchronized (digestCache) {
            safeKey = digestCache.b(key);
        }
        if (safeKey == null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                key.a(messageDigest);
                // The key is hashed with SHA-256, and the 32-byte digest becomes the string that
                // is cached and returned.
                safeKey = k.a(messageDigest.digest());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            synchronized (digestCache) {
                // If SHA-256 is unavailable, safeKey stays null, and null is both cached and
                // returned.
                digestCache.b(key, safeKey);
            }
        }
        return safeKey;
    }
}
