package com.lannetro.common.create.mv.model;

import f.n;

import java.io.Serializable;

@n
public final class MvDraftInfo implements Serializable {
    /**
     * Both flags false, so mvId is skipped when writing and when reading this class as JSON.
     */
    @com.google.gson.a.a_2(a = false, b = false)
    private Long mvId;

    private String name;
    private String path;

    private String url;

    private long duration;

    public Long getMvId() {
        return mvId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
