/*
 * A download source built from a file path passed to DownloadSource. It adds a title, an author
 * and a page count as plain mutable fields. These stay null, null and 0 until their setters run,
 * and the class adds no other behaviour.
 */
package com.lannetro.downloadstatus.simple.download;

import com.lannetro.download.bean.DownloadSource;

public final class StatusDownloadTask extends DownloadSource {
    private String title;
    private String author;
    private int pages;

    public StatusDownloadTask(String path) {
        super(path);
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    public final String getAuthor() {
        return this.author;
    }

    public final void setPages(int pages) {
        this.pages = pages;
    }

    public final int getPages() {
        return this.pages;
    }
}
