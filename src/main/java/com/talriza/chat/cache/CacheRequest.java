package com.talriza.chat.cache;

import android.util.SparseArray;

import com.google.android.exoplayer2.upstream.DataSpec;

/**
 * A download job for one URL; the URL may later be replaced by a quality-specific one in pickItem.
 */
public class CacheRequest {
    public String tag;
    public int type;
    long dataLength;
    public String url;
    /** Video the url belongs to, for download statistics; null when unknown. */
    public String videoId;
    /** Bytes to fetch ahead of playback; -1 downloads the whole file. */
    public long preloadSize = -1;
    /**
     * Never assigned here, so getExtras returns null unless set elsewhere.
     */
    private SparseArray<String> extras;

    public CacheRequest(DataSpec dataSpec) {
        this.tag = dataSpec.key;
        this.type = dataSpec.flags;
        this.dataLength = dataSpec.length;
        this.url = dataSpec.uri.toString();
    }

    public CacheRequest(String url) {
        this.url = url;
        this.dataLength = -1;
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
