/*
 * Holds one stored download record: the remote source path, its md5, the local file path and the
 * byte length, filled from a DownloadSource or field by field. DownloadInfoDaoImpl reads and
 * writes rowId directly as the table's `_id` key.
 */
package com.lannetro.download.db;

import com.lannetro.download.bean.DownloadSource;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
    /**
     * Gson neither writes nor reads rowId, and a rowId of 0 makes an insert assign a new `_id`.
     */
    @com.google.gson.annotations.Expose(serialize = false, deserialize = false)
    long rowId;

    String sourcePath;
    String md5;
    /**
     * Stays -1 until a source or a database row supplies a length.
     */
    long length = -1;
    String localPath;

    public DownloadInfo() {
    }

    public DownloadInfo(DownloadSource source) {
        length = source.getLength();
        sourcePath = source.getSourcePath();
        localPath = source.getLocalPath();
        md5 = source.getMd5();
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
