/*
 * Plain mutable bean for one photo: its path, md5, remote url, width and height. It implements
 * Serializable, so it can be copied or stored through Java serialization.
 */
package com.lannetro.common.video;

import java.io.Serializable;

/**
 * One picture of a photo post: local path, its md5, the url it got after upload and its size.
 */
public class AfPhotoInfo implements Serializable {
    private String path;
    private String md5;
    private String remoteUrl;
    /**
     * Width and height stay 0, and the strings stay null, until set.
     */
    private int width;
    private int height;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
