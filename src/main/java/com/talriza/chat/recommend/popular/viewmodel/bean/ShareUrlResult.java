/*
 * An immutable result that pairs a share link with the caption, the video id and the list position
 * it was fetched for. The position lets a page match the result to its row when the answer
 * arrives.
 */
package com.talriza.chat.recommend.popular.viewmodel.bean;

/**
 * A share link fetched for one video of the feed, with the caption and the list position it is for.
 */
public class ShareUrlResult {
    private final String url;
    private final String caption;
    private final String videoId;
    /**
     * Where the video sat in the list when the link was requested. Nothing here checks that it is
     * still in range.
     */
    private final int position;

    public ShareUrlResult(String url, String caption, String videoId, int position) {
        this.url = url;
        this.caption = caption;
        this.videoId = videoId;
        this.position = position;
    }

    public String getUrl() {
        return url;
    }

    public String getCaption() {
        return caption;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getPosition() {
        return position;
    }
}
