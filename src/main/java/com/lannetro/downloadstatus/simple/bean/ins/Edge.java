/*
 * Gson wrapper around the single "node" key; getNode returns null when the reply lacks that key.
 */
package com.lannetro.downloadstatus.simple.bean.ins;

import com.google.gson.annotations.SerializedName;

/**
 * One child of an Instagram album post.
 */
public class Edge {
    @SerializedName("node")
    private Node node;

    public Node getNode() {
        return node;
    }
}
