/*
 * Settings for a download run: the OkHttp client that makes requests, how many download tasks may
 * run at once, and a tag. Values are set only by the constructor.
 */
package com.lannetro.download.bean;

import okhttp3.OkHttpClient;

/**
 * 描述:下载配置
 */
public class DownloadConfig {

    public DownloadConfig(OkHttpClient client, int threadCount, String tag) {
        this.client = client;
        this.threadCount = threadCount;
        this.tag = tag;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public String getTag() {
        return tag;
    }

    private OkHttpClient client;

    /**
     * 下载任务的并发数
     */
    private int threadCount;

    private String tag;
}
