/*
 * Lazily created singleton that builds five executors together in its constructor. Callers pick a
 * pool through its getter: a CPU-sized fixed pool, two small fixed pools, an unbounded cached pool
 * and a single-thread queue. All threads are daemon threads named by pool and sequence, and no
 * pool is ever shut down in this class.
 */
package com.talriza.chat.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared thread pools.
 */
public final class ExecutorManager {

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * manager to other threads.
     */
    private static volatile ExecutorManager instance;

    private final ExecutorService defaultExecutor;
    private final ExecutorService appExecutor;
    private final ExecutorService networkExecutor;
    private final ExecutorService cachedExecutor;
    private final ExecutorService backgroundExecutor;

    private ExecutorManager() {
        // At least two threads even on a single-core device: 1 CPU gives 2 threads, 8 CPUs give 8.
        int cpu = Math.max(2, Runtime.getRuntime().availableProcessors());
        defaultExecutor = Executors.newFixedThreadPool(cpu, factory("default"));
        appExecutor = Executors.newFixedThreadPool(2, factory("app"));
        networkExecutor = Executors.newFixedThreadPool(4, factory("network"));
        // Grows a thread per task while no idle thread is free, and reuses idle threads.
        cachedExecutor = Executors.newCachedThreadPool(factory("cached"));
        // One worker, so tasks run one at a time in submission order.
        backgroundExecutor = Executors.newSingleThreadExecutor(factory("background"));
    }

    public static ExecutorManager getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two racing threads from each building a set of pools.
        if (instance == null) {
            synchronized (ExecutorManager.class) {
                if (instance == null) {
                    instance = new ExecutorManager();
                }
            }
        }
        return instance;
    }

    public ExecutorService getDefaultExecutor() {
        return defaultExecutor;
    }

    public ExecutorService getAppExecutor() {
        return appExecutor;
    }

    public ExecutorService getNetworkExecutor() {
        return networkExecutor;
    }

    public ExecutorService getCachedExecutor() {
        return cachedExecutor;
    }

    public ExecutorService getBackgroundExecutor() {
        return backgroundExecutor;
    }

    private static ThreadFactory factory(final String name) {
        // Each factory has its own counter, so threads in every pool are numbered from 1, e.g.
        // "lannetro-network-1", "lannetro-network-2".
        final AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, "lannetro-" + name + "-" + count.incrementAndGet());
            // Daemon threads do not keep the process alive on their own.
            t.setDaemon(true);
            return t;
        };
    }
}
