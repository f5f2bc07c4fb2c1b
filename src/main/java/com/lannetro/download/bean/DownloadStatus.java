/*
 * Snapshot of one download's state passed along with its DownloadSource: progress, status code,
 * failure code and message, and start range. costTime is fixed when the object is built, so a
 * fresh duration needs a new DownloadStatus.
 */
package com.lannetro.download.bean;

import android.os.SystemClock;

/**
 * 描述:下载状态数据包装类
 */
public class DownloadStatus {
    public DownloadStatus(DownloadSource source) {
        this.info = source;
        // Example: startTime 5000 and elapsedRealtime 7500 at construction give costTime 2500; a
        // null source throws here.
        this.costTime = SystemClock.elapsedRealtime() - source.getStartTime();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDownStatus() {
        return downStatus;
    }

    public void setDownStatus(int downStatus) {
        this.downStatus = downStatus;
    }

    public int getFailCode() {
        return failCode;
    }

    public void setFailCode(int failCode) {
        this.failCode = failCode;
    }

    public String getFailMsg() {
        return failMsg;
    }

    public void setFailMsg(String failMsg) {
        this.failMsg = failMsg;
    }

    public long getCostTime() {
        return costTime;
    }

    public DownloadSource getInfo() {
        return info;
    }

    /**
     * startRange has no getter; only toString reads it.
     */
    public void setStartRange(long startRange) {
        this.startRange = startRange;
    }

    private DownloadSource info;

    private long costTime;

    private int progress;

    private int downStatus;

    private int failCode;

    private String failMsg;

    private long startRange;

    @Override
    public String toString() {
        return "DownLoadStatus{" +
                "progress=" + progress +
                ", downStatus=" + downStatus +
                ", failCode=" + failCode +
                ", failMsg='" + failMsg + '\'' +
                ", costTime=" + costTime +
                ", startRange=" + startRange +
                ", info=" + info +
                '}';
    }
}
