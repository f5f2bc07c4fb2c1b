/*
 * Gson fills this from a dimensions object, and ShortcodeMedia uses it for the post size. Both
 * values default to 0 when absent.
 */
package com.lannetro.downloadstatus.simple.bean.ins;

import com.google.gson.annotations.SerializedName;

/**
 * Width and height of an Instagram post.
 */
public class HDProfileModel {
    @SerializedName("height")
    private int height;

    @SerializedName("width")
    private int width;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
