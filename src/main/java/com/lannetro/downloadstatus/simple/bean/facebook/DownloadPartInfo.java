/*
 * Serializable holder for one part of a download split into several parts: the request headers, a
 * list of URLs for that part and its size. equals and hashCode compare headers, URL list and size
 * by value, with nulls handled, so DownloadInfo's equals, which compares partList, sees two parts
 * with the same content as equal.
 */
package com.lannetro.downloadstatus.simple.bean.facebook;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 多段下载
 */
public class DownloadPartInfo implements Serializable {
    public static final long serialVersionUID = -8638344568473582564L;
    public Map<String, String> headers;
    public List<String> urlList;
    public long size;

    /**
     * Leaves headers and urlList null and size 0; the two-argument constructor below also leaves
     * size at 0.
     */
    public DownloadPartInfo() {}

    public DownloadPartInfo(Map<String, String> headers, List<String> urlList) {
        this.headers = headers;
        this.urlList = urlList;
    }

    public DownloadPartInfo(Map<String, String> headers, List<String> urlList, long size) {
        this.headers = headers;
        this.urlList = urlList;
        this.size = size;
    }

    public boolean canEqual(Object other) {
        return other instanceof DownloadPartInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DownloadPartInfo)) return false;
        DownloadPartInfo other = (DownloadPartInfo) o;
        // other.canEqual(this) keeps equals symmetric should a subclass narrow what it accepts.
        if (!other.canEqual(this)) return false;
        Object this$headers = getHeaders();
        Object other$headers = other.getHeaders();
        if (this$headers == null ? other$headers != null : !this$headers.equals(other$headers)) return false;
        Object this$urlList = getUrlList();
        Object other$urlList = other.getUrlList();
        // List equality depends on order, so the same URLs in a different order make two parts
        // unequal.
        if (this$urlList == null ? other$urlList != null : !this$urlList.equals(other$urlList)) return false;
        if (getSize() != other.getSize()) return false;
        return true;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public long getSize() {
        return size;
    }

    public List<String> getUrlList() {
        return urlList;
    }

    @Override
    public int hashCode() {
        int PRIME = 31;
        int result = 1;
        Object $headers = getHeaders();
        result = result * PRIME + ($headers == null ? 0 : $headers.hashCode());
        Object $urlList = getUrlList();
        result = result * PRIME + ($urlList == null ? 0 : $urlList.hashCode());
        long $size = getSize();
        // XOR of the high and low 32 bits of size; for size 1024 the fold is 1024, added after the
        // headers and URL-list hashes have been multiplied through by 31.
        result = result * PRIME + (int) ($size >>> 32 ^ $size);
        return result;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }

    @Override
    public String toString() {
        return "DownloadPartInfo(headers=" + getHeaders() + ", urlList=" + getUrlList() + ", size=" + getSize() + ")";
    }
}
