/*
 * Gson parses this from the "edges" array. The list is null, not empty, when that key is absent.
 */
package com.lannetro.downloadstatus.simple.bean.ins;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The children of an Instagram album post.
 */
public class EdgeSidecarToChildren {
    @SerializedName("edges")
    private List<Edge> edges;

    public List<Edge> getEdges() {
        return edges;
    }
}
