package com.talriza.chat.util2;

import android.content.Context;

/**
 * Background task that refreshes the lists and then reports the computed cache size to the
 * listener, if one was given.
 */
class VideoCacheController$1 implements Runnable {
    VideoCacheController this$0;
    VideoCacheController.CacheSizeListener val$callback;
    Context val$context;

    VideoCacheController$1(VideoCacheController this$0, Context context, VideoCacheController.CacheSizeListener callback) {
        this.this$0 = this$0;
        this.val$context = context;
        this.val$callback = callback;
    }

    @Override
    public void run() {
        // calculateCacheSize refreshes the lists again, so this first call repeats the work.
        this.this$0.refreshCacheLists();
        long manySize = this.this$0.calculateCacheSize(val$context);
        // The callback runs on the thread that runs this Runnable.
        if (val$callback != null) {
            val$callback.onCacheSizeComputed(manySize);
        }
    }
}
