/*
 * Describes one resource to download and carries its changing state: remote path, local target,
 * md5 and ETag, resume and checking flags, expected length, retry count and unzip settings. Only
 * sourcePath is required; the rest is filled in through setters as the download proceeds. Fields
 * such as startTime and retryCount are volatile, so a write from one thread is seen by readers on
 * others.
 */
package com.lannetro.download.bean;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;
/**
 * 描述:下载资源信息
 */
@Metadata
public class DownloadSource {
    /**
     * 要下载的网络资源路径
     */
    private String sourcePath;

    /**
     * Set only through setDownloaded and left out of toString.
     */
    private long downloaded;
    /**
     * 下载文件的本地路径
     */
    private String localPath;
    /**
     * 下载资源的md5
     */
    private String md5;

    /**
     * Stored and returned as given; nothing in this class compares it.
     */
    private String etag;
    /**
     * 开始下载的时间
     */
    private volatile long startTime;
    /**
     * 当前下载的数据范围
     */
    private volatile long range;
    /**
     * 记录最近一次失败的messageFlag
     */
    private volatile int lastFailCode = 0;
    /**
     * 标记是否需要断点续传
     */
    private boolean needRange;
    /**
     * 标记是否需要校验md5
     */
    private boolean needCheckMd5;

    private boolean needCheck;

    private String fileName;
    /**
     * 要下载的资源长度
     */
    private long length = -1;
    /**
     * 重试次数
     */
    private volatile int retryCount;
    /**
     * Whether the downloaded file is a zip to unpack into unzipPath.
     */
    private boolean unzip;

    private String unzipPath;

    /**
     * A null sourcePath is rejected; sourcePath has no setter, so it stays fixed for the object's
     * life.
     */
    public DownloadSource(String sourcePath) {
        Intrinsics.checkParameterIsNotNull(sourcePath, "sourcePath");
        this.sourcePath = sourcePath;
    }

    public final String getSourcePath() {
        return sourcePath;
    }

    public final long getDownloaded() {
        return downloaded;
    }

    public final void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public final void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public final String getLocalPath() {
        return localPath;
    }

    public final void setMd5(String md5) {
        this.md5 = md5;
    }

    public final String getMd5() {
        return md5;
    }

    /**
     * DownloadStatus subtracts this from SystemClock.elapsedRealtime, so it must come from that
     * clock; left at 0, costTime becomes the time since boot.
     */
    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final void setNeedRange(boolean needRange) {
        this.needRange = needRange;
    }

    public final boolean isNeedRange() {
        return needRange;
    }

    public final void setNeedCheckMd5(boolean needCheckMd5) {
        this.needCheckMd5 = needCheckMd5;
    }

    public final boolean isNeedCheckMd5() {
        return needCheckMd5;
    }

    public final void setNeedCheck(boolean needCheck) {
        this.needCheck = needCheck;
    }

    public final boolean isNeedCheck() {
        return needCheck;
    }

    public final void setEtag(String etag) {
        this.etag = etag;
    }

    public final String getEtag() {
        return etag;
    }

    /**
     * The field starts at -1 until a length is set, and toString prints -1 while it is unset.
     */
    public final void setLength(long length) {
        this.length = length;
    }

    public final long getLength() {
        return length;
    }

    /**
     * Volatile, so a count written by one thread is visible to readers on others.
     */
    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final String getFileName() {
        return fileName;
    }

    public final boolean isUnzip() {
        return unzip;
    }

    public final void setUnzip(boolean unzip) {
        this.unzip = unzip;
    }

    public final void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
    }

    public final String getUnzipPath() {
        return unzipPath;
    }

    @Override
    public String toString() {
        // Leaves out downloaded, etag, needCheck, fileName and the unzip fields.
        return "DownLoadSource(sourcePath='" + sourcePath + "'" +
                ", localPath=" + localPath +
                ", md5=" + md5 +
                ", startTime=" + startTime +
                ", range=" + range +
                ", lastFailCode=" + lastFailCode +
                ", needRange=" + needRange +
                ", needCheckMd5=" + needCheckMd5 +
                ", length=" + length +
                ", reTryCount=" + retryCount + ")";
    }
}
