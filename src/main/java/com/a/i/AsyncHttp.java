/*
 * Holds one shared OkHttpClient and a four-thread pool. Builders come from RequestHandle, and
 * enqueue wraps a request in a Task that orders by RequestHandle.compareTo, so the priority queue
 * picks the next request by that order rather than by arrival. Call init before getClient, because
 * getClient creates a plain client when none is set, and a later init replaces it.
 */
package com.a.i;

import android.content.Context;

import com.network.request.RequestHandle;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

/**
 * Entry of the request library: init with the default client, then build requests with get,
 * post or upload. Queued requests run on a small pool, highest priority first.
 */
public final class AsyncHttp {
    private static volatile OkHttpClient sClient;
    private static Context sContext;
    private static final AtomicInteger THREADS = new AtomicInteger();
    /**
     * Core size equals max size and the queue is unbounded, so queued tasks wait instead of
     * starting more than four threads.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(4, 4, 60, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>(), r -> {
                Thread thread = new Thread(r, "AsyncHttp-" + THREADS.incrementAndGet());
                // Daemon threads do not keep the JVM alive on their own.
                thread.setDaemon(true);
                return thread;
            });

    static {
        // With core timeout allowed, all four threads exit after 60 idle seconds and start again
        // on demand.
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private AsyncHttp() {
    }

    public static void init(Context context, OkHttpClient client) {
        // A null context is accepted and stored as null.
        sContext = context != null ? context.getApplicationContext() : null;
        sClient = client;
    }

    public static OkHttpClient getClient() {
        // Double-checked creation on the volatile field builds at most one default client.
        if (sClient == null) {
            synchronized (AsyncHttp.class) {
                if (sClient == null) {
                    sClient = new OkHttpClient();
                }
            }
        }
        return sClient;
    }

    public static RequestHandle.GetBuilder get(String url) {
        return new RequestHandle.GetBuilder(url);
    }

    public static RequestHandle.PostBuilder post(String url) {
        return new RequestHandle.PostBuilder(url);
    }

    public static RequestHandle.MultipartBuilder upload(String url) {
        return new RequestHandle.MultipartBuilder(url);
    }

    public static void enqueue(RequestHandle request) {
        EXECUTOR.execute(new Task(request));
    }

    private static final class Task implements Runnable, Comparable<Task> {
        private final RequestHandle request;

        Task(RequestHandle request) {
            this.request = request;
        }

        @Override
        public void run() {
            request.execute();
        }

        @Override
        public int compareTo(Task other) {
            // PriorityBlockingQueue takes the smallest element first, so a request that compares
            // lower runs earlier; ties run in no fixed order.
            return request.compareTo(other.request);
        }
    }
}
