/*
 * Serializable bean holding a draft's name, path, url and duration, with an id that can be read
 * but not set here.
 */
package com.lannetro.common.create.mv.model;

import kotlin.Metadata;
import java.io.Serializable;

@Metadata
public final class MvDraftInfo implements Serializable {
    /**
     * Gson honours these false flags only when it is built with
     * excludeFieldsWithoutExposeAnnotation; otherwise mvId is written and read like any other
     * field.
     */
    @com.google.gson.annotations.Expose(serialize = false, deserialize = false)
    private Long mvId;

    private String name;
    private String path;

    private String url;

    private long duration;

    /**
     * Nothing here assigns mvId, so this returns null on a new instance.
     */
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
