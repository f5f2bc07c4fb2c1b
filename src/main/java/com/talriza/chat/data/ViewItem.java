/*
 * Mutable holder for one item: its URL, titles, display flags, and an update time defaulting to
 * -1.
 */
package com.talriza.chat.data;

public class ViewItem {

    public String url;
    public String title;
    public String subtitle;
    public boolean pinned;
    public boolean selected;
    public boolean visible;

    public long updateTime = -1;

    public ViewItem(String url) {
        this.url = url;
    }
}
