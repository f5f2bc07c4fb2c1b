/*
 * Gson fills this from JSON by the @SerializedName keys. There are no setters, so values come only
 * from parsing, and missing numbers stay 0.
 */
package com.lannetro.downloadstatus.simple.bean.ins;

import com.google.gson.annotations.SerializedName;

/**
 * One picture size of a story item.
 */
public class CandidatesModel {
    @SerializedName("url")
    private String url;

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
