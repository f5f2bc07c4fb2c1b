package com.galviza.lannetro.camera.concurrent;

/**
 * 线程类型
 *
 */
public enum ThreadType {
    /**
     * 作用相当于Executors.newCachedThreadPool()
     */
    CACHED,
    /**
     * 作用相当于Executors.newFixedThreadPool()
     */
    FIXED,
    /**
     * 作用相当于Executors.newScheduledThreadPool
     */
    SCHEDULED,
    /**
     * 作用相当于Executors.newSingleThreadExecutor()
     */
    SINGLE,
    /**
     * 作用相当于new ThreadPoolExecutor()，需要你自己定义其中的参数
     */
    CUSTOM
}
