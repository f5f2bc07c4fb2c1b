package com.talriza.chat.cache;

import android.util.SparseArray;

import com.google.android.exoplayer2.h.m;

/**
 * A download job for one URL; the URL may later be replaced by a quality-specific one in pickItem.
 */
public class CacheRequest {
    public String tag;
    public int type;
    long dataLength;
    public String url;
    /**
     * Never assigned here, so getExtras returns null unless set elsewhere.
     */
    private SparseArray<String> extras;

    public CacheRequest(m dataSpec) {
        this.tag = dataSpec.a;
        this.type = dataSpec.b;
        this.dataLength = dataSpec.j;
        this.url = dataSpec.c.toString();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public SparseArray<String> getExtras() {
        return extras;
    }
}
