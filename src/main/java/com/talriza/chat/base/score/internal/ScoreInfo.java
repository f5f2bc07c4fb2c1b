/*
 * Serializable snapshot of the prompt counters that ScoreManager writes to and reads from its
 * key-value store. It holds the viewed video ids for each day, the followed user ids, the upload
 * counter, the number of prompts in the current yearly window, and the window start and last
 * prompt times.
 */
package com.talriza.chat.base.score.internal;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Keep
public class ScoreInfo implements Serializable {
    /**
     * Marks firstTime and lastTime as unset, and ScoreManager checks for this -1 before using
     * them.
     */
    private static final int INVALID = -1;

    private Map<DateEntity, Set<String>> mVideoViewMap;
    private Set<String> followUserIdList;
    private int uploadCount;
    private int yearCount;
    private long firstTime;
    private long lastTime;

    /**
     * Fresh state has empty collections and an uploadCount of 0. Unlike ScoreManager's initial -1,
     * this lets uploads be counted after a first load.
     */
    public ScoreInfo() {
        mVideoViewMap = new HashMap<>();
        followUserIdList = new HashSet<>();
        firstTime = INVALID;
        lastTime = INVALID;
    }

    public ScoreInfo(Map<DateEntity, Set<String>> videoViewMap,
                     Set<String> followUserIdList,
                     int uploadCount,
                     int yearCount,
                     long firstTime,
                     long lastTime) {
        // Keeps the given map and set as they are, without copying, so this snapshot shares them
        // with the caller.
        this.mVideoViewMap = videoViewMap;
        this.followUserIdList = followUserIdList;
        this.uploadCount = uploadCount;
        this.yearCount = yearCount;
        this.firstTime = firstTime;
        this.lastTime = lastTime;
    }

    public Map<DateEntity, Set<String>> getVideoViewMap() {
        return mVideoViewMap;
    }


    public void setVideoViewMap(Map<DateEntity, Set<String>> mVideoViewMap) {
        this.mVideoViewMap = mVideoViewMap;
    }

    public int getUploadCount() {
        return uploadCount;
    }


    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }


    public Set<String> getFollowUserIdList() {
        return followUserIdList;
    }

    public void setFollowUserIdList(Set<String> followUserIdList) {
        this.followUserIdList = followUserIdList;
    }

    public int getYearCount() {
        return yearCount;
    }


    public void setYearCount(int yearCount) {
        this.yearCount = yearCount;
    }


    public long getFirstTime() {
        return firstTime;
    }


    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }


    public long getLastTime() {
        return lastTime;
    }


    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
}
