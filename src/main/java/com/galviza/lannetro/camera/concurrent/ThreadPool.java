package com.galviza.lannetro.camera.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small executor; with immediate shutdown it accepts one batch of work and then stops taking
 * more once that work is done.
 */
public class ThreadPool {
    private final ExecutorService mExecutor;
    private final boolean mImmediatelyShutdown;

    private ThreadPool(ExecutorService executor, boolean immediatelyShutdown) {
        mExecutor = executor;
        mImmediatelyShutdown = immediatelyShutdown;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
        if (mImmediatelyShutdown) {
            mExecutor.shutdown();
        }
    }

    public void shutdown() {
        mExecutor.shutdown();
    }

    public static class Builder {
        private final int mThreads;
        private boolean mImmediatelyShutdown;

        private Builder(int threads) {
            mThreads = threads;
        }

        public static Builder single() {
            return new Builder(1);
        }

        public static Builder fixed(int threads) {
            return new Builder(Math.max(1, threads));
        }

        public Builder setImmediatelyShutdown(boolean immediatelyShutdown) {
            mImmediatelyShutdown = immediatelyShutdown;
            return this;
        }

        public ThreadPool builder() {
            ExecutorService executor = mThreads == 1
                    ? Executors.newSingleThreadExecutor() : Executors.newFixedThreadPool(mThreads);
            return new ThreadPool(executor, mImmediatelyShutdown);
        }
    }
}
