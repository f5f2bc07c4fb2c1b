/*
 * Read-only description of a video request or result, keyed by a source string and an int
 * requestType that the match predicates test before comparing fields. Constructors set the type: 2
 * for the three list forms, 3 for a user, index and video form, 4 for empty(), and any
 * caller-chosen value for the source, type and video form. Two of the list constructors also push
 * their videos into CacheManager when built. String comparisons use TextUtils.equals, so two nulls
 * count as equal.
 */
package com.talriza.chat.request;

import android.text.TextUtils;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.data.CacheManager;

import java.util.List;

public class VideoRequest {
    private String source = "";
    private String userId = "";
    private String tag = "";
    private String label = "";
    /**
     * -1 means no position; matchesTagPosition demands 0 or more, and only the tag constructor
     * sets it.
     */
    private int position = -1;
    private List<AfVideoInfo> videos = null;
    private boolean hasMore = false;
    private AfVideoInfo videoInfo = null;
    private int requestType = 0;
    private int index;
    private boolean confirmed = false;

    public static VideoRequest empty() {
        // Type 4 with an empty source: none of the predicates test for 4, so every one of them
        // returns false for this instance.
        return new VideoRequest("", 4);
    }

    /**
     * Fields not assigned here keep their initializers: empty strings, position -1, and null for
     * the list and video.
     */
    private VideoRequest(String source, int type) {
        this.source = source;
        this.requestType = type;
    }

    /**
     * The only constructor that can produce types 1 and 5, which the other predicates require.
     */
    public VideoRequest(String source, int type, AfVideoInfo videoInfo) {
        this(source, type);
        this.videoInfo = videoInfo;
    }

    public VideoRequest(String source, List<AfVideoInfo> videoItems, boolean hasMore,
                        String userId) {
        this(source, 2);
        this.videos = videoItems;
        this.hasMore = hasMore;
        this.userId = userId;
        CacheManager.getInstance().addVideoInfos(videoItems);
    }

    public VideoRequest(String source, String userId, int index, AfVideoInfo videoInfo) {
        this(source, 3);
        this.userId = userId;
        this.index = index;
        this.videoInfo = videoInfo;
    }

    public VideoRequest(String source, List<AfVideoInfo> videos, boolean hasMore,
                        String tag, int position) {
        this(source, 2);
        this.videos = videos;
        this.hasMore = hasMore;
        this.tag = tag;
        this.position = position;
        CacheManager.getInstance().addVideoInfos(videos);
    }

    /**
     * Sets label but, unlike the other two list constructors, does not add its videos to
     * CacheManager; userId and tag stay empty.
     */
    public VideoRequest(String source, List<AfVideoInfo> videos, boolean hasMore,
                        String label, boolean confirmed) {
        this(source, 2);
        this.videos = videos;
        this.hasMore = hasMore;
        this.label = label;
    }

    public List<AfVideoInfo> getVideos() {
        return videos;
    }

    public int getIndex() {
        return index;
    }

    public AfVideoInfo getVideoInfo() {
        return videoInfo;
    }

    public String getSource() {
        return source;
    }

    public String getUserId() {
        return userId;
    }

    public String getLabel() {
        return label;
    }

    public String getTag() {
        return tag;
    }

    public int getPosition() {
        return position;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * True for any list result (type 2) from the given source, regardless of user, tag or label.
     */
    public boolean isFollowing(String source) {
        return requestType == 2 && TextUtils.equals(source, this.source);
    }

    public boolean matchesSourceAndUser(String source, String userId) {
        return requestType == 1 && TextUtils.equals(source,
                this.source) && TextUtils.equals(userId,
                this.userId);
    }

    public boolean matchesType3(String source) {
        return requestType == 3 && TextUtils.equals(source,
                this.source);
    }

    public boolean matchesConfirmed(String source, String userId) {
        // The userId argument must match and confirmed must be true.
        return requestType == 1 && TextUtils.equals(source, this.source) && TextUtils.equals(userId,
                this.userId) && confirmed;
    }

    public boolean matchesLabel(String source, String label) {
        return requestType == 1 && TextUtils.equals(source, this.source) && TextUtils.equals(label,
                this.label);
    }

    public boolean matchesTagPosition(String source, String tag) {
        return requestType == 1 && TextUtils.equals(source, this.source) && TextUtils.equals(tag,
                this.tag) && position > -1;
    }

    public boolean isRequestType5(String source, String userId) {
        return requestType == 5;
    }

    @Override
    public String toString() {
        return " requestType=" + requestType + ", source=" + getSource() + ", userId=" + getUserId();
    }
}
